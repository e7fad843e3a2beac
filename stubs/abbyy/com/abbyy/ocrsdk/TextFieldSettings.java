/*
 * Replacement for ABBYY Cloud OCR SDK's client (not served by any registry), bundled into the MIDlet:
 * the settings of a processTextField task.
 */
package com.abbyy.ocrsdk;

public class TextFieldSettings {

    private String language = "English";
    private String textType = "normal";

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTextType(String textType) {
        this.textType = textType;
    }

    String asUrlParams() {
        return "language=" + language + "&textType=" + textType;
    }
}
