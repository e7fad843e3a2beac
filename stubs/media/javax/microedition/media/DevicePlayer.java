/*
 * Stand-in (phone media device): the phone's microphone, speaker and video screen.
 * The microphone ("capture://audio...") is the file named by the system property "microphone":
 * on commit its RecordControl writes that file's bytes to the record stream; without the file
 * there is no microphone (MediaException). Every other player plays silently: start() reports
 * STARTED, then END_OF_MEDIA, to its listeners on its own thread; its duration is unknown and it
 * has no VideoControl.
 */
package javax.microedition.media;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.media.control.RecordControl;

final class DevicePlayer implements Player, RecordControl, Runnable {

    private final String microphone;
    private final Vector listeners = new Vector();
    private OutputStream recordStream;
    private int state = UNREALIZED;

    DevicePlayer(String locator) throws MediaException {
        if (locator.startsWith("capture://audio")) {
            microphone = System.getProperty("microphone");
            if (microphone == null || !new java.io.File(microphone).isFile()) {
                throw new MediaException("No microphone: " + microphone);
            }
        } else {
            microphone = null;
        }
    }

    public void realize() {
        state = REALIZED;
    }

    public void prefetch() {
        state = PREFETCHED;
    }

    public void start() {
        state = STARTED;
        if (microphone == null) {
            new Thread(this).start();
        }
    }

    public void run() {
        fire(PlayerListener.STARTED);
        state = PREFETCHED;
        fire(PlayerListener.END_OF_MEDIA);
    }

    private void fire(String event) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, null);
        }
    }

    public void stop() {
        state = PREFETCHED;
    }

    public void deallocate() {
        state = REALIZED;
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return 0;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return microphone == null ? "audio/mpeg" : "audio/amr";
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return microphone == null ? new Control[0] : new Control[] {this};
    }

    public Control getControl(String type) {
        return microphone != null && type.endsWith("RecordControl") ? this : null;
    }

    public void setRecordStream(OutputStream stream) {
        recordStream = stream;
    }

    public void startRecord() {
    }

    public void stopRecord() {
    }

    public void commit() throws IOException {
        FileInputStream in = new FileInputStream(microphone);
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            recordStream.write(buffer, 0, n);
        }
        in.close();
    }
}
