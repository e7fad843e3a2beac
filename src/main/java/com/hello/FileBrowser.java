/*
 * Drives the file screens: a two-entry menu opens a List of the work folder or of the storage
 * roots, which refreshBrowser fills through the static File connection fc. commandAction handles
 * corner toggling and the menu choice itself. Any other command is stored with its screen and
 * handed to a FileBrowserCommandThread, which reaches private state through the static accessors.
 * convertAMR copies the AMR track of a .3gp into an .amr file, cut saves the area picked on
 * MyCanvas as a BMP, and watchTask polls a recognition task and saves its text.
 */
package com.hello;

import com.abbyy.ocrsdk.Client;
import com.abbyy.ocrsdk.Task;
import com.coremedia.iso.IsoOutputStream;
import com.coremedia.iso.mdta.Chunk;
import com.coremedia.iso.mdta.Sample;
import com.coremedia.iso.mdta.SampleImpl;
import com.gui.Utils;

import filesystem.File;
import filesystem.Manager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import translate.Translator;

/**
 * Файловый браузер: документы, картинки для ABBYY, записи .amr и видео .3gp
 */
public class FileBrowser implements CommandListener, ItemCommandListener, Runnable {

    /**
     * One connection shared by every instance and every static helper; callers open a path on it
     * and close it when done, so two such sequences must not overlap.
     */
    static File fc = Manager.create();

    Command command;
    Displayable displayable;
    Form form;
    MyCanvas canvas;
    Image image;
    List browser;
    List menu;
    List subMenu;
    Displayable current;
    ChoiceGroup toChoice;
    ChoiceGroup fromChoice;
    ChoiceGroup langChoice;
    ChoiceGroup typeChoice;
    Hashtable langCodes;
    String selectedName;
    String selectedPath;
    /**
     * Empty means the root list is shown; the ".." step of changeDirectory expects a non-empty
     * value to end with "/".
     */
    String currDirName = "";
    String txtName;
    String currentPath;
    StringItem statusItem;
    StringItem infoItem;
    ImageItem helpItem;
    boolean ready;

    final Command sel = new Command(HelloWorld.hw.locale("Угол"), Command.SCREEN, 2);
    final Command back = new Command(HelloWorld.hw.locale("Назад"), Command.BACK, 1);
    final Command process = new Command(HelloWorld.hw.locale("Распознать"), Command.SCREEN, 1);
    /**
     * Has the same label as video but is a separate object, so a handler can tell the two start
     * actions apart by identity.
     */
    final Command amr = new Command(HelloWorld.hw.locale("Обработать"), Command.SCREEN, 1);
    final Command video = new Command(HelloWorld.hw.locale("Обработать"), Command.SCREEN, 1);
    final Command trans = new Command(HelloWorld.hw.locale("Перевести"), Command.SCREEN, 1);
    final Command trans2 = new Command(HelloWorld.hw.locale("Сохранить перевод"), Command.SCREEN, 2);
    final Command replace = new Command(HelloWorld.hw.locale("Поменять"), Command.SCREEN, 3);
    final Command exit = new Command(HelloWorld.hw.locale("Выход"), Command.EXIT, 1);
    final Command CMD_SELECT = new Command(HelloWorld.hw.locale("Помощь"), Command.ITEM, 1);

    private final Command ok = new Command("OK", Command.OK, 1);
    private final Command backCommand = new Command(HelloWorld.hw.locale("Назад"), Command.BACK, 1);
    private final Command close = new Command(HelloWorld.hw.locale("Закрыть"), Command.SCREEN, 2);
    private Player player;
    private VideoControl videoControl;
    private Client client;

    FileBrowser() {
        menu = new List(HelloWorld.hw.locale("Файлы"), List.IMPLICIT,
                new String[] {HelloWorld.hw.locale("Рабочая папка"), HelloWorld.hw.locale("Все файлы")}, null);
        menu.addCommand(exit);
        menu.setCommandListener(this);
        browser = new List("", List.IMPLICIT);
        browser.addCommand(exit);
        browser.addCommand(close);
        browser.setCommandListener(this);
        refreshBrowser(this);
    }

