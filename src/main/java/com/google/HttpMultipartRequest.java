/*
 * Builds a multipart/form-data POST body once, from text fields and one file, and send posts it
 * and returns the response bytes. The body is the part header from buildPartHeader, then the raw
 * file bytes, then the closing boundary line. The same fixed boundary string appears in the body
 * and in the Content-Type header set by send, so the two must change together. Translator.traff
 * grows by the bytes sent and the bytes received.
 */
package com.google;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import translate.Translator;

public class HttpMultipartRequest {

    /**
     * Builds the body and keeps it with url for send. getBytes uses the platform default encoding,
     * so non-ASCII field text follows that encoding.
     */
    public HttpMultipartRequest(String url, Hashtable params, String fileField, String fileName, String fileType, byte[] fileBytes) throws IOException {
        this.url = url;

        String boundary = "----------V2ymHFg03ehbqgZCaKO6jy";

        String boundaryMessage = buildPartHeader(boundary, params, fileField,
                fileName, fileType);
        // Closing delimiter: a CRLF ending the file data, then the boundary followed by two
        // dashes.
        String boundaryMessage2 = "\r\n--" + boundary + "--\r\n";

        ByteArrayOutputStream bous = new ByteArrayOutputStream();
        bous.write(boundaryMessage.getBytes());
        bous.write(fileBytes);
        bous.write(boundaryMessage2.getBytes());

        this.body = bous.toByteArray();
        bous.close();
    }

    /**
     * Writes the opening boundary, then one part per param, each followed by the next boundary
     * line. It ends with the file part's headers and the blank line before its data. With params
     * {a=1}, the text runs: boundary, a Content-Disposition for name a, a blank line, 1, boundary,
     * then the file headers. Param order follows the Hashtable key enumeration, which is
     * unspecified. Each value must be a String, or the cast throws.
     */
    private static String buildPartHeader(String boundary, Hashtable params,
            String fileField, String fileName, String fileType) {
        StringBuffer sb = new StringBuffer();
        sb.append("--").append(boundary).append("\r\n");

        Enumeration enParam;
        enParam = params.keys();
        while (enParam.hasMoreElements()) {
            String key = (String) enParam.nextElement();
            String str = (String) params.get(key);
            sb.append("Content-Disposition: form-data; name=\"")
                    .append(key)
                    .append("\"\r\n")
                    .append("\r\n")
                    .append(str)
                    .append("\r\n")
                    .append("--")
                    .append(boundary).append("\r\n");
        }

        sb.append("Content-Disposition: form-data; name=\"").append(fileField)
                .append("\"; filename=\"").append(fileName).append("\"\r\n")
                .append("Content-Type: ").append(fileType).append("\r\n\r\n");

        return sb.toString();
    }

    /**
     * Posts body to url and reads the response one byte at a time until end of stream. Any failure
     * is printed and leaves buf null, so null is returned. The finally block closes whatever was
     * opened.
     */
    public byte[] send() {

        HttpConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buf = null;
        try {

            conn = (HttpConnection) Connector.open(url);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.2.15) Gecko/20110304 Firefox/3.6.15");
            conn.setRequestProperty("Accept-Charset", "utf-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "----------V2ymHFg03ehbqgZCaKO6jy");
            conn.setRequestMethod(HttpConnection.POST);

            // Write the message to the connection
            os = conn.openOutputStream();
            // Counted before the write, so a write that fails is still counted.
            Translator.traff += body.length;
            os.write(body);
            os.close();

            is = conn.openInputStream();
            int inputChar;
            while ((inputChar = is.read()) != -1) {
                baos.write(inputChar);
            }
            buf=baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                baos.close();
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Received bytes are counted only when the whole response was read.
        if (buf != null) {
            Translator.traff+=buf.length;
        }
        return buf;
    }

    /**
     * Complete request body built by the constructor. send writes it unchanged.
     */
    private byte[] body = null;
    private String url = null;
}
