/*
 * Translates text by posting it as a form to a translation endpoint, then turns the nested-array
 * reply into plain text, optionally followed by numbered dictionary entries. All state is static
 * and shared. The reply charset is held in encoding; it is loaded from the "charset" record or
 * found by detect()'s probe request, then stored. parsePos and ended form one cursor that
 * parseanswer, readQuoted, nextItem and markEnd move together. get() is a GET helper that follows
 * redirects and retries with an explicit port 80. usage() builds its query from the from2/to2
 * values left by the last translate or translate2 call, so one of those must run first.
 */
package translate;

import com.gui.Utils;
import com.hello.HelloWorld;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Form;

public class Translator {
    
/**
 * The empty string means no charset has been chosen yet; translate and translate2 fill it in on
 * their first call.
 */
public static String encoding = "";
/**
 * Holds the latest result: "" while a request runs, the parsed text on success, and the input
 * sentence after any exception.
 */
public static String answer;
/**
 * True while encodeSequence holds sharedBuf; a call that finds it taken allocates its own 100-char
 * buffer instead.
 */
private static boolean bufInUse = false;

/**
 * Scratch buffer for encodeSequence; its length of 100 sets the flush threshold there.
 */
private static char sharedBuf[] = new char[100];
/**
 * Running character count: sentence length before each request, plus answer length after a
 * successful parse, plus detect's probe phrase.
 */
public static int chars = 0;

/**
 * Set by markEnd when the cursor reaches ",,"; parseanswer clears it at the start and stops its
 * scans once it is set.
 */
private static boolean ended;
/**
 * Rows of exactly four strings built by usage(); cleared at the start of every usage() call.
 */
public static Vector ext = new Vector();
/**
 * Collects every message passed to add(), each followed by the separator line; it is only ever
 * appended to.
 */
public static Vector ext2 = new Vector();
/**
 * Source language of the latest translate/translate2 call, which usage() puts in its query.
 */
public static String from2;


/**
 * Maps a nibble 0..15 to its uppercase hex digit, e.g. 10 -> 'A'.
 */
private static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

/**
 * Indexed by character code up to 'f'; holds the digit value or -1 for characters that are not hex
 * digits.
 */
private static byte hexValues[] = new byte['f' + 1];

/**
 * Shared read position in the reply text; each parsing helper starts at it and leaves it advanced.
 */
private static int parsePos;

/**
 * One flag per ASCII code 0..127; it is true for every character except those in safeChars.
 */
private static boolean needsEscape[] = new boolean[128];

/**
 * Space counts as safe here only because encodeSequence writes it as '+' instead of escaping it.
 */
private static String safeChars="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"+
                                               "0123456789"+
                                               "-_.!~*'() ";

static {
    // Mark everything as needing escape first, then clear the safe characters, so any ASCII
    // character not listed gets %XX.
    for (int i = 0; i < needsEscape.length; i++)
        needsEscape[i] = true;

    for (int i = 0; i < safeChars.length(); i++) {
        needsEscape[safeChars.charAt(i)] = false;
    }

    // -1 marks every slot first, so only the three digit ranges below end up with real values.
    for (int i = 0; i < hexValues.length;)
        hexValues[i++] = (byte) (-1);

    for (int i = '0'; i <= '9'; i++)
        hexValues[i] = (byte) (i - '0');

    // Uppercase letters map to 10..15, e.g. 'C' -> 'C' + 10 - 'A' = 12.
    for (int i = 'A'; i <= 'F'; i++)
        hexValues[i] = (byte) (i + 10 - 'A');

    // Lowercase letters give the same values, e.g. 'c' -> 12.
    for (int i = 'a'; i <= 'f'; i++)
        hexValues[i] = (byte) (i + 10 - 'a');
}

   /**
    * Prints the message through the cp1251 conversion, then appends it to both the on-screen log
    * form and ext2 with a separator line.
    */
   public static void add(String add){
        System.out.println(Utils.convUnicodeToCp1251(add));
        log.append(add+"\n*********\n");
        ext2.addElement(add+"\n*********\n");
       
    }

