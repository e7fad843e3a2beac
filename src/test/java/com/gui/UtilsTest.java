package com.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void splitKeepsEmptyPartsAndTheWholeTextWithoutDelimiter() {
        // A trailing delimiter leaves an empty last part, and "." is matched literally.
        assertArrayEquals(new String[] {"Hola mundo", " Adiós", ""}, Utils.splitString("Hola mundo. Adiós.", "."));
        // Adjacent delimiters give an empty part between them.
        assertArrayEquals(new String[] {"a", "", "b"}, Utils.splitString("a,1],1]b", ",1]"));
        assertArrayEquals(new String[] {"text"}, Utils.splitString("text", "\n"));
    }

    @Test
    public void replaceReplacesEveryOccurrence() {
        // Replaced text is not scanned again: four spaces become two, not one.
        assertEquals("a  b", Utils.replace("a    b", "  ", " "));
        assertEquals("«x» and «y»", Utils.replace(Utils.replace("<b>x</b> and <b>y</b>", "<b>", "«"), "</b>", "»"));
        assertEquals("same", Utils.replace("same", ".3gp", ".amr"));
    }

    @Test
    public void sortPutsFoldersFirstThenNamesIgnoringCase() {
        String[] names = {"b.txt", "Zeta/", "A.txt", "alpha/", "C.pdf", "ёлка.txt", "Ель.txt"};
        // Names ending in '/' sort first, and case is ignored, Cyrillic included.
        assertArrayEquals(new String[] {"alpha/", "Zeta/", "A.txt", "b.txt", "C.pdf", "Ель.txt", "ёлка.txt"},
                Utils.quickSort(names, false, true, true));
        assertArrayEquals(new String[0], Utils.quickSort(new String[0], false, true, true));
    }

    @Test
    public void lowerCaseCoversCyrillic() {
        assertEquals("привет, ёж! abc", Utils.toLowerCase("ПРИВЕТ, ЁЖ! ABC"));
    }

    @Test
    public void detectsTheEncodingThatHoldsTheSentence() throws Exception {
        String sentence = "привет моя любимая";
        assertEquals("UTF-8", Utils.detectEncoding(("[[[\"hi\",\"" + sentence + "\"]]").getBytes("UTF-8"), sentence));
        assertEquals("windows-1251", Utils.detectEncoding(sentence.getBytes("windows-1251"), sentence));
        assertEquals("KOI8-R", Utils.detectEncoding(sentence.getBytes("KOI8-R"), sentence));
        // No match, or null bytes, gives an empty string.
        assertEquals("", Utils.detectEncoding("no such text".getBytes("UTF-8"), sentence));
        assertEquals("", Utils.byteArrayToString(null, "UTF-8"));
    }
}
