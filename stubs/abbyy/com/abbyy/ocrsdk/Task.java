/*
 * Replacement for ABBYY Cloud OCR SDK's client (not served by any registry), bundled into the MIDlet:
 * a task as the server's XML answer describes it.
 */
package com.abbyy.ocrsdk;

public class Task {

    public String id;
    public String status;
    public String downloadUrl;

    Task(String xml) {
        id = attribute(xml, "id");
        status = attribute(xml, "status");
        downloadUrl = attribute(xml, "resultUrl");
    }

    private static String attribute(String xml, String name) {
        int start = xml.indexOf(" " + name + "=\"");
        if (start == -1) {
            return null;
        }
        start += name.length() + 3;
        return xml.substring(start, xml.indexOf('"', start));
    }

    /** Still waiting or being processed */
    public boolean isTaskActive() {
        return "Submitted".equals(status) || "Queued".equals(status) || "InProgress".equals(status);
    }
}