    static Command getOkCommand(FileBrowser fb) {
        return fb.ok;
    }

    static Command getBackCommand(FileBrowser fb) {
        return fb.backCommand;
    }

    static Command getCloseCommand(FileBrowser fb) {
        return fb.close;
    }

    static Player getPlayer(FileBrowser fb) {
        return fb.player;
    }

    static void setPlayer(FileBrowser fb, Player player) {
        fb.player = player;
    }

    static void setVideoControl(FileBrowser fb, VideoControl videoControl) {
        fb.videoControl = videoControl;
    }

    static Client getClient(FileBrowser fb) {
        return fb.client;
    }

    static void setClient(FileBrowser fb, Client client) {
        fb.client = client;
    }

    public void commandAction(Command c, Displayable d) {
        // Handled at once: it only flips which corner of the selection the keys and touches move.
        if (c == sel && d == canvas) {
            canvas.corner = !canvas.corner;
            return;
        }
        // Entry 0 starts in the work folder typed in settings; entry 1 starts at the storage
        // roots, which is the empty path.
        if (c == List.SELECT_COMMAND && d == menu) {
            current = menu;
            currDirName = menu.getSelectedIndex() == 0 ? HelloWorld.hw.workfolder.getString() : "";
            refreshBrowser(this);
            HelloWorld.hw.setCurrent(browser);
            return;
        }
        // Every other command goes to a new thread, which reads it and its screen from these
        // fields, so this event thread returns at once.
        command = c;
        displayable = d;
        new FileBrowserCommandThread(this).start();
    }

    /**
     * Кнопка помощи: показать или скрыть описание типов текста
     */
    public void commandAction(Command c, Item item) {
        ready = !ready;
        infoItem.setText(ready ? HelloWorld.hw.locale("normal - печатный текст, typewriter - машинопись, matrix - матричный принтер, index - индекс на конверте, handprinted - печатные буквы от руки, ocrA, ocrB - шрифты OCR-A и OCR-B, e13b, cmc7 - цифры на чеках, gothic - готический шрифт") : "");
    }

    /**
     * For "..", the search for '/' starts before the trailing slash, which drops the last
     * component: "e:/docs/" becomes "e:/", and "e:/" becomes "", the root list. Other names are
     * appended as listed, so directory entries must end with "/".
     */
    static void changeDirectory(FileBrowser fb, String name) {
        if (name.equals("..")) {
            fb.currDirName = fb.currDirName.substring(0, fb.currDirName.lastIndexOf('/', fb.currDirName.length() - 2) + 1);
        } else {
            fb.currDirName += name;
        }
    }

    /**
     * Содержимое currDirName, вверху корней - список корней
     */
    static void refreshBrowser(FileBrowser fb) {
        String[] names;
        // At the root the names come from listRoots; deeper down, the directory is opened
        // read-only, listed with pattern "*" and closed.
        if (fb.currDirName.length() == 0) {
            names = fc.listRoots();
        } else {
            fc.open(fb.currDirName, Connector.READ);
            names = fc.list("*", false);
            fc.close();
        }
        fb.browser.deleteAll();
        fb.browser.setTitle("/" + fb.currDirName);
        if (fb.currDirName.length() > 0) {
            fb.browser.append("..", null);
        }
        for (int i = 0; i < names.length; i++) {
            fb.browser.append(names[i], null);
        }
    }

    /**
     * Ждёт задачу ABBYY и сохраняет её текст в path
     */
    static void watchTask(FileBrowser fb, Task task, String path) throws Exception {
        // Polls once a second while the task is active, each time replacing task with a fresh
        // status fetched by id; fb.client must already be set.
        while (task.isTaskActive()) {
            fb.statusItem.setText(HelloWorld.hw.locale("Распознаём") + "... " + task.status);
            Thread.sleep(1000);
            task = fb.client.getTaskStatus(task.id);
        }
        // A task that stops without completing ends in an exception carrying its status, and
        // nothing is saved.
        if (!"Completed".equals(task.status)) {
            throw new Exception("ABBYY: " + task.status);
        }
        save(path, fb.client.downloadResult(task).getBytes("UTF-8"));
        fb.statusItem.setText(HelloWorld.hw.locale("Готово!"));
    }

