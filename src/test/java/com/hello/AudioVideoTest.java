package com.hello;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class AudioVideoTest {

    private HelloWorld hw;
    private byte[] speech;

    @Before
    public void setUp() throws Exception {
        hw = Phone.start();
        speech = Phone.answerSpeech();
        Phone.answers.put("translate.google.ru/translate_a/t", (ex, q, body) -> {
            Map<String, String> form = Phone.form(new String(body, StandardCharsets.US_ASCII));
            // Only Spanish targets get an answer, so a wrong language pair leaves no translation.
            return form.get("tl").equals("es") ? Phone.utf8("[[[\"hola: mundo\",\"" + form.get("text") + "\",\"\",\"\"]],,\"en\"]") : null;
        });
        // The fake speech echoes the text and language, so the saved file shows what was spoken.
        Phone.answers.put("translate.google.com/translate_tts", (ex, q, body) -> Phone.utf8("mp3 " + q.get("q") + " " + q.get("tl")));
    }

    /** Chooses Spanish to English, then swaps them, as the form's commands do */
    private void languages() {
        hw.fb.fromChoice.setSelectedIndex(hw.pos("es"), true);
        hw.fb.toChoice.setSelectedIndex(hw.pos("en"), true);
        // replace swaps the pair, so speech is recognised in English and translated into Spanish.
        hw.fb.commandAction(hw.fb.replace, hw.fb.form);
        Phone.waitFor(() -> hw.fb.fromChoice.getSelectedIndex() == hw.pos("en") && hw.fb.toChoice.getSelectedIndex() == hw.pos("es"));
    }

    @Test
    public void recognisesTranslatesAndSpeaksARecording() throws Exception {
        Phone.put("amr/talk.amr", speech);
        Phone.select("c/amr/", "talk.amr");
        languages();

        hw.fb.commandAction(hw.fb.amr, hw.fb.form);

        Phone.waitFor(() -> hw.display.getCurrent() == hw.fb.browser);
        assertEquals("hello world", Phone.read("amr/talk_en.txt"));
        assertEquals("hola: mundo", Phone.read("amr/talk_es.txt"));
        // The ':' of the translation appears as '.' in the folder and file names, and 0 is the
        // sentence's index.
        assertEquals("mp3 hola: mundo es", Phone.read("amr/hola. mundo/0_hola. mundo.mp3"));
    }

    @Test
    public void savesTheOtherSentencesWhenOneCannotBeSpoken() throws Exception {
        Phone.answers.put("translate.google.ru/translate_a/t", (ex, q, body) -> Phone.utf8("[[[\"uno. dos\",\""
                + Phone.form(new String(body, StandardCharsets.US_ASCII)).get("text") + "\",\"\",\"\"]],,\"en\"]"));
        // Only the second sentence can be spoken, and it must still be saved, under index 1.
        Phone.answers.put("translate.google.com/translate_tts", (ex, q, body) -> q.get("q").equals("dos") ? Phone.utf8("mp3 dos") : null);
        Phone.put("amr2/talk.amr", speech);
        Phone.select("c/amr2/", "talk.amr");
        languages();

        hw.fb.commandAction(hw.fb.amr, hw.fb.form);

        assertEquals("mp3 dos", Phone.read("amr2/uno. dos/1_uno. dos.mp3"));
    }

    @Test
    public void extractsTheAmrTrackOfAVideoAndShowsItWithTheTexts() throws Exception {
        Phone.put("video/clip.3gp", Phone.fixture("hello.3gp"));
        Phone.select("c/video/", "clip.3gp");
        languages();

        hw.fb.commandAction(hw.fb.video, hw.fb.form);

        Phone.waitFor(() -> hw.display.getCurrent() instanceof VideoPlayer);
        // The track taken from the video fixture must match the recording byte for byte.
        assertArrayEquals(speech, Files.readAllBytes(Phone.file("video/clip.amr").toPath()));
        assertEquals("hello world", Phone.read("video/clip_en.txt"));
        assertEquals("hola: mundo", Phone.read("video/clip_es.txt"));
        // currentPath still names the video, not the extracted .amr.
        assertEquals("c/video/clip.3gp", hw.fb.currentPath);
    }
}
