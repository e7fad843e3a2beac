/*
 * Runs the MIDlet. startApp builds every screen once and stores the instance in the static hw,
 * which FileBrowser and other classes use for locale, languageChoice, records and the display.
 * commandAction routes the main menu to its screens and runs translation, examples and recording
 * on new threads. Language names with their Google codes, and the English interface strings, come
 * from key=value resources, each loaded on first use. Settings are kept as records through gv and
 * are put back into the settings fields on start.
 */
package com.hello;

import com.google.GoogleSpeech;
import com.google.GoogleVoice;
import com.gui.Utils;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import translate.Translator;

/**
 * Переводчик: текст, голос, документы и картинки
 */
public class HelloWorld extends MIDlet implements CommandListener {

    /**
     * The single instance reached from other classes; it stays null until startApp runs.
     */
    public static HelloWorld hw;

    Display display;
    FileBrowser fb;
    GoogleSpeech gs;
    public GoogleVoice gv;

    List menu;
    Form mainForm;
    Form resultForm;
    Form recordScreen;
    Form rootFolder;
    TextField start;
    TextField start2;
    TextField destination;
    TextField workfolder;
    TextField abbylogin;
    TextField abbykey;
    ChoiceGroup sourceChoice;
    ChoiceGroup targetChoice;
    ChoiceGroup itemChoice;
    ChoiceGroup voiceOptions;
    StringItem status;
    Command tobroser;

    String inputText = "";
    String translatedText = "";
    String textFallback = "";
    String textFallback2 = "";
    /**
     * While this is true, the source text is not spoken before a translation.
     */
    boolean translating;
    boolean busy;
    boolean dolog;
    long recordStart;
    long time;

    Form examples;
    Command back;
    Command translateCommand;
    Command languagesCommand;
    Command examplesCommand;
    Command recordCommand;
    Command stopCommand;
    Command folderCommand;
    Command saveCommand;
    private Hashtable languages;
    private Hashtable english;

    protected void startApp() {
        // startApp runs again after a pause; an existing display means the screens are already
        // built, so the current state is kept.
        if (display != null) {
            return;
        }
        hw = this;
        display = Display.getDisplay(this);
        gs = new GoogleSpeech();
        gv = new GoogleVoice();
        // Needs hw to be set already, because FileBrowser's command fields call hw.locale while
        // the object is built.
        fb = new FileBrowser();

        back = new Command(locale("Назад"), Command.BACK, 1);
        translateCommand = new Command(locale("Перевести"), Command.OK, 1);
        languagesCommand = new Command(locale("Языки"), Command.SCREEN, 2);
        examplesCommand = new Command(locale("Примеры"), Command.SCREEN, 3);
        recordCommand = new Command(locale("Запись"), Command.SCREEN, 1);
        stopCommand = new Command(locale("Стоп"), Command.SCREEN, 1);
        folderCommand = new Command(locale("Выбрать папку"), Command.SCREEN, 1);
        saveCommand = new Command(locale("Сохранить"), Command.OK, 1);
        tobroser = new Command(locale("Открыть"), Command.SCREEN, 2);

        // The entry order must match the screens array in commandAction: the first five entries
        // open screens and the last one exits.
        menu = new List("GoogleTranslate", List.IMPLICIT, new String[] {locale("Перевод"), locale("Голосовой ввод"),
                locale("Файлы"), locale("Настройки"), locale("Консоль"), locale("Выход")}, null);
        menu.setCommandListener(this);

        start = new TextField(locale("Текст"), "", 10000, TextField.ANY);
        destination = new TextField(locale("Перевод"), "", 10000, TextField.ANY);
        resultForm = form("Перевод", new Item[] {start, destination}, new Command[] {translateCommand, languagesCommand, examplesCommand});

        // The default pair is English into Russian by Google code; pos falls back to the first
        // language if a code is missing.
        sourceChoice = languageChoice("С", "en");
        targetChoice = languageChoice("На", "ru");
        voiceOptions = new ChoiceGroup(locale("Озвучивать"), Choice.MULTIPLE, new String[] {locale("Текст"), locale("Перевод")}, null);
        mainForm = form("Языки", new Item[] {sourceChoice, targetChoice, voiceOptions}, new Command[0]);

        itemChoice = languageChoice("Язык", "en");
        status = new StringItem(null, locale("Ожидание") + "...");
        start2 = new TextField(locale("Распознано"), "", 10000, TextField.ANY);
        recordScreen = form("Голосовой ввод", new Item[] {itemChoice, status, start2}, new Command[] {recordCommand, stopCommand, translateCommand});

        // The settings fields start from the values stored by the save command.
        workfolder = new TextField(locale("Рабочая папка"), gv.getRecordS("***folder"), 1000, TextField.ANY);
        abbylogin = new TextField("ABBYY ID", gv.getRecordS("***abbylogin"), 100, TextField.ANY);
        abbykey = new TextField(locale("Пароль ABBYY"), gv.getRecordS("***abbykey"), 100, TextField.PASSWORD);
        rootFolder = form("Настройки", new Item[] {workfolder, abbylogin, abbykey}, new Command[] {folderCommand, saveCommand});

        examples = form("Примеры", new Item[0], new Command[0]);
        // The shared log screen gets back, which falls through to the last branch of commandAction
        // and returns to menu.
        Translator.log.addCommand(back);
        Translator.log.setCommandListener(this);

        new UpdateCheckTask(this).start();
        display.setCurrent(menu);
    }

