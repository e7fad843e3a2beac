/*
 * Downloads the application descriptor named after this MIDlet and compares the MIDlet-Version
 * found there with the running one. Every failure is swallowed, from network errors to unparsable
 * versions, and the thread simply ends.
 */
package com.hello;

import com.gui.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class UpdateCheckTask extends Thread {

    private final HelloWorld owner;

    UpdateCheckTask(HelloWorld owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            String url = "http://updates.example/" + owner.getAppProperty("MIDlet-Name") + ".jad";
            HttpConnection conn = (HttpConnection) Connector.open(url);
            conn.setRequestProperty("Accept-Charset", "utf-8");
            conn.setRequestMethod(HttpConnection.GET);
            // The platform name plus a random number gives each request a different User-Agent.
            conn.setRequestProperty("User-Agent", System.getProperty("microedition.platform") + "/" + Math.abs(new Random().nextInt()));
            conn.setRequestProperty("Accept-Language", "ru-ru,ru;"); // узнаём новую версию
            String s;
            if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                InputStream is = conn.openInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int b;
                // The body is copied one byte at a time until read returns -1.
                while ((b = is.read()) >= 0) {
                    bos.write(b);
                }
                is.close();
                conn.close();
                String newVer = Utils.byteArrayToString(bos.toByteArray(), "UTF-8");
                String[] lines = Utils.splitString(newVer, "\n");
                for (int i = 0; i < lines.length; i++) {
                    // Only the first line beginning with MIDlet-Version is used; the loop breaks
                    // after it whether or not a newer version was found.
                    if (lines[i].startsWith("MIDlet-Version")) {
                        String[] srv = Utils.splitString(lines[i], ":");
                        // Versions are compared as decimal numbers, so 1.2 is older than 1.3,
                        // while a value such as 1.2.3 throws NumberFormatException and ends the
                        // check through the outer catch.
                        if (Double.parseDouble(owner.getAppProperty("MIDlet-Version").trim()) < Double.parseDouble(srv[1].trim())) {
                            try {
                                s = "http://updates.example/" + owner.getAppProperty("MIDlet-Name") + ".cod";
                            } catch (Exception ee) {
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception ex) {
        }
    }
}
