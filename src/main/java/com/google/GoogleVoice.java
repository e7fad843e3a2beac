/*
 * Turns text into spoken audio and plays it. voice splits the text at each period and downloads
 * speech for every piece over HTTP into dt, one entry per piece. play waits until that download is
 * done, then starts the first piece on a new thread. Each later piece is started from playerUpdate
 * when the previous player ends. All of these steps share sentences, dt, currentIndex, notend and
 * player. Separate helpers keep one text or byte value per RecordStore, named either by the name
 * itself or by the decimal string of its hashCode.
 */
package com.google;

import com.gui.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import translate.Translator;

public class GoogleVoice implements Runnable, PlayerListener {

    /**
     * Pieces of the last text given to voice. Its length decides whether there is a next piece to
     * play.
     */
    private String[] sentences = null;
    /**
     * Audio bytes for each piece, at the same index as in sentences. An entry is empty when its
     * download failed.
     */
    public byte[][] dt;
    /**
     * Index of the piece playing or about to play. voice sets it to 0, and playerUpdate or the
     * error path in player2 moves it on.
     */
    private int currentIndex;
    /**
     * True from construction and during each voice call, until every piece has been fetched. play
     * waits on it, and playerUpdate ignores events while it is set.
     */
    public boolean notend = true;
    private Player player;
    private String text = "";
    /**
     * Pause in milliseconds between the end of one piece and the start of the next.
     */
    public long sleep = 1000;

    public GoogleVoice() {
        currentIndex = 0;
    }
    /**
     * Started by play. It only plays the first piece; later pieces are started from player
     * callbacks.
     */
    private Thread playThread;

    /**
     * Tells whether the store named by the decimal hashCode of record exists. Opening with create
     * set to false throws when the store is absent, and the catch turns that into false.
     */
    public boolean availableRecord(String record) {
        try {

            RecordStore rs;
            rs = RecordStore.openRecordStore("" + record.hashCode(), false);
            if (rs == null) {
                return false;
            } else {
                rs.closeRecordStore();
                return true;
            }
        } catch (Exception ex) {
            return false;
        }

    }

    /**
     * Same check as availableRecord, but record itself is the store name.
     */
    public boolean availableRecordS(String record) {
        try {

            RecordStore rs;
            rs = RecordStore.openRecordStore(record, false);
            if (rs == null) {
                return false;
            } else {
                rs.closeRecordStore();
                return true;
            }
        } catch (Exception ex) {
            return false;
        }

    }

    /**
     * Deletes the hashCode-named store. Opening with create set to true and then closing makes
     * sure the store exists and is closed, since deleteRecordStore throws for a store this MIDlet
     * still has open. Every error is swallowed.
     */
    public void deleteRecord(String name) {
        try {

            RecordStore rs;
            rs = RecordStore.openRecordStore("" + name.hashCode(), true);
            rs.closeRecordStore();
            RecordStore.deleteRecordStore("" + name.hashCode());
        } catch (Exception ex) {
        }

    }

    /**
     * Same as deleteRecord, but name itself is the store name.
     */
    public void deleteRecordS(String name) {
        try {

            RecordStore rs;
            rs = RecordStore.openRecordStore(name, true);
            rs.closeRecordStore();
            RecordStore.deleteRecordStore(name);
        } catch (Exception ex) {
        }
    }