    /**
     * Every form gets the listed commands, back and this listener; the title is localized here, so
     * callers pass the Russian text.
     */
    private Form form(String title, Item[] items, Command[] commands) {
        Form form = new Form(locale(title), items);
        for (int i = 0; i < commands.length; i++) {
            form.addCommand(commands[i]);
        }
        form.addCommand(back);
        form.setCommandListener(this);
        return form;
    }

    /**
     * Выбор языка: названия по алфавиту, флаги, если есть
     */
    ChoiceGroup languageChoice(String title, String code) {
        // The names come sorted without regard to case, so the entry indices match what pos
        // returns.
        String[] names = getSortedKeys();
        Image[] flags = new Image[names.length];
        for (int i = 0; i < names.length; i++) {
            // A code such as "en" looks for "/countries/EN.png"; a missing image gives null, and
            // that entry shows text only.
            flags[i] = loadimage("/countries/" + ((String) getList().get(names[i])).toUpperCase() + ".png");
        }
        ChoiceGroup choice = new ChoiceGroup(locale(title), Choice.POPUP, names, flags);
        choice.setSelectedIndex(pos(code), true);
        return choice;
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command c, Displayable d) {
        if (d == menu) {
            // Menu index 5 lies past the five screens, so it ends the MIDlet.
            Displayable[] screens = {resultForm, recordScreen, fb.menu, rootFolder, Translator.log};
            if (menu.getSelectedIndex() < screens.length) {
                setCurrent(screens[menu.getSelectedIndex()]);
            } else {
                notifyDestroyed();
            }
        } else if (c == translateCommand) {
            // From the voice screen, the recognized text is first copied into the text field and
            // the text screen is shown.
            if (d == recordScreen) {
                start.setString(start2.getString());
                setCurrent(resultForm);
            }
            new Thread() {
                public void run() {
                    // The source text is spoken first if its voicing is ticked, no translation is
                    // running and the text is not blank; sl is the code mapped from the chosen
                    // language name. TranslateTask then runs on this same thread.
                    if (voiceOptions.isSelected(0) && !translating && !reallyNull(start.getString())) {
                        String sl = (String) getList().get(sourceChoice.getString(sourceChoice.getSelectedIndex()));
                        gv.voice(start.getString() + sl, start.getString(), sl);
                        gv.play();
                    }
                    new TranslateTask(HelloWorld.this).run();
                }
            }.start();
        } else if (c == languagesCommand) {
            setCurrent(mainForm);
        } else if (c == examplesCommand) {
            new Thread() {
                public void run() {
                    // Fills the examples screen from Translator.ext, where each entry is a title
                    // and a text.
                    Translator.usage(Translator.sentence2, translatedText);
                    examples.deleteAll();
                    for (int i = 0; i < Translator.ext.size(); i++) {
                        String[] example = (String[]) Translator.ext.elementAt(i);
                        examples.append(new StringItem(example[0], example[1]));
                    }
                    setCurrent(examples);
                }
            }.start();
        } else if (c == tobroser) {
            try {
                // Asks the platform to open translatedText; if the request fails, an alert is
                // shown that returns to the text form.
                platformRequest(translatedText);
            } catch (Exception e) {
                alert(locale("Ошибка"), e.toString(), resultForm);
            }
        } else if (c == recordCommand) {
            // recordToFile is true only when a work folder is set.
            gs.recordToFile = !reallyNull(workfolder.getString());
            status.setText(locale("Запись") + "...");
            new Thread(new StartRecordTask(this)).start();
        } else if (c == stopCommand) {
            status.setText(locale("Распознаём") + "...");
            new Thread(new SelectItemTask(this)).start();
        } else if (c == folderCommand) {
            // Choosing a folder starts the browser at the roots and records the settings form as
            // the screen that opened it.
            fb.current = rootFolder;
            fb.currDirName = "";
            FileBrowser.refreshBrowser(fb);
            setCurrent(fb.browser);
        } else if (c == saveCommand) {
            // The three settings are stored under their record keys before returning to menu.
            gv.setRecordS("***folder", workfolder.getString());
            gv.setRecordS("***abbylogin", abbylogin.getString());
            gv.setRecordS("***abbykey", abbykey.getString());
            setCurrent(menu);
        } else if (d == mainForm || d == examples) {
            setCurrent(resultForm);
        } else {
            setCurrent(menu);
        }
    }

