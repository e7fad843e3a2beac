/*
 * Records microphone audio as AMR into memory or a file, posts it to a remote speech-recognition
 * endpoint, and cuts the first recognized utterance out of the reply; it can also upload a
 * document to a translation endpoint and scrape text from the returned HTML. Calls must run in
 * order: start() releases any earlier capture through end(), builds a capture player and points
 * its RecordControl at either the in-memory buffer or the file at path, chosen by recordToFile.
 * end() then commits the recording, and toText reads it back. The fc file handle, the output and
 * out streams, and the error string are shared by all methods. Failures are also reported through
 * Translator.add, and every byte sent or received is added to Translator.traff.
 */
package com.google;

import com.gui.Utils;

import filesystem.File;
import filesystem.Manager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

import translate.Translator;

public class GoogleSpeech {

    /**
     * Holds the last failure message; each public operation resets it to "" on entry, so callers
     * read it after getting an empty result.
     */
    public String error = "";
    /**
     * Selects where start() sends the recording and where toText(lang) reads it from; it must keep
     * the same value between those two calls.
     */
    public boolean recordToFile = false;
    public boolean logEnabled = false;
    /**
     * Single file handle shared by docToText, start, end and both file-reading toText overloads;
     * each opens and closes it itself.
     */
    public File fc;
    private String locale = "en";

    /**
     * out is the file stream used when recording to a file, and output is the in-memory buffer
     * otherwise; end() decides which one to close by checking whether output is non-null.
     */
    public OutputStream out = null;
    public ByteArrayOutputStream output = null;
    public String parse = "";
    /**
     * Target file for recording; docToText and toText(path, lang) take their own path parameter,
     * which shadows this field.
     */
    public String path = "";

    private Player player;
    private RecordControl recordControl;

    /**
     * The language part is whatever comes before the first '-', so "en-US" gives "en" and "ru"
     * stays "ru"; the property must not be null, or indexOf throws.
     */
    public GoogleSpeech() {
        fc = Manager.create();
        String loc = System.getProperty("microedition.locale");
        if (loc.indexOf('-') == -1) {
            locale = loc;
        } else {
            locale = loc.substring(0, loc.indexOf('-'));
        }
        locale = Utils.toLowerCase(locale);
    }

