/*
 * Stand-in server: answers on 127.0.0.1 for every internet service that the MIDlet calls, in the
 * wire format its parsers read, handing the real work to Debian packages. MicroEmulator's JVM is
 * pointed at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so requests arrive with
 * absolute URIs and the host tells the service. For running the program only: tests use their own.
 *
 *   java stubs/server/StandInServer.java <port> <the built .jad>
 *
 * Needs: apertium apertium-eng-spa espeak-ng ffmpeg pocketsphinx pocketsphinx-en-us poppler-utils
 * catdoc unrtf tesseract-ocr (tesseract-ocr-<lang> for more OCR languages).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    /** Google's language codes -> apertium's; a pair is served when `apertium -l` lists it */
    static final Map<String, String> APERTIUM = Map.of("en", "eng", "es", "spa");
    /** ABBYY's language names (res/ocrlang.txt) -> tesseract's */
    static final Map<String, String> TESSERACT = Map.ofEntries(Map.entry("English", "eng"), Map.entry("Russian", "rus"),
            Map.entry("German", "deu"), Map.entry("French", "fra"), Map.entry("Spanish", "spa"), Map.entry("Italian", "ita"),
            Map.entry("PortugueseStandard", "por"), Map.entry("Ukrainian", "ukr"), Map.entry("Polish", "pol"),
            Map.entry("Czech", "ces"), Map.entry("Dutch", "nld"), Map.entry("Swedish", "swe"), Map.entry("Finnish", "fin"),
            Map.entry("Danish", "dan"), Map.entry("NorwegianBokmal", "nor"), Map.entry("Turkish", "tur"),
            Map.entry("Greek", "ell"), Map.entry("ChinesePRC", "chi_sim"), Map.entry("Japanese", "jpn"), Map.entry("Korean", "kor"));

    static File jad;
    static String pairs;
    static final Map<String, String> shortLinks = new ConcurrentHashMap<>();
    static final Map<String, String[]> tasks = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        jad = new File(args[1]);
        pairs = new String(run(null, "apertium", "-l"), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", StandInServer::handle);
        server.start();
        System.out.println("Stand-in server on 127.0.0.1:" + args[0]);
    }

    static void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestURI().getHost());
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
        try {
            if (path.equals("/translate_a/t")) {
                Map<String, String> form = query(new String(body, StandardCharsets.ISO_8859_1));
                String text = form.get("text");
                String translation = translate(form.get("sl"), form.get("tl"), text);
                send(ex, 200, "[[[" + json(translation) + "," + json(text) + ",\"\",\"\"]],," + json(form.get("sl")) + "]");
            } else if (path.equals("/translate_a/ex")) {
                send(ex, 200, "[[" + json("<b>" + q.get("q") + "</b>") + "," + json(q.get("utrans")) + ",\"\",\"\",1]]");
            } else if (path.equals("/translate_tts")) {
                send(ex, 200, q.get("q").isEmpty() ? new byte[0] : speak(q.get("q"), q.get("tl")));
            } else if (path.equals("/speech-api/v1/recognize")) {
                String heard = recognize(body, q.get("lang"));
                send(ex, 200, heard.isEmpty() ? "{\"status\":5,\"id\":\"\",\"hypotheses\":[]}"
                        : "{\"status\":0,\"id\":\"\",\"hypotheses\":[{\"utterance\":" + json(heard) + ",\"confidence\":0.9}]}");
            } else if (path.equals("/translate_f")) {
                Map<String, Object> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                String[] file = (String[]) parts.get("file");
                String text = documentText(file[1], (byte[]) parts.get("file.bytes"));
                String translation = translate(String.valueOf(parts.get("sl")), String.valueOf(parts.get("tl")), text);
                send(ex, 200, "<html><head><title>Google Translate</title></head><body><title>" + file[0]
                        + "</title><pre>" + translation + "</pre></body></html>");
            } else if (host.equals("clck.ru")) {
                if (path.equals("/--")) {
                    String id = shortLinks.computeIfAbsent(q.get("url"), url -> Integer.toString(shortLinks.size() + 1, 36));
                    send(ex, 200, "http://clck.ru/" + id);
                } else {
                    String id = path.substring(1);
                    String url = shortLinks.entrySet().stream().filter(e -> e.getValue().equals(id)).map(Map.Entry::getKey).findFirst().orElse(null);
                    if (url == null) {
                        send(ex, 404, "");
                    } else {
                        ex.getResponseHeaders().set("Location", url);
                        send(ex, 302, "");
                    }
                }
            } else if (host.equals("cloud.ocrsdk.com")) {
                ocr(ex, path, q, body);
            } else if (path.equals("/" + jad.getName())) {
                send(ex, 200, Files.readAllBytes(jad.toPath()));
            } else {
                send(ex, 404, "");
            }
        } catch (Exception e) {
            System.out.println("  " + e);
            send(ex, 400, String.valueOf(e.getMessage()));
        }
    }

    /** apertium for the pair; "auto": the installed pair that ends in tl */
    static String translate(String sl, String tl, String text) throws Exception {
        String to = APERTIUM.get(tl);
        String from = sl.equals("auto") ? APERTIUM.keySet().stream().map(APERTIUM::get)
                .filter(l -> pairs.contains(l + "-" + to)).findFirst().orElse(null) : APERTIUM.get(sl);
        if (from == null || to == null || !pairs.contains(from + "-" + to)) {
            throw new Exception("No translation " + sl + "-" + tl);
        }
        return new String(run(text.getBytes(StandardCharsets.UTF_8), "apertium", "-u", from + "-" + to), StandardCharsets.UTF_8).trim();
    }

    static byte[] speak(String text, String lang) throws Exception {
        File wav = File.createTempFile("tts", ".wav");
        File mp3 = File.createTempFile("tts", ".mp3");
        run(null, "espeak-ng", "-v", lang, "-w", wav.getPath(), text);
        run(null, "ffmpeg", "-loglevel", "error", "-y", "-i", wav.getPath(), mp3.getPath());
        return Files.readAllBytes(mp3.toPath());
    }

    /** Speech to text: pocketsphinx has an en-us model only */
    static String recognize(byte[] amr, String lang) throws Exception {
        if (!lang.startsWith("en")) {
            return "";
        }
        File in = File.createTempFile("speech", ".amr");
        File wav = File.createTempFile("speech", ".wav");
        Files.write(in.toPath(), amr);
        run(null, "ffmpeg", "-loglevel", "quiet", "-y", "-i", in.getPath(), "-ar", "16000", "-ac", "1", wav.getPath());
        return new String(run(null, "pocketsphinx_continuous", "-infile", wav.getPath(), "-logfn", "/dev/null"), StandardCharsets.UTF_8).trim();
    }

    static String documentText(String type, byte[] content) throws Exception {
        File in = File.createTempFile("doc", ".bin");
        Files.write(in.toPath(), content);
        String[] command = type.equals("application/pdf") ? new String[] {"pdftotext", in.getPath(), "-"}
                : type.equals("application/msword") ? new String[] {"catdoc", "-d", "utf-8", in.getPath()}
                : type.equals("application/vnd.ms-excel") ? new String[] {"xls2csv", "-d", "utf-8", in.getPath()}
                : type.equals("application/vnd.ms-powerpoint") ? new String[] {"catppt", "-d", "utf-8", in.getPath()}
                : type.equals("application/rtf") ? new String[] {"unrtf", "--text", "--quiet", in.getPath()}
                : null;
        String text = new String(command == null ? content : run(null, command), StandardCharsets.UTF_8);
        if (type.equals("application/rtf")) {
            text = text.replaceFirst("(?s)^.*?-{5,}\n", "");
        }
        if (text.isBlank()) {
            throw new Exception("No text in the document");
        }
        return text.trim();
    }

    /** ABBYY Cloud OCR SDK: processTextField, getTaskStatus and the result, read by tesseract */
    static void ocr(HttpExchange ex, String path, Map<String, String> q, byte[] body) throws Exception {
        if (path.equals("/result")) {
            send(ex, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><document><field><value>"
                    + tasks.get(q.get("taskId"))[1].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    + "</value></field></document>");
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String[] user = auth == null ? new String[0]
                : new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        if (user.length < 2 || user[0].isEmpty() || user[1].isEmpty()) {
            send(ex, 401, "<error><message>Unauthorized</message></error>");
            return;
        }
        String id;
        if (path.equals("/processTextField")) {
            id = Integer.toString(tasks.size() + 1);
            String[] task = {"InProgress", ""};
            tasks.put(id, task);
            File image = File.createTempFile("ocr", ".img");
            Files.write(image.toPath(), body);
            new Thread(() -> {
                try {
                    task[1] = new String(run(null, "tesseract", image.getPath(), "stdout", "-l",
                            TESSERACT.getOrDefault(q.get("language"), "eng")), StandardCharsets.UTF_8).trim();
                    task[0] = "Completed";
                } catch (Exception e) {
                    task[0] = "ProcessingFailed";
                }
            }).start();
        } else {
            id = q.get("taskId");
        }
        String[] task = tasks.get(id);
        send(ex, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><task id=\"" + id + "\" status=\"" + task[0]
                + "\"" + (task[0].equals("Completed") ? " resultUrl=\"http://cloud.ocrsdk.com/result?taskId=" + id + "\"" : "")
                + " /></response>");
    }

    static byte[] run(byte[] input, String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (OutputStream os = p.getOutputStream()) {
            if (input != null) {
                os.write(input);
            }
        }
        byte[] out = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new Exception(command[0] + " failed");
        }
        return out;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Form fields as strings; the file as "file" -> {name, type} and "file.bytes" */
    static Map<String, Object> multipart(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, Object> parts = new HashMap<>();
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split == -1) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            String name = head.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                parts.put(name, new String[] {head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"),
                        head.replaceAll("(?s).*Content-Type: ([^\r\n]*).*", "$1")});
                parts.put(name + ".bytes", value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                parts.put(name, value);
            }
        }
        return parts;
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "") + "\"";
    }

    static void send(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }
}
