package com.hello;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;


import javax.microedition.lcdui.Form;

import org.microemu.app.Headless;

/**
 * The phone for tests: MicroEmulator starts HelloWorld headless, as org.microemu.app.Headless does,
 * and an in-test HTTP server, its proxy, answers the MIDlet's requests.
 */
public final class Phone {

    interface Answer {
        byte[] answer(HttpExchange exchange, Map<String, String> query, byte[] body) throws Exception;
    }

    /** Answers by host and path; no answer, or null and no status sent: 404 */
    static final Map<String, Answer> answers = new ConcurrentHashMap<>();
    /** Requests seen: host, path and query */
    static final List<String> requests = new CopyOnWriteArrayList<>();
    /** The phone's file system root */
    static final File root = new File(System.getProperty("user.home"), ".microemulator/filesystem");

    private static HttpServer server;

    public static synchronized HelloWorld start() throws Exception {
        if (server == null) {
            delete(new File(System.getProperty("user.home")));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", Phone::handle);
            server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
            launch();
        }
        return HelloWorld.hw;
    }

    /** Starts the MIDlet, as MicroEmulator does, and waits for its main menu */
    static void launch() {
        HelloWorld old = HelloWorld.hw;
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--propertiesjad", System.getProperty("jad"),
                "--impl", "org.microemu.cldc.file.FileSystem", "com.hello.HelloWorld"});
        waitFor(() -> HelloWorld.hw != old && HelloWorld.hw.display.getCurrent() == HelloWorld.hw.menu);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.getHost() + uri.getPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] reply = null;
        try {
            Answer answer = answers.get(uri.getHost() + uri.getPath());
            reply = answer == null ? null : answer.answer(exchange, form(uri.getRawQuery()), body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (exchange.getResponseCode() == -1) {
            exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null || reply.length == 0 ? -1 : reply.length);
        }
        if (reply != null) {
            exchange.getResponseBody().write(reply);
        }
        exchange.close();
    }

    /** URL-encoded fields */
    static Map<String, String> form(String raw) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return fields;
    }

    static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A file on the phone, under its c/ root */
    static File file(String path) {
        return new File(root, "c/" + path);
    }

    /** Puts a file on the phone; each test uses folders of its own, which the browser has not listed before */
    static void put(String path, byte[] data) throws IOException {
        file(path).getParentFile().mkdirs();
        Files.write(file(path).toPath(), data);
    }

    /** A file that the MIDlet saves, once it is there */
    static String read(String path) throws IOException {
        waitFor(() -> file(path).length() > 0);
        return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
    }

    /** Google's speech recognition: the fixture hello.amr in English is "hello world", nothing else is heard */
    static byte[] answerSpeech() throws IOException {
        byte[] speech = fixture("hello.amr");
        answers.put("www.google.com/speech-api/v1/recognize", (ex, q, body) -> utf8(Arrays.equals(body, speech) && q.get("lang").equals("en")
                ? "{\"status\":0,\"id\":\"\",\"hypotheses\":[{\"utterance\":\"hello world\",\"confidence\":0.9}]}"
                : "{\"status\":5,\"id\":\"\",\"hypotheses\":[]}"));
        return speech;
    }

    static byte[] fixture(String name) throws IOException {
        return Phone.class.getResourceAsStream("/" + name).readAllBytes();
    }

    /** Opens a folder in the browser, selects a file in it and waits for the file's form */
    static void select(String folder, String name) {
        FileBrowser fb = HelloWorld.hw.fb;
        Form old = fb.form;
        fb.currDirName = folder;
        FileBrowser.refreshBrowser(fb);
        choose(name);
        waitFor(() -> fb.form != old && HelloWorld.hw.display.getCurrent() == fb.form);
    }

    /** Selects an entry of the browser's list, as the user does */
    static void choose(String name) {
        FileBrowser fb = HelloWorld.hw.fb;
        for (int i = 0; i < fb.browser.size(); i++) {
            if (fb.browser.getString(i).equals(name)) {
                fb.browser.setSelectedIndex(i, true);
            }
        }
        fb.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, fb.browser);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