    /**
     * Reads the whole file into memory, picks a MIME type from the extension, posts it as
     * multipart with the from/to languages, and scrapes the HTML reply; any exception is logged
     * and turned into "".
     */
    public String docToText(String path, String from, String to) {

        System.out.println(path + " : " + to);
        try {
            String server = "http://translate.googleusercontent.com/translate_f";
            fc.open(path, Connector.READ);
            // The limit is 2 MiB (2 * 1024 * 1024 bytes); the exception thrown here is caught
            // below, so such files yield "".
            if (fc.fileSize() >= 2097152) {
                fc.close();
                throw new Exception("File is too large");
            }

            InputStream iss = fc.openInputStream();
            Translator.traff += fc.fileSize();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[128];
            int bytesread;
            // Copies the file in 128-byte chunks until read returns -1.
            do {
                bytesread = iss.read(buffer, 0, buffer.length);
                if (bytesread != -1) {
                    bos.write(buffer, 0, bytesread);
                }
            } while (bytesread != -1);

            bos.flush();
            bos.close();
            iss.close();
            fc.close();

            byte[] content = bos.toByteArray();
            String filetype = "application/octet-stream";
            // Lowercasing makes the extension check case-insensitive, and the lowercased path also
            // supplies the uploaded name; for example "/E:/Report.PDF" is sent as "report.pdf"
            // with type application/pdf.
            path = Utils.toLowerCase(path);
            if (path.endsWith(".ppt")) {
                filetype = "application/vnd.ms-powerpoint";
            } else if (path.endsWith(".pdf")) {
                filetype = "application/pdf";
            } else if (path.endsWith("doc")) {
                filetype = "application/msword";
            } else if (path.endsWith(".txt")) {
                filetype = "text/plain";
            } else if (path.endsWith(".rtf")) {
                filetype = "application/rtf";
            } else if (path.endsWith(".xls")) {
                filetype = "application/vnd.ms-excel";
            }
            // The old_ and current language pairs are both sent, with the same values.
            Hashtable stringParts = new Hashtable();
            stringParts.put("old_sl", from);
            stringParts.put("old_tl", to);
            stringParts.put("sl", from);
            stringParts.put("tl", to);
            // The upload name is the text after the last '/', or the whole path when there is no
            // slash, because lastIndexOf gives -1 and -1 + 1 = 0.
            HttpMultipartRequest req = new HttpMultipartRequest(server,
                    stringParts, "file", path.substring(path.lastIndexOf('/') + 1),
                    filetype, content);

            byte[] post = req.send();

            String tmp = Utils.byteArrayToString(post, "UTF-8");
            String ret = "";
            int st = 0, st2;

            // the second <title> holds the document title
            String dd = "";
            // If there is no second title, dd stays ""; a title with no closing tag makes
            // substring throw, and that ends in "".
            if ((st = tmp.indexOf("<title>", tmp.indexOf("<title>") + "<title>".length())) != -1) {
                dd = tmp.substring(st + "<title>".length(), tmp.indexOf("</title>", st)).trim();
            } else {
                print("no  title");
            }

            if (!dd.equals("")) {
                if (dd.equals("Untitled")) {
                }
            }

            // When a <pre> block exists, its trimmed content replaces the title; otherwise the
            // title found above is the text that gets appended.
            if (tmp.indexOf("<pre>") != -1) {
                st = tmp.indexOf("<pre>");
                dd = tmp.substring(st + "<pre>".length(), tmp.indexOf("</pre>", st)).trim();
            }

            if (!dd.equals("")) {
                if (!dd.equals("Untitled")) {
                    ret += dd;
                }
            }

            // collect the text that precedes each closing "</span></span>"
            if (tmp.indexOf("</span></span>") != -1) {
                // Each pass drops everything up to one marker and takes the text between the last
                // '>' and the next marker, so markers are used in pairs: with "a>p M b>x M c>q M
                // d>y M" (M being the marker) the result gains "x " and "y ".
                while (tmp.indexOf("</span></span>") != -1) {
                    dd = tmp.substring(tmp.indexOf("</span></span>") + "</span></span>".length(), tmp.length());
                    if ((st = dd.indexOf("</span></span>")) != -1) {
                        st2 = dd.lastIndexOf('>', st);
                        ret += dd.substring(st2 + 1, st) + " ";
                        tmp = dd.substring(dd.indexOf("</span></span>") + "</span></span>".length(), dd.length());
                    } else {
                        // Stops when a marker has no partner after it.
                        break;
                    }
                }
            } else {
                print(" no  span");
            }
            ret = ret.trim();
            // If nothing was extracted, the whole decoded response body is returned instead.
            if (ret.equals("")) {
                ret = Utils.byteArrayToString(post, "UTF-8");
            }

            return ret;
        } catch (Exception e) {

            Translator.add("doc2text " + e.toString());
            return "";
        }

    }

    /**
     * Stops and commits the recording so the buffer or file holds complete data, then releases the
     * player; recorder fields are cleared, but output is kept so toText can still read it.
     */
    public void end() {
        error = "";
        try {
            if (null != recordControl) {
                recordControl.stopRecord();
                recordControl.commit();
            }
            if (null != player) {
                player.deallocate();
                player.close();
                player = null;
            }

            // Closing a ByteArrayOutputStream has no effect, so toByteArray still works in toText
            // afterwards; in file mode both the stream and fc are closed.
            if (null != output) {
                output.flush();
                output.close();
            } else {
                if (null != out) {
                    out.close();
                    fc.close();
                }
            }
            recordControl = null;
            player = null;
        } catch (Exception e) {
            error = "GooleSpeech:end():" + e.toString();
            Translator.add(error);
        }
    }

    /**
     * Prints a debug line, quoted and converted to Cp1251 for the console.
     */
    public void print(String a) {
        System.out.println("'" + Utils.convUnicodeToCp1251(a) + "'");
    }

