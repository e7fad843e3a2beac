/*
 * Stand-in (phone media device): the JSR-135 RecordControl that MicroEmulator lacks,
 * with the members the MIDlet calls. The microphone player (DevicePlayer) implements it.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {

    void setRecordStream(OutputStream stream);

    void startRecord();

    void stopRecord();

    void commit() throws IOException;
}
