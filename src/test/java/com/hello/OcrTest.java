package com.hello;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

public class OcrTest {

    private HelloWorld hw;

    @Before
    public void setUp() throws Exception {
        hw = Phone.start();
        FileBrowser.setClient(hw.fb, null);
        Phone.answers.put("cloud.ocrsdk.com/processTextField", (ex, q, body) -> {
            if (!("Basic " + Base64.getEncoder().encodeToString(Phone.utf8("id:key"))).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.sendResponseHeaders(401, -1);
                return null;
            }
            return q.get("language").equals("Spanish") && q.get("textType").equals("typewriter") && body[0] == 'B'
                    ? Phone.utf8("<response><task id=\"7\" status=\"Queued\" /></response>") : null;
        });
        Phone.answers.put("cloud.ocrsdk.com/getTaskStatus", (ex, q, body) -> Phone.utf8(
                "<response><task id=\"" + q.get("taskId") + "\" status=\"Completed\" resultUrl=\"http://cloud.ocrsdk.com/result/7\" /></response>"));
        Phone.answers.put("cloud.ocrsdk.com/result/7", (ex, q, body) ->
                Phone.utf8("<document><field><value>Hola &amp; adiós</value></field></document>"));

        // the picture: its left half red, its right half blue
        BufferedImage picture = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 6; y++) {
                picture.setRGB(x, y, x < 4 ? 0xff0000 : 0x0000ff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        Phone.put("ocr/sign.png", png.toByteArray());
        Phone.select("c/ocr/", "sign.png");
    }

    @Test
    public void readsTheCroppedPartOfAPicture() throws Exception {
        hw.abbylogin.setString("id");
        hw.abbykey.setString("key");
        hw.fb.langChoice.setSelectedIndex(4, true);
        hw.fb.typeChoice.setSelectedIndex(1, true);
        hw.fb.commandAction(hw.fb.CMD_SELECT, hw.fb.helpItem);
        assertEquals("normal - printed text", hw.fb.infoItem.getText().substring(0, 21));
        hw.fb.commandAction(hw.fb.CMD_SELECT, hw.fb.helpItem);
        assertEquals("", hw.fb.infoItem.getText());

        hw.fb.commandAction(FileBrowser.getOkCommand(hw.fb), hw.fb.form);
        Phone.waitFor(() -> hw.display.getCurrent() == hw.fb.canvas);
        hw.fb.canvas.pointerPressed(4, 0);
        hw.fb.commandAction(hw.fb.sel, hw.fb.canvas);
        hw.fb.canvas.pointerPressed(99, 99);
        hw.fb.commandAction(FileBrowser.getOkCommand(hw.fb), hw.fb.canvas);
        Phone.waitFor(() -> Phone.file("ocr/sign_cut.bmp").exists() && hw.display.getCurrent() == hw.fb.form);

        byte[] bmp = Files.readAllBytes(Phone.file("ocr/sign_cut.bmp").toPath());
        assertEquals(54 + 12 * 6, bmp.length);
        assertArrayEquals(new byte[] {'B', 'M', 54 + 72, 0}, Arrays.copyOfRange(bmp, 0, 4));
        assertArrayEquals(new byte[] {4, 0, 0, 0, 6, 0, 0, 0}, Arrays.copyOfRange(bmp, 18, 26));
        assertArrayEquals(new byte[] {(byte) 0xff, 0, 0, (byte) 0xff, 0, 0}, Arrays.copyOfRange(bmp, 54, 60));

        hw.fb.commandAction(hw.fb.process, hw.fb.form);

        Phone.waitFor(() -> hw.display.getCurrent() == hw.resultForm);
        assertEquals("Hola & adiós", hw.start.getString());
        assertEquals("Hola & adiós", Phone.read("ocr/sign_cut.txt"));
    }

    @Test
    public void emptyCredentialsEndInTheErrorText() {
        hw.abbylogin.setString("");
        hw.abbykey.setString("");
        int items = hw.fb.form.size();

        hw.fb.commandAction(hw.fb.process, hw.fb.form);

        Phone.waitFor(() -> hw.fb.form.size() == items + 2);
        assertEquals("java.io.IOException: ABBYY: 401 Unauthorized", ((StringItem) hw.fb.form.get(items + 1)).getText());
    }
}
