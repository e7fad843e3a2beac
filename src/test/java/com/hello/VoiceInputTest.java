package com.hello;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.Test;

public class VoiceInputTest {

    private HelloWorld hw;
    private byte[] speech;

    @Before
    public void setUp() throws Exception {
        hw = Phone.start();
        speech = Phone.answerSpeech();
        File microphone = File.createTempFile("microphone", ".amr");
        Files.write(microphone.toPath(), speech);
        System.setProperty("microphone", microphone.getPath());
        hw.itemChoice.setSelectedIndex(hw.pos("en"), true);
        hw.start2.setString("");
    }

    private void record() {
        hw.commandAction(hw.recordCommand, hw.recordScreen);
        Phone.waitFor(() -> hw.recordStart != 0);
        hw.commandAction(hw.stopCommand, hw.recordScreen);
        Phone.waitFor(() -> hw.status.getText().equals("Waiting..."));
    }

    @Test
    public void recordsIntoTheWorkFolderAndRecognisesTheWords() throws Exception {
        Phone.file("voice").mkdirs();
        hw.workfolder.setString("c/voice/");

        record();

        assertEquals("hello world", hw.start2.getString());
        File[] recorded = Phone.file("voice").listFiles();
        assertEquals(1, recorded.length);
        assertTrue(recorded[0].getName().endsWith(".amr"));
        assertArrayEquals(speech, Files.readAllBytes(recorded[0].toPath()));
    }

    @Test
    public void recordsIntoMemoryWithoutAWorkFolder() {
        hw.workfolder.setString("");
        record();
        assertEquals("hello world", hw.start2.getString());
    }

    @Test
    public void leavesTheTextWhenNothingIsRecognised() {
        hw.itemChoice.setSelectedIndex(hw.pos("ru"), true);
        hw.start2.setString("before");
        record();
        assertEquals("before", hw.start2.getString());
        assertEquals("Не удалось распознать голос", hw.gs.error);
    }

    @Test
    public void showsTheErrorWithoutAMicrophone() {
        System.clearProperty("microphone");
        hw.commandAction(hw.recordCommand, hw.recordScreen);
        Phone.waitFor(() -> hw.display.getCurrent() instanceof Alert);
        assertTrue(((Alert) hw.display.getCurrent()).getString().startsWith("GooleSpeech:start():javax.microedition.media.MediaException: No microphone"));
    }
}