    /**
     * null, пусто или "null"
     */
    static boolean reallyNull(String s) {
        // A blank string such as "  " and the text "null" also count as empty.
        return s == null || s.trim().length() == 0 || s.equals("null");
    }

    /**
     * Текст как есть на русском телефоне, иначе по-английски (если перевод есть)
     */
    String locale(String text) {
        // On a Russian phone the text is already right. Elsewhere the English table is loaded
        // once, and a missing key keeps the Russian text.
        if (System.getProperty("microedition.locale").startsWith("ru")) {
            return text;
        }
        if (english == null) {
            english = table("res/locale.txt");
        }
        String s = (String) english.get(text);
        return s == null ? text : s;
    }

    /** Строки "ключ=значение" ресурса */
    private static Hashtable table(String asset) {
        // The key is everything before the first '=', untrimmed; the value is trimmed, which also
        // drops a "\r" left by CRLF lines. Lines without '=' are skipped, and a repeated key keeps
        // its last value: "a = b" maps "a " to "b".
        Hashtable table = new Hashtable();
        String[] lines = Utils.splitString(FileBrowser.readAsset(asset), "\n");
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            if (eq != -1) {
                table.put(lines[i].substring(0, eq), lines[i].substring(eq + 1).trim());
            }
        }
        return table;
    }

    /**
     * Название языка -> код Google
     */
    Hashtable getList() {
        if (languages == null) {
            languages = table("res/languages.txt");
        }
        return languages;
    }

    String[] getSortedKeys() {
        // Hashtable order is not fixed, so the keys are copied into a new array and sorted;
        // languageChoice and pos both rely on this order.
        String[] keys = new String[getList().size()];
        Enumeration e = getList().keys();
        for (int i = 0; i < keys.length; i++) {
            keys[i] = (String) e.nextElement();
        }
        return Utils.quickSort(keys, false, true, true);
    }

    /**
     * Номер языка с этим кодом в getSortedKeys()
     */
    int pos(String code) {
        String[] keys = getSortedKeys();
        for (int i = 0; i < keys.length; i++) {
            // Linear search; an unknown code gives 0, the first language.
            if (code.equals(getList().get(keys[i]))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Картинка из ресурсов; нет - null
     */
    Image loadimage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    String translate(String text, String from, String to) {
        // The result is read from the static Translator.answer after the call.
        Translator.translate(text, from, to);
        return Translator.answer;
    }

    /**
     * Короткая ссылка на перевод страницы; не удалось сократить - длинная
     */
    String linkoshrinker(String url, String sl, String tl) {
        // The page address is encoded into a translated-page link, and a shortening service is
        // asked to shorten it. A null reply keeps the long link; otherwise the UTF-8 reply is
        // trimmed.
        String link = "http://translate.google.com/translate?sl=" + sl + "&tl=" + tl + "&u=" + Translator.encodeSequence(url);
        byte[] shortLink = Translator.get("http://clck.ru/--?url=" + Translator.encodeSequence(link), sl);
        return shortLink == null ? link : Utils.byteArrayToString(shortLink, "UTF-8").trim();
    }

    void alert(String title, String text, final Displayable next) {
        final Alert alert = new Alert(title, text, null, AlertType.INFO);
        // FOREVER keeps the alert on screen until the user dismisses it.
        alert.setTimeout(Alert.FOREVER);
        // after the screen changes asked for before it; dismissed, the alert returns to next
        display.callSerially(new Runnable() {
            public void run() {
                display.setCurrent(alert, next);
            }
        });
    }

    void beep() {
        AlertType.INFO.playSound(display);
    }

    void setCurrent(Displayable d) {
        display.setCurrent(d);
    }
}
