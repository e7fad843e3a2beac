package com.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

import translate.Translator;

public class TranslateTest {

    private HelloWorld hw;

    @Before
    public void setUp() throws Exception {
        hw = Phone.start();
        Phone.answers.clear();
        // Google answers en-es only; the translation echoes the source text, as Translator checks
        Phone.answers.put("translate.google.ru/translate_a/t", (ex, q, body) -> {
            Map<String, String> form = Phone.form(new String(body, StandardCharsets.US_ASCII));
            return form.get("sl").equals("en") && form.get("tl").equals("es")
                    ? Phone.utf8("[[[\"Hola mundo. Adiós.\",\"" + form.get("text") + "\",\"\",\"\"]],,\"en\"]") : null;
        });
        hw.sourceChoice.setSelectedIndex(hw.pos("en"), true);
        hw.targetChoice.setSelectedIndex(hw.pos("es"), true);
        hw.voiceOptions.setSelectedFlags(new boolean[2]);
        hw.workfolder.setString("");
        Phone.requests.clear();
    }

    private void translate(String text) {
        hw.start.setString(text);
        hw.resultForm.setTitle("");
        hw.commandAction(hw.translateCommand, hw.resultForm);
        Phone.waitFor(() -> hw.resultForm.getTitle().equals("Done!"));
    }

    @Test
    public void translatesTypedTextAndSavesBothInTheWorkFolder() throws Exception {
        Phone.file("work").mkdirs();
        hw.workfolder.setString("c/work/");

        translate("Hello world. Bye.");

        assertEquals("Hola mundo. Adiós.", hw.destination.getString());
        Phone.waitFor(() -> Phone.file("work").list().length == 1);
        File[] saved = Phone.file("work").listFiles();
        assertEquals("Hello world. Bye.\n\nHola mundo. Adiós.", Phone.read("work/" + saved[0].getName()));
    }

    @Test
    public void keepsTheTextWhenTheLanguagesCannotBeTranslated() {
        hw.targetChoice.setSelectedIndex(hw.pos("ru"), true);
        translate("Hello world.");
        assertEquals("Hello world.", hw.destination.getString());
    }

    @Test
    public void sendsNoEmptyText() {
        hw.start.setString("  ");
        new TranslateTask(hw).run();
        assertTrue(Phone.requests.isEmpty());
    }

    @Test
    public void speaksTheTextAndTheTranslationSentenceBySentence() {
        Phone.answers.put("translate.google.com/translate_tts", (ex, q, body) -> Phone.utf8(q.get("q")));
        hw.voiceOptions.setSelectedFlags(new boolean[] {true, true});

        translate("Hello world.");

        assertTrue(Phone.requests.contains("translate.google.com/translate_tts?q=Hello+world&tl=en"));
        assertTrue(Phone.requests.contains("translate.google.com/translate_tts?q=Hola+mundo&tl=es"));
        assertTrue(Phone.requests.contains("translate.google.com/translate_tts?q=Adi%C3%B3s&tl=es"));
        assertEquals("Adiós", new String(hw.gv.dt[1], StandardCharsets.UTF_8));
    }

    @Test
    public void shortensTheLinkToTheTranslatedPage() {
        Phone.answers.put("clck.ru/--", (ex, q, body) -> Phone.utf8(
                q.get("url").equals("http://translate.google.com/translate?sl=en&tl=es&u=http%3A%2F%2Fexample.com%2Fa")
                        ? "http://clck.ru/8Xk\n" : "wrong link"));

        translate("http://example.com/a");

        assertEquals("http://clck.ru/8Xk", hw.destination.getString());
        assertEquals("http://clck.ru/8Xk", hw.translatedText);
    }

    @Test
    public void followsARedirectToAPathOfTheSameHost() {
        Phone.answers.put("clck.ru/--", (ex, q, body) -> {
            ex.getResponseHeaders().add("Location", "/made?id=8Xk");
            ex.sendResponseHeaders(302, -1);
            return null;
        });
        Phone.answers.put("clck.ru/made", (ex, q, body) -> Phone.utf8("http://clck.ru/" + q.get("id")));

        translate("http://example.com/a");

        assertEquals("http://clck.ru/8Xk", hw.destination.getString());
    }

    @Test
    public void keepsTheLongLinkWhenShorteningFails() {
        translate("http://example.com/a");
        assertEquals("http://translate.google.com/translate?sl=en&tl=es&u=http%3A%2F%2Fexample.com%2Fa", hw.destination.getString());
    }

    @Test
    public void listsUsageExamplesOfTheLastTranslation() {
        translate("Hello world.");
        Phone.answers.put("translate.google.com/translate_a/ex", (ex, q, body) -> Phone.utf8("[[\"<b>" + q.get("q") + "</b> again\",\""
                + q.get("utrans") + " &quot;otra&quot; vez\",\"\",\"\",1],[\"Second\",\"Segundo\",\"\",\"\",1]]"));

        hw.commandAction(hw.examplesCommand, hw.resultForm);

        Phone.waitFor(() -> hw.display.getCurrent() == hw.examples);
        assertEquals(2, hw.examples.size());
        StringItem first = (StringItem) hw.examples.get(0);
        assertEquals("«Hello world.» again", first.getLabel());
        assertEquals("Hola mundo. Adiós. otra vez", first.getText());
    }

    @Test
    public void consoleShowsTheLogFromTheMenu() {
        translate("Hello world.");
        hw.menu.setSelectedIndex(4, true);
        hw.commandAction(List.SELECT_COMMAND, hw.menu);

        Phone.waitFor(() -> hw.display.getCurrent() == Translator.log);
        StringItem last = (StringItem) Translator.log.get(Translator.log.size() - 1);
        assertEquals("*** 'Hola mundo. Adiós.'\n*********\n", last.getText());

        hw.commandAction(hw.back, Translator.log);
        Phone.waitFor(() -> hw.display.getCurrent() == hw.menu);
    }
}