    /**
     * Downloads Russian speech (tl=ru) for message and returns the whole response body. x marks
     * how far the call got, so the log line in the catch shows the failing stage: 1 once the URL
     * is built, 2 once the stream is open, 3 once the body is read, 4 once it is closed.
     * Translator.chars adds the characters requested and Translator.traff the bytes received.
     */
    public byte[] getMp3(String message) {
        int x = 0;
        byte[] sequence = null;
        try {

            Translator.chars += message.length();
            String tmp = "http://translate.google.com/translate_tts?q=";
            tmp += Translator.encodeSequence(message);
            tmp += "&tl=ru";
            message = tmp;
            System.out.println(message);
            x = 1;
            HttpConnection connection = (HttpConnection) Connector.open(message);
            connection.setRequestProperty("User-Agent", "Opera 9/0");
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.setRequestProperty("Host", "translate.google.com");
            connection.setRequestMethod(HttpConnection.GET);
            // Calling getResponseCode makes the connection send the request before the body is
            // read.
            System.out.println(connection.getResponseCode() + " " + connection.getResponseMessage());

            InputStream is = connection.openInputStream();
            x = 2;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] data = new byte[128];
            int read;
            // Copies at most 128 bytes per read until read returns -1. For a 300-byte body
            // arriving in full chunks, that is 128, 128 and then 44 bytes.
            do {
                if ((read = is.read(data, 0, 128)) != -1) {
                    baos.write(data, 0, read);
                }
            } while (read != -1);
            sequence = baos.toByteArray();
            Translator.traff += sequence.length;
            x = 3;


            is.close();
            connection.close();
            connection.close();
            x = 4;
        } catch (Exception ex) {
            Translator.add("getmp3 " + ex.toString() + " ||||||||||| " + x + "||||||||" + message);
            // no sound for this sentence, as for an empty one: the files saved skip it
            return new byte[0];
        }
        return sequence;
    }

    /**
     * Same download as getMp3(String), but lang goes after tl=, so "en" gives &tl=en.
     */
    public byte[] getMp3(String message, String lang) {
        int x = 0;
        byte[] sequence = null;
        try {

            Translator.chars += message.length();
            String tmp = "http://translate.google.com/translate_tts?q=";
            tmp += Translator.encodeSequence(message);
            tmp += "&tl=" + lang;
            message = tmp;
            System.out.println(message);
            x = 1;
            HttpConnection connection = (HttpConnection) Connector.open(message);
            connection.setRequestProperty("User-Agent", "Opera 9/0");
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.setRequestProperty("Host", "translate.google.com");
            connection.setRequestMethod(HttpConnection.GET);
            System.out.println(connection.getResponseCode() + " " + connection.getResponseMessage());

            InputStream is = connection.openInputStream();
            x = 2;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] data = new byte[128];
            int read;
            do {
                if ((read = is.read(data, 0, 128)) != -1) {
                    baos.write(data, 0, read);
                }
            } while (read != -1);
            sequence = baos.toByteArray();
            Translator.traff += sequence.length;
            x = 3;


            is.close();
            connection.close();
            connection.close();
            x = 4;
        } catch (Exception ex) {
            Translator.add("getmp3 " + ex.toString() + " ||||||||||| " + x + "||||||||" + message);
            // no sound for this sentence, as for an empty one: the files saved skip it
            return new byte[0];
        }
        return sequence;
    }

    /**
     * Reads record 1 of the hashCode-named store as UTF-8 text. A missing store or record ends in
     * the catch, and the empty string is returned.
     */
    public String getRecord(String record) {
        String res = "";

        try {
            byte[] recData = null;
            RecordStore rs;
            rs = RecordStore.openRecordStore("" + record.hashCode(), false);
            recData = rs.getRecord(1);
            if (rs != null) {
                rs.closeRecordStore();
            }
            res = new String(recData, "UTF-8");
        } catch (Exception ex) {
        }
        return res;
    }

    /**
     * Byte form of getRecord. It returns record 1 as stored, or null when the store or record is
     * missing.
     */
    public byte[] getRecordB(String record) {
        byte[] res = null;
        try {
            byte[] recData = null;
            RecordStore rs;
            rs = RecordStore.openRecordStore("" + record.hashCode(), false);
            recData = rs.getRecord(1);
            if (rs != null) {
                rs.closeRecordStore();
            }
            res = recData;
        } catch (Exception ex) {
        }
        return res;
    }

    /**
     * Same as getRecord, but record itself is the store name.
     */
    public String getRecordS(String record) {
        String res = "";

        try {
            byte[] recData = null;
            RecordStore rs;
            rs = RecordStore.openRecordStore(record, false);
            recData = rs.getRecord(1);
            if (rs != null) {
                rs.closeRecordStore();
            }
            res = new String(recData, "UTF-8");
        } catch (Exception ex) {
        }
        return res;
    }

    /**
     * Blocks the caller, checking once a second, until voice has cleared notend. It then starts
     * dt[currentIndex] on a new thread.
     */
    public void play() {
        while (notend) {
            try {
                Thread.sleep(1000);
            } catch (Exception ex) {
            }
        }
        playThread = new Thread(this);
        playThread.start();
    }

    /**
     * Plays one piece. Any previous player is freed first. The new one is built from the bytes,
     * realized, prefetched and given this object as listener so playerUpdate can start the next
     * piece. Its volume is set to 100, the top of the VolumeControl range.
     */
    public void player2(byte[] data, String type) {
        try {

            if (player != null) {
                player.deallocate();
                player.close();
                player = null;
                notend = false;
            }
            player = Manager.createPlayer(new ByteArrayInputStream(data), type);

            player.realize();
            player.prefetch();
            player.addPlayerListener(this);

            Control[] controls = player.getControls();
            for (int i = 0; i < controls.length; i++) {
                if (controls[i] instanceof VolumeControl) {
                    VolumeControl volume = (VolumeControl) controls[i];
                    volume.setLevel(100);
                }
            }
            player.start();

        } catch (Exception ex) {
            Translator.add("player " + ex.toString());
            // a player that failed sends no end event: go on with the next sentence
            if (currentIndex < sentences.length - 1) {
                voice(dt[++currentIndex]);
            }
        }
    }

    /**
     * Runs on the player's event thread, and only end or stop events move playback on. The
     * finished player is freed, the thread sleeps for sleep milliseconds, and the next piece
     * plays. With three pieces, the ends at index 0 and 1 start pieces 1 and 2; at index 2 the
     * test 2 < 2 fails, and playback stops.
     */
    public void playerUpdate(final Player player, final String event, final Object eventData) {
        if (notend) {
            return;
        }
        if (event.equals(PlayerListener.END_OF_MEDIA) || event.equals(PlayerListener.STOPPED) || event.equals(PlayerListener.STOPPED_AT_TIME)) {
            this.player.deallocate();
            this.player.close();
            this.player = null;
            notend = false;

            // continue with the next sentence, if there is one
            if (currentIndex < sentences.length - 1) {
                try {
                    Thread.sleep(sleep);
                } catch (Exception ex) {
                }

                currentIndex++;

                voice(dt[currentIndex]);
            }

        }
    }

    /**
     * Body of the thread started by play. It plays the piece at currentIndex, which voice leaves
     * at 0.
     */
    public void run() {
        voice(dt[currentIndex]);
    }

    /**
     * Stores value as UTF-8 in the hashCode-named store. The old store is deleted first so the new
     * one starts empty, which makes the value record ID 1, the ID getRecord reads.
     */
    public void setRecord(String name, String value) {
        deleteRecord(name);
        try {
            RecordStore rs;
            byte[] rec = value.getBytes("UTF-8");

            rs = RecordStore.openRecordStore("" + name.hashCode(), true);
            rs.addRecord(rec, 0, rec.length);

            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Byte form of setRecord. It deletes first in the same way, so the data sits at record ID 1
     * for getRecordB.
     */
    public void setRecordB(String name, byte[] rec) {
        deleteRecord(name);
        try {
            RecordStore rs;
            rs = RecordStore.openRecordStore("" + name.hashCode(), true);
            rs.addRecord(rec, 0, rec.length);
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Same as setRecord, but name itself is the store name.
     */
    public void setRecordS(String name, String value) {
        deleteRecordS(name);
        try {
            RecordStore rs;
            byte[] rec = value.getBytes("UTF-8");
            rs = RecordStore.openRecordStore(name, true);
            rs.addRecord(rec, 0, rec.length);
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Plays one piece as MP3 data.
     */
    public void voice(byte[] data) {
        player2(data, "audio/mpeg");
    }

    /**
     * Fetches audio for every piece, in order, before returning. notend is set at the start and
     * cleared only after the last download, so play and playerUpdate wait for the full set. An
     * exception from the split leaves notend set.
     */
    public void voice(String url, String text) {
        this.text = text;
        notend = true;
        sentences = null;
        try {
            sentences = Utils.splitString(this.text, ".");
            dt = new byte[sentences.length][];
            for (int i = 0; i < sentences.length; i++) {
                // Each piece is trimmed before the request. A failed download stores an empty
                // array at its index.
                dt[i] = getMp3(sentences[i].trim());
            }
            currentIndex = 0;
            notend = false;
        } catch (Exception ex) {
            Translator.add("voice " + ex.toString());
        }
    }

    /**
     * Same as the two-argument voice, but each piece is requested in language lang.
     */
    public void voice(String url, String text, String lang) {
        this.text = text;
        notend = true;
        sentences = null;
        try {
            sentences = Utils.splitString(this.text, ".");
            dt = new byte[sentences.length][];
            for (int i = 0; i < sentences.length; i++) {
                dt[i] = getMp3(sentences[i].trim(), lang);
            }
            currentIndex = 0;
            notend = false;
        } catch (Exception ex) {
            Translator.add("voice " + ex.toString());
        }
    }
}