    /**
     * Start recording
     */
    public void start() {
        // end() finalizes any earlier recording first, and output is cleared so an old buffer is
        // never sent again.
        error = "";
        try {
            end();
            output = null;
            player = javax.microedition.media.Manager.createPlayer("capture://audio?encoding=amr");
            player.realize();
            recordControl = (RecordControl) player.getControl("RecordControl");

            if (recordToFile) {
                // Any existing file is deleted and recreated, so each recording starts from an
                // empty file.
                fc.open(path, Connector.READ_WRITE);
                if (fc.exists()) {
                    fc.delete();
                }
                fc.create();
                out = fc.openOutputStream();   //получение потока
                recordControl.setRecordStream(out);
            } else {
                output = new ByteArrayOutputStream();
                recordControl.setRecordStream(output);
            }
            recordControl.startRecord();
            player.start();
        } catch (Exception e) {
            error = "GooleSpeech:start():" + e.toString() + " " + path;
            Translator.add(error);
            try {
                end();
                player = javax.microedition.media.Manager.createPlayer("capture://audio");
                player.realize();
                recordControl = (RecordControl) player.getControl("RecordControl");

                if (recordToFile) {
                    fc.open(path, Connector.READ_WRITE);
                    if (fc.exists()) {
                        fc.delete();
                    }
                    fc.create();
                    out = fc.openOutputStream();   //получение потока
                    recordControl.setRecordStream(out);
                } else {
                    output = new ByteArrayOutputStream();
                    recordControl.setRecordStream(output);
                }
                recordControl.startRecord();
                player.start();
            } catch (Exception e3) {
                error = "GooleSpeech:start():" + e3.toString() + " " + path;
                Translator.add(error);

            }
        }
    }

    /**
     * Convert to text
     *
     * @return result
     */
    public String toText() {
        return toText("ru");
    }