    /**
     * .amr: форма выбора языков
     */
    public void run() {
        // run and videoprocess build the same form and differ only in the start command they add,
        // amr or video.
        languageForm(amr);
    }

    void videoprocess() {
        languageForm(video);
    }

    private void languageForm(Command start) {
        // Name and path are captured now, so browsing elsewhere while the form is up does not
        // change the target file.
        txtName = selectedName;
        currentPath = currDirName + selectedName;
        form = new Form("GoogleTranslate");
        fromChoice = choice("С", "***from123");
        toChoice = choice("На", "***to123");
        form.append(fromChoice);
        form.append(toChoice);
        form.addCommand(start);
        form.addCommand(replace);
        form.addCommand(back);
        form.setCommandListener(this);
        HelloWorld.hw.setCurrent(form);
    }

    /**
     * Starts from a list with English preselected, then restores the index saved under record; a
     * value that is not a number or is out of range throws, is ignored, and leaves the default.
     */
    private static ChoiceGroup choice(String title, String record) {
        ChoiceGroup choice = HelloWorld.hw.languageChoice(title, "en");
        try {
            choice.setSelectedIndex(Integer.parseInt(HelloWorld.hw.gv.getRecordS(record)), true);
        } catch (Exception e) {
        }
        return choice;
    }