    /**
     * Screen titled "Console" that add() appends to.
     */
    public static Form log = new Form("Console");
/**
 * Sets ended only when the characters at parsePos and parsePos+1 are both ','; e.g. in "a,,b" with
 * parsePos at 1. It never resets the flag and never moves the cursor.
 */
private static void markEnd(String checked) {
    if ((parsePos < checked.length()) && (checked.charAt(parsePos) == ',') && (parsePos + 1 < checked.length())
            && (checked.charAt((parsePos + 1)) == ',')) {
        ended = true;
    }
}

/**
 * Removes every lowercase 'n'; stepping i back after a deletion makes the next character, now at
 * the same index, get checked too, so "nnx" becomes "x".
 */
public static String chinese(String s) {
    StringBuffer buff = new StringBuffer(s);
    for (int i = 0; i < buff.length(); i++) {
        if (buff.charAt(i) == 'n') {
            buff.deleteCharAt(i--);
        }
    }
    return buff.toString();
}

/**
 * resp and resp2 hold the status code and message of the latest POST made by translate, translate2
 * or detect.
 */
public static int resp=0;
public static String resp2="";

// Percent-encodes s as UTF-8, spaces become '+'
public static String encodeSequence(String s) {
    int n = s.length();
    int l = 0;
    for (int i = 0; i < n;) {
        char ch = s.charAt(i++);
        if (ch >= '\000' && ch <= '\177')
            if (needsEscape[ch])
                l += 3;
            else
                l += 1;
        else if (ch >= '\u0800')
            l += 9;
        else
            l += 6;
    }

    StringBuffer sb = new StringBuffer(l);
    int pos = 0;

    char charBuff[] = null;
    int k;
    // Claims the shared buffer under its own lock; a second caller that finds it in use gets a
    // private array, so the two outputs never share storage.
    synchronized (sharedBuf) 
    {
        charBuff = (bufInUse) ? new char[100] : sharedBuf;
        bufInUse = true;
        k = 0;
    }
    for (; k < n; k++) {
        char ch = s.charAt(k);
        if (ch >= '\000' && ch <= '\177') {
            if (needsEscape[ch]) {
                charBuff[pos++] = '%';
                charBuff[pos++] = hexDigits[ch >> 4];
                charBuff[pos++] = hexDigits[ch & 15];
            } else
                charBuff[pos++] = (ch != ' ') ? ch : '+';
        } else if (ch >= '\u0800') {
            charBuff[pos++] = '%';
            // Three-byte form: lead byte 0xE0 | top 4 bits, then two 0x80 | 6-bit bytes. For
            // example, U+20AC gives 0xE2, 0x82, 0xAC, written as "%E2%82%AC".
            charBuff[pos++] = hexDigits[(0xe0 | ch >> 12 & 0xf) >> 4];
            charBuff[pos++] = hexDigits[(0xe0 | ch >> 12 & 0xf) & 0xf];
            charBuff[pos++] = '%';
            charBuff[pos++] = hexDigits[(0x80 | ch >> 6 & 0x3f) >> 4];
            charBuff[pos++] = hexDigits[(0x80 | ch >> 6 & 0x3f) & 0xf];
            charBuff[pos++] = '%';
            charBuff[pos++] = hexDigits[(0x80 | ch & 0x3f) >> 4];
            charBuff[pos++] = hexDigits[(0x80 | ch & 0x3f) & 0xf];

        } else {
            // Two-byte form: 0xC0 | upper 5 bits, then 0x80 | lower 6 bits. For example, U+043F
            // gives 0xD0, 0xBF, written as "%D0%BF".
            charBuff[pos++] = '%';
            charBuff[pos++] = hexDigits[(0xc0 | ch >> 6 & 0x1f) >> 4];
            charBuff[pos++] = hexDigits[(0xc0 | ch >> 6 & 0x1f) & 0xf];
            charBuff[pos++] = '%';
            charBuff[pos++] = hexDigits[(0x80 | ch & 0x3f) >> 4];
            charBuff[pos++] = hexDigits[(0x80 | ch & 0x3f) & 0xf];

        }
        // One character adds at most 9 chars, and pos is at most 90 before any character is added,
        // so flushing once pos passes 90 keeps writes below index 100.
        if (pos > 100 - 10) // We might have one "spare char" left
                            // always, but for our purpose
                            // this looks safe.
        {
            sb.append(charBuff, 0, pos);
            pos = 0;
        }
    }
    // Appends whatever is left after the last flush; when s is empty, pos is 0 and nothing is
    // appended.
    sb.append(charBuff, 0, pos);

    // Releases the flag only if the shared array was used; a private array is simply dropped.
    if (charBuff == sharedBuf){
        bufInUse = false;
    }

    return sb.toString();
}

