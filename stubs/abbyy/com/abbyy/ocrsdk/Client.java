/*
 * Replacement for ABBYY Cloud OCR SDK's client (not served by any registry), bundled into the MIDlet:
 * talks HTTP to the Cloud OCR SDK server with Basic auth (applicationId, password), uploading the
 * image through filesystem.File; the recognised text of the last downloaded result is getAnswer().
 */
package com.abbyy.ocrsdk;

import com.gui.Utils;

import filesystem.File;
import filesystem.Manager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class Client {

    private static final String BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public String applicationId;
    public String password;
    public String serverUrl = "http://cloud.ocrsdk.com";
    private String answer = "";

    public Task processTextField(String filePath, TextFieldSettings settings) throws Exception {
        File fc = Manager.create();
        fc.open(filePath, Connector.READ);
        InputStream is = fc.openInputStream();
        byte[] image = readAll(is);
        fc.close();
        return new Task(request(serverUrl + "/processTextField?" + settings.asUrlParams(), image));
    }

    public Task getTaskStatus(String taskId) throws Exception {
        return new Task(request(serverUrl + "/getTaskStatus?taskId=" + taskId, null));
    }

    /** Downloads the result of a completed task: the text of its fields, a line each */
    public String downloadResult(Task task) throws Exception {
        String xml = request(task.downloadUrl, null);
        StringBuffer text = new StringBuffer();
        int start = 0;
        while ((start = xml.indexOf("<value", start)) != -1) {
            start = xml.indexOf('>', start) + 1;
            String value = xml.substring(start, xml.indexOf("</value>", start));
            value = Utils.replace(Utils.replace(Utils.replace(value, "&lt;", "<"), "&gt;", ">"), "&quot;", "\"");
            text.append(Utils.replace(Utils.replace(value, "&apos;", "'"), "&amp;", "&")).append('\n');
        }
        answer = text.toString().trim();
        return answer;
    }

    public String getAnswer() {
        return answer;
    }

    private String request(String url, byte[] body) throws IOException {
        HttpConnection conn = (HttpConnection) Connector.open(url);
        try {
            conn.setRequestMethod(body == null ? HttpConnection.GET : HttpConnection.POST);
            conn.setRequestProperty("Authorization", "Basic " + base64((applicationId + ":" + password).getBytes("UTF-8")));
            if (body != null) {
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                OutputStream os = conn.openOutputStream();
                os.write(body);
                os.close();
            }
            if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("ABBYY: " + conn.getResponseCode() + " " + conn.getResponseMessage());
            }
            return new String(readAll(conn.openInputStream()), "UTF-8");
        } finally {
            conn.close();
        }
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = is.read(buffer)) > 0; ) {
            bos.write(buffer, 0, n);
        }
        is.close();
        return bos.toByteArray();
    }

    private static String base64(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i += 3) {
            int n = (data[i] & 0xff) << 16;
            n |= i + 1 < data.length ? (data[i + 1] & 0xff) << 8 : 0;
            n |= i + 2 < data.length ? data[i + 2] & 0xff : 0;
            for (int j = 0; j < 4; j++) {
                sb.append(j <= (data.length - i) ? BASE64.charAt((n >> (18 - 6 * j)) & 63) : '=');
            }
        }
        return sb.toString();
    }
}
