package com.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

public class FilesTest {

    private HelloWorld hw;

    @Before
    public void setUp() throws Exception {
        hw = Phone.start();
        // translates a document: the answer tells what it was sent
        Phone.answers.put("translate.googleusercontent.com/translate_f", (ex, q, body) -> {
            String request = new String(body, StandardCharsets.UTF_8);
            Matcher file = Pattern.compile("name=\"file\"; filename=\"(.*)\"\r\nContent-Type: (.*)\r\n\r\n(.*)\r\n").matcher(request);
            Matcher tl = Pattern.compile("name=\"tl\"\r\n\r\n(.*)\r\n").matcher(request);
            return file.find() && tl.find() && request.contains("name=\"sl\"\r\n\r\nauto\r\n")
                    ? Phone.utf8("<title>Google</title><title>" + file.group(1) + "</title><pre>" + tl.group(1) + " "
                            + file.group(2) + " " + file.group(3).toUpperCase() + "</pre>") : null;
        });
    }

    private java.util.List<String> listed() {
        java.util.List<String> names = new ArrayList<>();
        for (int i = 0; i < hw.fb.browser.size(); i++) {
            names.add(hw.fb.browser.getString(i));
        }
        return names;
    }

    @Test
    public void browsesTheFileSystemFromItsRoots() throws Exception {
        Phone.put("browse/notes.txt", Phone.utf8("notes"));
        hw.fb.menu.setSelectedIndex(1, true);
        hw.fb.commandAction(List.SELECT_COMMAND, hw.fb.menu);
        assertEquals(Arrays.asList("c/", "e/"), listed());

        Phone.choose("c/");
        Phone.waitFor(() -> listed().contains("browse/"));
        Phone.choose("browse/");
        Phone.waitFor(() -> listed().equals(Arrays.asList("..", "notes.txt")));
        Phone.choose("..");
        Phone.waitFor(() -> listed().contains("browse/"));
        Phone.choose("..");
        Phone.waitFor(() -> listed().equals(Arrays.asList("c/", "e/")));

        hw.fb.commandAction(hw.fb.exit, hw.fb.browser);
        Phone.waitFor(() -> hw.display.getCurrent() == hw.fb.menu);
    }

    @Test
    public void choosesTheWorkFolderFromTheSettings() {
        hw.commandAction(hw.folderCommand, hw.rootFolder);
        Phone.waitFor(() -> hw.display.getCurrent() == hw.fb.browser);
        Phone.choose("e/");
        Phone.waitFor(() -> listed().contains(".."));

        hw.fb.commandAction(hw.fb.exit, hw.fb.browser);

        Phone.waitFor(() -> hw.display.getCurrent() == hw.rootFolder);
        assertEquals("e/GoogleTranslate/", hw.workfolder.getString());
        assertEquals("e/GoogleTranslate/", hw.gv.getRecordS("***folder"));
        assertTrue(new java.io.File(Phone.root, "e/GoogleTranslate").isDirectory());
    }

    /** Opens a document in the browser and chooses the language to translate it into */
    private void openDocument(String name, String content, String language) throws Exception {
        Phone.put("docs/" + name, Phone.utf8(content));
        Phone.select("c/docs/", name);
        hw.fb.toChoice.setSelectedIndex(hw.pos(language), true);
    }

    @Test
    public void translatesADocumentAndShowsIt() throws Exception {
        openDocument("letter.txt", "the house is red", "es");

        hw.fb.commandAction(hw.fb.trans, hw.fb.form);

        Phone.waitFor(() -> hw.display.getCurrent() == hw.resultForm);
        assertEquals("es text/plain THE HOUSE IS RED", hw.start.getString());
        assertEquals("es text/plain THE HOUSE IS RED", Phone.read("docs/letter.txt_es.txt"));
    }

    @Test
    public void savesTheTranslationOfADocumentOnly() throws Exception {
        openDocument("paper.pdf", "%PDF", "de");

        hw.fb.commandAction(hw.fb.trans2, hw.fb.form);

        assertEquals("de application/pdf %PDF", Phone.read("docs/paper.pdf_de.txt"));
        Phone.waitFor(() -> hw.display.getCurrent() == hw.fb.browser);
    }
}
