/*
 * Stand-in (phone media device): JSR-135 Manager for MicroEmulator, whose createPlayer(String)
 * returns null and whose stream players can't play MP3. It shadows MicroEmulator's copy, so it goes
 * first on the class path. "capture://audio..." is the microphone, every other player the speaker
 * or the video screen: see DevicePlayer.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        return new DevicePlayer(locator);
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        return new DevicePlayer(type);
    }
}