  /**
   * get() writes the last step it reached here, or after a failure the error text plus the decoded
   * body if any.
   */
  public static String test="";
/**
 * Running total of response body bytes read by every request in this class.
 */
public static int traff=0;
   /**
    * First makes a throwaway GET (opened, status read, closed), then the real GET with headers
    * chosen by host. A 301 or 302 is followed by calling get again. On 200 with a non-empty body
    * it returns the bytes. Any other outcome throws into the catch, which returns null. If the
    * exception text contains "port", the catch repeats the sequence once on the same URL with
    * ":80" added.
    */
   public static byte[] get(String url, String lang)  {
       byte[] buffer = null;
       test = "try";
       try {
           HttpConnection connection=null;
           try {
                 // The first request is only opened, its status read, and then closed; if it
                 // fails, the connection is reopened and closed without reading a status.
                 connection = (HttpConnection) Connector.open(url);
                  connection.setRequestMethod(HttpConnection.GET);
                 int resp = connection.getResponseCode();
                 connection.close();                
           } catch (Exception ex) {
               try {
                  if(connection!=null) connection.close();
                    connection = (HttpConnection) Connector.open(url);
                    connection.setRequestMethod(HttpConnection.GET);

                    connection.close();
               }catch(Exception er){}
                
            }
          connection = (HttpConnection) Connector.open(url);
            test = "http open";
            connection.setRequestMethod(HttpConnection.GET);
            test = "set GET";                    
			// Headers depend on substrings of the URL. One host gets only Accept-Language, another
			// gets fixed User-Agent, language and no-cache headers, and all others get the
			// platform property as User-Agent plus the caller's lang.
			if(url.indexOf("worldweatheronline.com")!=-1){
                    test = "set UA";
                    connection.setRequestProperty("Accept-Language", lang );
            test = "set Locale";
            }else if(url.indexOf("www.emsc-csem.org")!=-1){
                    connection.setRequestProperty("User-Agent","Opera/9.80 (Windows NT 6.1; U; en) Presto/2.8.131 Version/11.10");
                    connection.setRequestProperty("Accept-Language",  "en");
                    connection.setRequestProperty("Cache-Control",  "no-cache");
            }
            else{
                    connection.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
                    test = "set UA";
			        connection.setRequestProperty("Accept-Language", lang );
            test = "set Locale";
            }
            int k = connection.getResponseCode();
            test = "get response";
            System.out.println("__url "+url);
            System.out.println("__resp code "+k);

            if (k == HttpConnection.HTTP_MOVED_TEMP||k == HttpConnection.HTTP_MOVED_PERM) {
                test = "302";
                String red = connection.getHeaderField("Location");

                if(red.startsWith("/")){
                    red = url.substring(0, url.indexOf('/', url.indexOf("//") + 2)) + red;
                }
                connection.close();
                System.out.println(red);
                return get(red, lang);
            }

            // The body of a non-200 reply is still read into buffer and counted in traff, so the
            // catch below can add it to test before returning null.
            if ( k!= HttpConnection.HTTP_OK ) {
				       test = "fucking truble";
							InputStream is2 = connection.openInputStream();
							ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
                            int rea;
                            while ((rea = is2.read()) >= 0) bos2.write(rea);
                            bos2.flush();
                            buffer=bos2.toByteArray();
							is2.close();
							traff +=buffer.length;
							connection.close();
              throw new Exception("Invalid response code " + k + " from url " + url);
            }
				test = "200";
                InputStream is = connection.openInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int read;                                                  
                while ((read = is.read()) >= 0) bos.write(read);
                bos.flush();
				test = "readed done";
                buffer=bos.toByteArray();
               
				is.close();
				traff +=buffer.length;
				connection.close();

                // An empty 200 body is treated as a failure, so callers receive null instead of a
                // zero-length array.
                if(buffer.length==0){
                       throw new Exception( "file not loaded");
                }
				test = "done. all fine";
           return buffer;
        }catch(Exception err){
			test = "try";
            if(err.toString().indexOf("port")!=-1){
               
                try {
            // retry with the port 80 written out explicitly
            String host=url.substring(url.indexOf("http://")+"http://".length(),url.indexOf("/",url.indexOf("http://")+"http://".length()+1));
            url="http://"+host+":"+80+url.substring("http://".length()+host.length(), url.length());
            System.out.println(url);
    // Repeats the same throwaway-then-real request sequence as above, with the rewritten URL.
    HttpConnection connection=null;
    try {
                 connection = (HttpConnection) Connector.open(url);
                  connection.setRequestMethod(HttpConnection.GET);
                 int resp = connection.getResponseCode();
                 connection.close();                
           } catch (Exception ex) {
               try {
                  if(connection!=null) connection.close();
                    connection = (HttpConnection) Connector.open(url);
                    connection.setRequestMethod(HttpConnection.GET);

                    connection.close();
               }catch(Exception er){}
                
            }

                    connection = (HttpConnection) Connector.open(url);
            test = "http open";
            connection.setRequestMethod(HttpConnection.GET);
            test = "set GET";
            if(url.indexOf("worldweatheronline.com")!=-1){
                    test = "set UA";
                    connection.setRequestProperty("Accept-Language", lang );
            test = "set Locale";
            }else if(url.indexOf("www.emsc-csem.org")!=-1){
                    connection.setRequestProperty("User-Agent","Opera/9.80 (Windows NT 6.1; U; en) Presto/2.8.131 Version/11.10");
                    connection.setRequestProperty("Accept-Language",  "en");
                    connection.setRequestProperty("Cache-Control",  "no-cache");
            }
            else{
                    connection.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
                    test = "set UA";
			        connection.setRequestProperty("Accept-Language", lang );
            test = "set Locale";
            }
            int k = connection.getResponseCode();
            test = "get response";
            System.out.println("__url "+url);
            System.out.println("__resp code "+k);
           
            if (k == HttpConnection.HTTP_MOVED_TEMP||k == HttpConnection.HTTP_MOVED_PERM) {
                test = "302";
                String red = connection.getHeaderField("Location");

                if(red.startsWith("/")){
                    red = url.substring(0, url.indexOf('/', url.indexOf("//") + 2)) + red;
                }
                connection.close();
                System.out.println(red);
                return get(red, lang);

            }

            if ( k!= HttpConnection.HTTP_OK ) {
test = "fucking truble";
InputStream is2 = connection.openInputStream();
ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
int rea;
while ((rea = is2.read()) >= 0) bos2.write(rea);
bos2.flush();
buffer=bos2.toByteArray();
is2.close();
traff +=buffer.length;
connection.close();
              throw new Exception("Invalid response code " + k + " from url " + url);
            }
            test = "200";
                InputStream is = connection.openInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int read;
                while ((read = is.read()) >= 0) bos.write(read);
                bos.flush();
				test = "readed done";
                buffer=bos.toByteArray();

				is.close();
				traff +=buffer.length;
				connection.close();

                if(buffer.length==0){
                       throw new Exception( "file not loaded");
                }
				test = "done. all fine";
           return buffer;
}catch (Exception e2) {
				System.out.println("__get file "+e2.toString());
				test = "__get file "+e2.toString() + " ";
				try{
				test = "__get file "+e2.toString()+ " "+Utils.byteArrayToString(buffer,"UTF-8");
				   return null;
				}
				catch(Exception e3){ return null;}
		}
            
            }
			// Failures without "port" in their text end here: the error, plus the body if one was
			// read, goes into test and null is returned.
			System.out.println("__get file "+err.toString());
			test = "__get file "+err.toString() + " ";
			try{
			test = "__get file "+err.toString()+ " "+Utils.byteArrayToString(buffer,"UTF-8");
            }catch(Exception e){  }
            return null;
        }
    }
/**
 * Reads from parsePos up to the next unescaped '"', decoding \t \n \r \b \\ and \". Any other
 * escaped character is kept without its backslash, so "\/" gives "/". A backslash at the very end
 * is kept as is. parsePos is left on the closing quote, not past it.
 */
private static String readQuoted(String json) {
        StringBuffer ret = new StringBuffer();

        while ((parsePos < json.length()) && (json.charAt(parsePos) != '\"')) {
            char ch = json.charAt(parsePos);
            if (ch == '\\') {
                parsePos++;
                if (parsePos < json.length()) {
                    ch = json.charAt(parsePos);
                    switch (ch) {
                    case 't':
                        ret.append("\t");
                        break;
                    case 'n':
                        ret.append("\n");
                        break;
                    case 'r':
                        ret.append("\r");
                        break;
                    case 'b':
                        ret.append("\b");
                        break;
                    case '\\':
                        ret.append("\\");
                        break;
                    case '\"':
                        ret.append("\"");
                        break;
                    default:
                        ret.append(ch);
                        break;
                    }
                } else {
                    ret.append(ch);
                };
                parsePos++;
            } else {
                ret.append(ch);
                parsePos++;
            }
        }
        return ret.toString();
    }


// Advances to the next "],[\"" item; false once "]]" or the end is reached
private static boolean nextItem(String json) {
        // Each step advances first, so a call that starts on a closing quote moves off it before
        // testing for ']'.
        while (parsePos < json.length()) {
            parsePos++;
            if ((parsePos < json.length()) && (json.charAt(parsePos) == ']')) {
                if ((parsePos + 1 < json.length()) && (json.charAt((parsePos + 1)) == ']')) {
                    break;
                }
                // The chained pre-increments move parsePos even when only part of "],[\"" matches;
                // scanning then continues from the character that failed to match.
                if ((++parsePos < json.length()) && (json.charAt(parsePos) == ',')
                        && (++parsePos < json.length()) && (json.charAt(parsePos) == '[')
                        && (++parsePos < json.length()) && (json.charAt(parsePos) == '\"')) {
                    parsePos++; // skip quote
                    return true;
                }
            }
        }
        return false;
    }

/**
 * Reads the first array: the first string of each item is joined with single spaces. It then moves
 * to the next top-level comma and walks brackets, where strings at depth 2 become "\nheading:\n"
 * and strings at depth 3 become numbered lines. For example, ,[["noun",["hi","hello"]]] adds
 * "\nnoun:\n1. hi\n2. hello\n". Scanning stops at ",," or the end of the text.
 */
public static String parseanswer(String json) {
parsePos = 0;
int ind = 0;
ended = false;

    StringBuffer ret = new StringBuffer();

        // Has no bounds check, so input without a '"' throws StringIndexOutOfBoundsException;
        // translate and translate2 catch it and fall back to the sentence.
        while (json.charAt(parsePos) != '\"') {
            parsePos++;
        }

        parsePos++; // skip quote

ret.append(readQuoted(json));

        while (nextItem(json)) {
            ret.append(' ');
            ret.append(readQuoted(json));
        }
        markEnd(json) ;

        // Moves to the next comma after the first array unless ",," is already at the cursor;
        // parsePos++ then steps past it, so level counting starts fresh at 0.
        while (!ended && (json.charAt(++parsePos) != ',')) {
            markEnd(json);
        }

        parsePos++;
int level = 0;
     markEnd(json);

     while (parsePos < json.length() && !ended) {
        char ch = json.charAt(parsePos);

        switch (ch) {
        case '\"':
            // Strings at other depths are skipped one character at a time; their contents still
            // move level if they contain brackets.
            if (level == 2) {
                parsePos++;
                ret.append("\n").append(readQuoted(json)).append(":\n");
                // The numbering restarts at 1 under each new heading.
                ind = 0;
            } else if (level == 3) {
                parsePos++;
                ret.append(++ind).append(". ").append(readQuoted(json)).append("\n");
            }
            break;
        case '[':
            level += 1;
            break;
        case ']':
            level -= 1;
            break;
        }
        parsePos++;
        markEnd(json);
    }

    return ret.toString();
}
/**
 * Replaces Latin 'i' and 'I' with the Cyrillic letters і and І; translate and translate2 apply it
 * to Ukrainian source text before encoding.
 */
public static String parseukr(String s){
	StringBuffer buff = new StringBuffer(s);
	for(int i=0;i<buff.length();i++){
		if(buff.charAt(i)=='i'){
			buff.setCharAt(i,'і');
		}
			if(buff.charAt(i)=='I'){
			buff.setCharAt(i,'І');
		}
	}
	return buff.toString();
}


	
/**
 * sentence2 and to2 keep the normalized sentence and target language of the latest
 * translate/translate2 call.
 */
public static String sentence2;
public static String to2;

/**
 * Posts the sentence and accepts the reply only if it contains the first '.'-separated piece of
 * the sentence. If not, it detects the charset once more and decodes again; if the piece is still
 * missing, answer stays "" and the method returns. Each step is logged through add(), and any
 * exception sets answer to the sentence.
 */
public static void translate(String sentence, String from, String to) {

        // The charset is resolved once per run: from the stored "charset" record if present, else
        // by detect(), whose result is saved for later runs.
        if (encoding.equals("")) {
            if (HelloWorld.hw.gv.availableRecordS("charset")) {
                encoding = HelloWorld.hw.gv.getRecordS("charset");
            } else {
                encoding = detect();
                HelloWorld.hw.gv.setRecordS("charset", encoding);
            }
        }
sentence = sentence.trim();
// Repeats until no double space is left, so "a    b" becomes "a b" after several passes.
while(sentence.indexOf("  ")!=-1){
sentence = Utils.replace(sentence,"  "," ");
}
add(from+" "+to+" "+sentence);
sentence2=sentence;
from2=from;
to2=to;
            try  {
                        chars += sentence.length();
                        answer = "";
                        String q = null;
                        if (from.equals("uk"))
                        { q = encodeSequence(parseukr(sentence)); }
                        else q = encodeSequence(sentence);

                        String url = "http://translate.google.ru/translate_a/t";
                        HttpConnection conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
                        String bbuf = null;
                        conn.setRequestMethod(HttpConnection.POST);
                        conn.setRequestProperty("Host", "translate.google.com");
                        conn.setRequestProperty("User-Agent", "Opera/9.64");
                        conn.setRequestProperty("Referer", "translate.google.com");
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        conn.setRequestProperty("Accept", "*/*");
                        conn.setRequestProperty("Proxy-Connection", "close");
                        conn.setRequestProperty("Connection", "Keep-Alive");
                        conn.setRequestProperty("Accept-Charset", "utf-8");

                        add(url+" POST");

                        OutputStream dos = conn.openOutputStream();
                        // Only the text is percent-encoded; from and to are inserted into the form
                        // body as given.
                        bbuf = "sl=" + from + "&tl=" + to + "&ie=UTF-8&client=t&text=" + q;
                        dos.write(bbuf.getBytes());
                        add(bbuf);
                        dos.close();

                        // Reading the status code completes the POST; any status other than 200
                        // throws and ends in the catch below.
                        resp = conn.getResponseCode();
                        resp2 = conn.getResponseMessage();

                        System.out.println(resp + " " + resp2);
                        add(resp + " " + resp2);
                        if (resp != HttpConnection.HTTP_OK) {
                            conn.close();
                            throw new Exception("Invalid ResponseCode " + resp + " " + resp2);
                        }
                        InputStream is = conn.openInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        int read;
                        while ((read = is.read()) >= 0) {
                            bos.write(read);
                        }
                        bos.flush();
                        is.close();
                        conn.close();
                        traff += bos.size();

                        // The first decode uses the cached charset. The marker test below decides
                        // whether that charset, and then a newly detected one, produced readable
                        // text.
                        answer = Utils.byteArrayToString(bos.toByteArray(), encoding);
                        if (answer.indexOf(Utils.splitString(sentence, ".")[0]) == -1) {
                            encoding = detect();
                            answer = Utils.byteArrayToString(bos.toByteArray(), encoding);
                        }
                        if (answer.indexOf(Utils.splitString(sentence, ".")[0]) == -1) {
                            answer = "";
                            return;
                        } else {
add(answer);
                            answer = parseanswer(answer);
                            // For zh-CN to ru or uk, chinese() strips every 'n' from the parsed
                            // text.
                            if (from.equals("zh-CN") && to.equals("ru")) {
                                answer = chinese(answer);
                            }
                            if (from.equals("zh-CN") && to.equals("uk")) {
                                answer = chinese(answer);
                            }
                            chars += answer.length();

                        }

            }catch (Exception err){  answer=sentence;   System.out.println(err.toString());    }
// Logs the final answer in quotes, including the fallback sentence or "".
add("*** '"+answer+"'");
  }

/**
 * Clears ext and fetches usage examples for a1/a2 with the languages from the last translate call.
 * The reply text is then reshaped: <b>…</b> becomes «…», and &quot;, backslashes and '[' are
 * removed. It is split on ",1]" and each piece is split on "\",". Only pieces with exactly four
 * fields are kept, each stripped of quotes, newlines and one leading comma.
 */
public static void usage(String a1,String a2){
ext.removeAllElements();
String url ="http://translate.google.com/translate_a/ex?sl="+from2+"&tl="+to2+"&q="+encodeSequence(a1)+"&utrans="+encodeSequence(a2);
 add(url);
byte [] b = get( url  ,from2);
add(Utils.byteArrayToString(b,"UTF-8"));
// Each '[' is first given a newline in front and then removed, so the newline marks where the
// bracket was; the field cleanup below deletes those newlines again.
String response = Utils.replace(Utils.replace(Utils.replace(Utils.replace(Utils.replace(Utils.replace(Utils.byteArrayToString(b, "UTF-8"), "<b>", "«"), "</b>", "»"), "[", "\n["), "&quot;", ""), "\\", ""), "[", "");
String[] items = Utils.splitString(response, ",1]");
for(int i=0;i<items.length;i++){
    items[i]= Utils.replace(items[i], "]", "");
    String[] fields = Utils.splitString(items[i], "\",");
        // Pieces that do not split into exactly four fields are dropped without notice.
        if(fields.length==4){
            for(int j=0;j<fields.length;j++){
                fields[j]= Utils.replace(fields[j], "\"", "");
                fields[j]= Utils.replace(fields[j], "\n", "");
                if(!fields[j].equals("")&&fields[j].startsWith(",")){
                     fields[j]= fields[j].substring(1,fields[j].length());
                }
            }
            ext.addElement(fields);
        }
}
}

/**
 * Same request and charset check as translate, but with no add() logging and no early return. It
 * also strips dictionary output, keeping only the joined translation.
 */
public static void translate2(String sentence, String from, String to) {

        if (encoding.equals("")) {
            if (HelloWorld.hw.gv.availableRecordS("charset")) {
                encoding = HelloWorld.hw.gv.getRecordS("charset");
            } else {
                encoding = detect();
                HelloWorld.hw.gv.setRecordS("charset", encoding);
            }
        }
sentence = sentence.trim();
while(sentence.indexOf("  ")!=-1){
sentence = Utils.replace(sentence,"  "," ");
}
sentence2=sentence;
from2=from;
to2=to;
            try  {
                        chars += sentence.length();
                        answer = "";
                        String q = null;
                        if (from.equals("uk"))
                        { q = encodeSequence(parseukr(sentence)); }
                        else q = encodeSequence(sentence);

                        String url = "http://translate.google.ru/translate_a/t";
                        HttpConnection conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
                        String bbuf = null;
                        conn.setRequestMethod(HttpConnection.POST);
                        conn.setRequestProperty("Host", "translate.google.com");
                        conn.setRequestProperty("User-Agent", "Opera/9.64");
                        conn.setRequestProperty("Referer", "translate.google.com");
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        conn.setRequestProperty("Accept", "*/*");
                        conn.setRequestProperty("Proxy-Connection", "close");
                        conn.setRequestProperty("Connection", "Keep-Alive");
                        conn.setRequestProperty("Accept-Charset", "utf-8");


                        OutputStream dos = conn.openOutputStream();
                        bbuf = "sl=" + from + "&tl=" + to + "&ie=UTF-8&client=t&text=" + q;
                        dos.write(bbuf.getBytes());
                        dos.close();

                        resp = conn.getResponseCode();
                        resp2 = conn.getResponseMessage();

                        if (resp != HttpConnection.HTTP_OK) {
                            conn.close();
                            throw new Exception("Invalid ResponseCode " + resp + " " + resp2);
                        }
                        InputStream is = conn.openInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        int read;
                        while ((read = is.read()) >= 0) {
                            bos.write(read);
                        }
                        bos.flush();
                        is.close();
                        conn.close();
                        traff += bos.size();

                        answer = Utils.byteArrayToString(bos.toByteArray(), encoding);
                        if (answer.indexOf(Utils.splitString(sentence, ".")[0]) == -1) {
                            encoding = detect();
                            answer = Utils.byteArrayToString(bos.toByteArray(), encoding);
                        }
                        if (answer.indexOf(Utils.splitString(sentence, ".")[0]) == -1) {
                            answer = "";
                        } else {

                            answer = parseanswer(answer);
                            if (from.equals("zh-CN") && to.equals("ru")) {
                                answer = chinese(answer);
                            }
                            if (from.equals("zh-CN") && to.equals("uk")) {
                                answer = chinese(answer);
                            }
                            chars += answer.length();
try{
                // When a numbered list follows, the text is cut before ":\n1." and then before its
                // last newline, removing the heading word. For example, "hi\nnoun:\n1. hi" becomes
                // "hi\nnoun" and then "hi".
                if (answer.indexOf(":\n1.") != -1) {
                answer = answer.trim();
                
                    int l = answer.indexOf(":\n1.");
                    if(l!=-1)answer=answer.substring(0, l);
                    answer = answer.trim();
           
                    l = answer.lastIndexOf('\n');
                    if(l!=-1)answer=answer.substring(0, l);
                    answer = answer.trim();
        
           }
}catch(Exception err0){
System.out.println("**** "+err0.toString());
}

                        }

            }catch (Exception err){  answer=sentence;   System.out.println("#### "+err.toString());    }

}

/**
 * Probes the reply charset by sending a fixed Cyrillic phrase for ru to en translation and passing
 * the raw reply with that phrase to Utils.detectEncoding. An empty result or any exception yields
 * "UTF-8". It also clears answer and adds to chars and traff.
 */
public static String detect(){
try  {
String sentence= "привет моя любимая";
             chars += sentence.length();
            answer = "";
            String q = encodeSequence(sentence);

      String url = "http://translate.google.ru/translate_a/t";
			HttpConnection conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
			String bbuf = null;
			conn.setRequestMethod(HttpConnection.POST);
			conn.setRequestProperty("Host", "translate.google.com");
			conn.setRequestProperty("User-Agent", "Opera/9.64");
			conn.setRequestProperty("Referer", "translate.google.com");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Proxy-Connection", "close");
			conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Accept-Charset", "utf-8");


			OutputStream dos = conn.openOutputStream();
			bbuf = "sl="+"ru" + "&tl=" + "en" + "&ie=UTF-8&client=t&text=" + q;
			dos.write(bbuf.getBytes());
			dos.close();

			resp = conn.getResponseCode();
			resp2 = conn.getResponseMessage();

			  if (resp != HttpConnection.HTTP_OK) {
				conn.close();
				throw new Exception("Invalid ResponseCode "+resp+" "+resp2);
			  }
                InputStream is = conn.openInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int read; 
                while ((read = is.read()) >= 0) {
                    bos.write(read);
                    }
                bos.flush();
                is.close();
                conn.close();                
				traff +=bos.size();

	String encode=Utils.detectEncoding(bos.toByteArray(),sentence);
// A non-empty result is logged through add() before it is returned; the caller stores it as the
// "charset" record.
if(encode.equals("")) return "UTF-8";
else{
add(encode);
return encode;
}
  }catch (Exception err){  System.out.println("#### "+err.toString()); return "UTF-8";   }
  }
}