    /**
     * Sends the recorded audio for recognition in lang; the recording is committed only by end(),
     * so that should run first.
     */
    public String toText(String lang) {
        String ret = "";
        HttpConnection con = null;
        error = "";
        // stage records how far the request got and appears in the generic error text; for example
        // "3" means the failure happened while sending the body.
        String stage = "";
        try {
            byte[] data = null;
            stage = "0";
            // In memory mode a null buffer means start() never created one, so the method returns
            // "" without contacting the server.
            if (!recordToFile) {
                if (output == null) {
                    error = "outputStream is null";
                    Translator.add(error);
                    return "";
                }
                stage = "1";
                data = output.toByteArray();
                if (data == null) {
                    error = "data is null";
                    Translator.add(error);
                    return "";
                }
            }
            stage = "2";
            // lang is appended to the query as given, with no encoding.
            con = (HttpConnection) Connector.open("http://www.google.com/speech-api/v1/recognize?xjerr=1&client=chromium&lang=" + lang);

            con.setRequestProperty("Accept-Charset", "utf-8");
            con.setRequestMethod(HttpConnection.POST);
            con.setRequestProperty("Content-Type", "audio/amr; rate=8000");
            OutputStream os = null;
            InputStream is = null;

            stage = "3";
            // File mode streams the file at path in 128-byte chunks, with Content-Length taken
            // from the file size cast to int.
            if (recordToFile) {
                fc.open(path, Connector.READ);
                is = fc.openInputStream();
                Translator.traff += fc.fileSize();
                con.setRequestProperty("Content-Length",
                        Integer.toString((int) fc.fileSize()));
                os = con.openOutputStream();
                byte[] buffer = new byte[128];
                int bytesread;
                do {
                    bytesread = is.read(buffer, 0, buffer.length);


                    if (bytesread != -1) {
                        os.write(buffer, 0, bytesread);
                    }

                } while (bytesread != -1);
                os.flush();
                os.close();
                is.close();
                fc.close();
            } else {
                stage = "4";
                // traff counts both uploaded and downloaded bytes.
                Translator.traff += data.length;
                con.setRequestProperty("Content-Length",
                        Integer.toString(data.length));
                os = con.openOutputStream();

                os.write(data);
                os.close();
            }
            stage = "5";
            System.out.println(con.getResponseCode() + " " + con.getResponseMessage());

            is = con.openInputStream();

            ByteArrayOutputStream o2 = new ByteArrayOutputStream();
            int len = 0;

            // The reply is read one byte at a time until -1.
            while ((len = is.read()) >= 0) {
                o2.write(len);
            }
            is.close();
            if (con != null) {
                con.close();
                con = null;
            }
            stage = "6";
            data = o2.toByteArray();
            Translator.traff += data.length;

            ret = Utils.byteArrayToString(data, "UTF-8");

            print(ret);

            stage = "6";
            // A reply containing "status":5 means nothing was recognized, so the result is "".
            if (ret.indexOf("\"status\":5") != -1) {
                error = "Не удалось распознать голос";
                Translator.add(error);
                return "";
            }

            // The result is the text between `[{"utterance":"` and the next `","confidence`; for
            // example `{"status":0,"hypotheses":[{"utterance":"hello","confidence":0.9}]}` gives
            // "hello". If only the start is found, end is -1 and substring throws, which the catch
            // handles.
            int start = ret.indexOf("[{\"utterance\":\"");
            int end = ret.indexOf("\",\"confidence", start + "[{\"utterance\":\"".length());
            ret = start == -1 ? "" : ret.substring(start + "[{\"utterance\":\"".length(), end);
            if (ret.equals("")) {
                error = "Не удалось распознать голос";
                Translator.add(error);
            }

        } catch (Exception e) {
            // Exceptions are sorted by their text: names containing "String", such as
            // StringIndexOutOfBoundsException from an odd reply, get the server-busy message; ones
            // containing "IOException" get the network message; anything else gets a diagnostic
            // with the stage, the partial result, the exception and the previous error.
            if (e.toString().indexOf("String") != -1) {
                error = "Сервер временно перегружен, попробуйте позже";
                Translator.add(error);

            } else if (e.toString().indexOf("IOException") != -1) {
                error = "Ошибка сети. Попробуйте позже";
                Translator.add(error);
            } else {
                error = "GooleSpeech:toText1():" + stage + "/" + ret + "/" + e.toString() + "/" + error;
                Translator.add(error);
            }
            // Closing the connection is best-effort, and any failure while closing is ignored.
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e1) {
            }
            ret = "";
        }
        return ret;
    }

    /**
     * Works like file mode of toText(lang) but for any given file, whatever recordToFile and the
     * recording fields hold; its stages run 0 to 4, and its diagnostic tag is toText2.
     */
    public String toText(String path, String lang) {
        System.out.println(path + " : " + lang);
        String ret = "";
        HttpConnection con = null;
        error = "";
        String stage = "";
        try {

            byte[] data = null;
            stage = "0";
            con = (HttpConnection) Connector.open("http://www.google.com/speech-api/v1/recognize?xjerr=1&client=chromium&lang=" + lang);

            con.setRequestProperty("Accept-Charset", "utf-8");
            con.setRequestMethod(HttpConnection.POST);
            con.setRequestProperty("Content-Type", "audio/amr; rate=8000");
            OutputStream os = null;
            InputStream is = null;

            stage = "1";

            fc.open(path, Connector.READ);
            is = fc.openInputStream();
            con.setRequestProperty("Content-Length",
                    Integer.toString((int) fc.fileSize()));
            Translator.traff += fc.fileSize();

            os = con.openOutputStream();
            byte[] buffer = new byte[128];
            int bytesread;
            do {
                bytesread = is.read(buffer, 0, buffer.length);


                if (bytesread != -1) {
                    os.write(buffer, 0, bytesread);
                }

            } while (bytesread != -1);
            os.flush();
            os.close();
            is.close();
            fc.close();

            // Opening the response stream completes the request, and a failure here is reported as
            // stage 2.
            stage = "2";
            is = con.openInputStream();

            ByteArrayOutputStream o2 = new ByteArrayOutputStream();
            int len = 0;

            while ((len = is.read()) >= 0) {
                o2.write(len);
            }
            is.close();
            if (con != null) {
                con.close();
                con = null;
            }
            stage = "3";

            data = o2.toByteArray();
            Translator.traff += data.length;

            ret = Utils.byteArrayToString(data, "UTF-8");

            print(ret);

            // As in toText(lang), status 5 means nothing was recognized and gives "".
            stage = "3";
            if (ret.indexOf("\"status\":5") != -1) {
                error = "Не удалось распознать голос";
                Translator.add(error);
                return "";
            }

            stage = "4";

            // The same utterance extraction as toText(lang); a reply missing the confidence marker
            // throws and ends up in the server-busy message.
            int start = ret.indexOf("[{\"utterance\":\"");
            int end = ret.indexOf("\",\"confidence", start + "[{\"utterance\":\"".length());
            ret = start == -1 ? "" : ret.substring(start + "[{\"utterance\":\"".length(), end);
            if (ret.equals("")) {
                error = "Не удалось распознать голос";
                Translator.add(error);
            }

        } catch (Exception e) {
            if (e.toString().indexOf("String") != -1) {
                error = "Сервер временно перегружен, попробуйте позже";
                Translator.add(error);

            } else if (e.toString().indexOf("IOException") != -1) {
                error = "Ошибка сети. Попробуйте позже";
                Translator.add(error);
            } else {
                error = "GooleSpeech:toText2():" + stage + "/" + ret + "/" + e.toString() + "/" + error;
                Translator.add(error);
            }
            // Closing the connection is best-effort here too, and any failure while closing is
            // ignored.
            try {
                if (con != null) {
                    con.close();
                }
            } catch (Exception e1) {
            }
            ret = "";
        }
        return ret;
    }
}