    /**
     * Сохраняет вырезанную часть картинки рядом с ней (24-битный BMP) и распознаёт уже её
     */
    void cut(Image part) {
        int width = part.getWidth();
        int height = part.getHeight();
        int[] rgb = new int[width * height];
        part.getRGB(rgb, 0, width, 0, 0, width, height);
        // Each BMP row is padded up to a multiple of 4 bytes: width 5 gives 15 bytes, padded to
        // 16.
        int row = (width * 3 + 3) & ~3;
        byte[] bmp = new byte[54 + row * height];
        bmp[0] = 'B';
        bmp[1] = 'M';
        // offset and value of the little-endian header fields: file size, pixels' offset, info size,
        // width, height, one plane and 24 bits a pixel
        int[] header = {2, bmp.length, 10, 54, 14, 40, 18, width, 22, height, 26, 1 | 24 << 16};
        // Each (offset, value) pair is written low byte first over 4 bytes, so width 5 at offset
        // 18 gives 5,0,0,0. The last value packs two fields, so one write fills bytes 26 to 29.
        for (int i = 0; i < header.length; i += 2) {
            for (int b = 0; b < 4; b++) {
                bmp[header[i] + b] = (byte) (header[i + 1] >> (8 * b));
            }
        }
        // BMP stores rows bottom-up, so file row y takes picture row height-1-y: with height 3,
        // file row 0 is picture row 2.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = rgb[(height - 1 - y) * width + x];
                int at = 54 + y * row + x * 3;
                // Bytes go blue, green, red; alpha is dropped, and the padding bytes stay zero
                // from the new array.
                bmp[at] = (byte) pixel;
                bmp[at + 1] = (byte) (pixel >> 8);
                bmp[at + 2] = (byte) (pixel >> 16);
            }
        }
        try {
            // "dir/page.jpg" becomes "dir/page_cut.bmp", so later recognition reads the cut. A
            // path with no '.' makes substring throw, and the error is appended to the form.
            selectedPath = selectedPath.substring(0, selectedPath.lastIndexOf('.')) + "_cut.bmp";
            save(selectedPath, bmp);
            image = part;
            form.set(0, new ImageItem(null, part, Item.LAYOUT_CENTER, null));
        } catch (Exception e) {
            form.append(e.toString());
        }
        HelloWorld.hw.setCurrent(form);
    }

    /**
     * Вынимает дорожку AMR (samr) из видео .3gp в .amr рядом с ним
     */
    void convertAMR(String path) throws Exception {
        fc.open(path, Connector.READ);
        byte[] file;
        try {
            file = readAll(fc.openInputStream());
        } finally {
            fc.close();
        }
        // moov is searched among the top-level boxes; each following trak is searched from the end
        // of the previous one up to moov's end.
        int moov = box(file, 0, file.length, "moov");
        for (int trak = box(file, moov + 8, end(file, moov), "trak"); trak != -1; trak = box(file, end(file, trak), end(file, moov), "trak")) {
            // Each level is searched from 8 bytes into its parent, which skips the parent's size
            // and type.
            int mdia = box(file, trak + 8, end(file, trak), "mdia");
            int minf = box(file, mdia + 8, end(file, mdia), "minf");
            int stbl = box(file, minf + 8, end(file, minf), "stbl");
            int stsd = box(file, stbl + 8, end(file, stbl), "stsd");
            // Offset 20 skips stsd's header, version/flags, entry count and the size of the first
            // entry, which lands on that entry's format; a track whose format is not samr is
            // skipped.
            if (!new String(file, stsd + 20, 4).equals("samr")) {
                continue;
            }
            int stsz = box(file, stbl + 8, end(file, stbl), "stsz");
            int stsc = box(file, stbl + 8, end(file, stbl), "stsc");
            int stco = box(file, stbl + 8, end(file, stbl), "stco");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            IsoOutputStream isos = new IsoOutputStream(bos);
            // Output starts with the text header of the .amr storage format, and the raw frames
            // follow it.
            isos.write("#!AMR\n".getBytes());
            int sample = 0;
            // stco holds its entry count at +12, then one 4-byte chunk offset per entry from +16.
            for (int c = 0; c < u32(file, stco + 12); c++) {
                Chunk chunk = new Chunk(u32(file, stco + 16 + 4 * c));
                int samplesPerChunk = 0;
                // stsc entries are 12 bytes each from +16 (first chunk counted from 1, samples per
                // chunk, description index), and the last entry whose first chunk is at most c+1
                // applies. With entries (1,10) and (5,6), chunk index 3 gets 10 and index 4 gets
                // 6.
                for (int e = 0; e < u32(file, stsc + 12) && u32(file, stsc + 16 + 12 * e) <= c + 1; e++) {
                    samplesPerChunk = u32(file, stsc + 20 + 12 * e);
                }
                for (int s = 0; s < samplesPerChunk; s++, sample++) {
                    // A non-zero size at stsz+12 is shared by all samples. Otherwise each size is
                    // read from the table after the count, indexed by sample, which keeps counting
                    // across chunks.
                    int size = u32(file, stsz + 12) != 0 ? u32(file, stsz + 12) : u32(file, stsz + 20 + 4 * sample);
                    Sample amrSample = new SampleImpl(file, size, chunk);
                    // The sample must join its chunk before getContent, because its offset is the
                    // chunk offset plus the sizes of the samples ahead of it in that chunk.
                    chunk.addSample(amrSample);
                    amrSample.getContent(isos);
                }
            }
            // The file is saved beside the video, with every ".3gp" in the path replaced; only the
            // first AMR track is converted.
            save(Utils.replace(path, ".3gp", ".amr"), bos.toByteArray());
            return;
        }
        throw new Exception("No AMR track in " + path);
    }

    /** The offset of the first box of this type in [from, to), or -1 */
    private static int box(byte[] file, int from, int to, String type) {
        // Moves from sibling to sibling by each box's size and stops when fewer than 8 bytes are
        // left for a header; a size-0 box reaches the file end and ends the walk.
        for (int at = from; at + 8 <= to; at = end(file, at)) {
            if (new String(file, at + 4, 4).equals(type)) {
                return at;
            }
        }
        return -1;
    }

    /** Where the box ends; size 0: at the end of the file */
    private static int end(byte[] file, int box) {
        return u32(file, box) == 0 ? file.length : box + u32(file, box);
    }

    private static int u32(byte[] file, int at) {
        return (file[at] & 0xff) << 24 | (file[at + 1] & 0xff) << 16 | (file[at + 2] & 0xff) << 8 | (file[at + 3] & 0xff);
    }

    /**
     * Ресурс мидлета как текст UTF-8
     */
    static String readAsset(String name) {
        try {
            // The leading "/" resolves the name from the root of the MIDlet's resources; a missing
            // resource fails inside readAll and yields "".
            return new String(readAll(FileBrowser.class.getResourceAsStream("/" + name)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Сохраняет введённый текст и перевод в рабочую папку
     */
    void rite() {
        // Nothing is saved while no work folder is set. The name is the time in milliseconds plus
        // ".txt", joined to folder as plain text, so folder needs its own trailing "/".
        String folder = HelloWorld.hw.workfolder.getString();
        if (HelloWorld.reallyNull(folder)) {
            return;
        }
        try {
            save(folder + System.currentTimeMillis() + ".txt", (HelloWorld.hw.inputText + "\n\n" + HelloWorld.hw.translatedText).getBytes("UTF-8"));
        } catch (Exception e) {
            Translator.add("rite " + e.toString());
        }
    }

    private static void save(String path, byte[] data) throws Exception {
        // An existing file is deleted and created again, so the file holds only data; stream and
        // connection are closed after the write even when it fails.
        fc.open(path, Connector.READ_WRITE);
        if (fc.exists()) {
            fc.delete();
        }
        fc.create();
        OutputStream os = fc.openOutputStream();
        try {
            os.write(data);
        } finally {
            os.close();
            fc.close();
        }
    }

    private static byte[] readAll(InputStream is) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = is.read(buffer)) > 0; ) {
            bos.write(buffer, 0, n);
        }
        is.close();
        return bos.toByteArray();
    }

    /**
     * Картинка и выделение от (x, y) до (w, h); клавиши и касания двигают один из углов
     */
    class MyCanvas extends Canvas {
        /**
         * x, y is one corner of the selection and w, h is the other, both in picture pixels. The
         * selection starts as the whole picture, and the corners may cross.
         */
        int x;
        int y;
        int w;
        int h;
        boolean corner;
        private final Image picture;

        MyCanvas(Image picture) {
            this.picture = picture;
            w = picture.getWidth();
            h = picture.getHeight();
        }

        /** Сдвиг картинки, чтобы подвижный угол был виден */
        private int offset(int at, int screen, int size) {
            // Centers the moving corner on screen, clamped to the picture: corner 300, screen 240
            // and picture 400 give min(180, 160) = 160. A picture narrower than the screen gives
            // 0.
            return Math.max(0, Math.min(at - screen / 2, size - screen));
        }

        protected void paint(Graphics g) {
            // The scroll follows whichever corner moves; min and abs draw the rectangle correctly
            // however the corners cross.
            int dx = offset(corner ? w : x, getWidth(), picture.getWidth());
            int dy = offset(corner ? h : y, getHeight(), picture.getHeight());
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(picture, -dx, -dy, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xff0000);
            g.drawRect(Math.min(x, w) - dx, Math.min(y, h) - dy, Math.abs(w - x), Math.abs(h - y));
        }

        protected void keyPressed(int key) {
            keyRepeated(key);
        }

        protected void keyRepeated(int key) {
            int action = getGameAction(key);
            int dx = action == LEFT ? -4 : action == RIGHT ? 4 : 0;
            int dy = action == UP ? -4 : action == DOWN ? 4 : 0;
            move(corner ? w + dx : x + dx, corner ? h + dy : y + dy);
        }

        protected void pointerPressed(int px, int py) {
            move(px + offset(corner ? w : x, getWidth(), picture.getWidth()), py + offset(corner ? h : y, getHeight(), picture.getHeight()));
        }

        protected void pointerDragged(int px, int py) {
            pointerPressed(px, py);
        }

        private void move(int px, int py) {
            px = Math.max(0, Math.min(px, picture.getWidth()));
            py = Math.max(0, Math.min(py, picture.getHeight()));
            if (corner) {
                w = px;
                h = py;
            } else {
                x = px;
                y = py;
            }
            repaint();
        }

        Image cut() {
            // The area between the corners is taken whichever way they lie. If the corners share
            // an x or a y, the width or height is 0, and createImage rejects that with
            // IllegalArgumentException.
            return Image.createImage(picture, Math.min(x, w), Math.min(y, h), Math.abs(w - x), Math.abs(h - y), Sprite.TRANS_NONE);
        }
    }
}
