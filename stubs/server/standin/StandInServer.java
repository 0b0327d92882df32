package standin;

import android.content.Context;

import com.miterix.ead21.NetServer;
import com.miterix.ead21.PersDb;
import com.miterix.ead21.Pref;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers: a small working replacement, written from the app's own calls
 * (NetServer, Bead2, Playsound, CrashLog), since the real servers can't be had. An HTTPS server on
 * loopback that serves, from the files in one folder (made by data/server.sh):
 * <ul>
 * <li>/online/getcountry.php: the page whose spans name the hosts for bead, sound and crash log
 * (this server, as localhost:PORT) and say which of them it supports;</li>
 * <li>/online/getbead2.php?fn=&amp;off=...: the bead protocol Bead2 reads: a FILE header, BEAD
 * chunks from the asked offset with their CRC32, then EOF with the whole file's CRC32 (or EOS when
 * a response is full, the client then asks again from where it got to); ERROR with a code for a
 * file it doesn't hold;</li>
 * <li>/online/getsound.php?language=&amp;sound_id=: the MP3 sound/LANG/ID.mp3, 404 when none;</li>
 * <li>/online/crashlog.php: takes the POST, keeps it (crashLogs()), answers 200.</li>
 * </ul>
 * Its certificate is the key in standin.jks (password "standin") in the same folder; the JVM that
 * runs the app trusts it through javax.net.ssl.trustStore.
 */
public final class StandInServer {
    // bead headers: four little-endian ints, marker, offset, size, checksum
    static final int FILE = 0x55AA55AA, BEAD = 0xAA55AA55, EOF = 0xAAAA5555, EOS = 0xA0A05050,
            ERROR = 0xFFAAFFAA;
    /** ERROR sizes; the app shows 100 + size */
    static final int NO_SUCH_FILE = 1, BAD_OFFSET = 2;
    static final int BEADS_PER_RESPONSE = 32;

    private final File files;
    private final HttpsServer server;
    private final ExecutorService executor;
    private final List<String> crashLogs = Collections.synchronizedList(new ArrayList<>());
    private final List<String> beadRequests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> hits = Collections.synchronizedMap(new HashMap<>());
    private volatile int corruptOffset = -1;

    private StandInServer(File files) throws Exception {
        this.files = files;
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(files, "standin.jks"))) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            // its own failures are its own: not the app's crash handler's
            t.setUncaughtExceptionHandler((th, e) -> e.printStackTrace());
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/online/getcountry.php", this::country);
        server.createContext("/online/getbead2.php", this::bead);
        server.createContext("/online/getsound.php", this::sound);
        server.createContext("/online/crashlog.php", this::crashLog);
    }

    /** Starts a stand-in on a free loopback port, serving the files in filesDir. */
    public static StandInServer start(File filesDir) {
        try {
            StandInServer s = new StandInServer(filesDir);
            s.server.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server: " + e, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The host as the app stores it: no scheme. */
    public String host() {
        return "localhost:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The crash-log posts received so far (the bodies, form-decoded as a server reads them). */
    public List<String> crashLogs() {
        synchronized (crashLogs) {
            return new ArrayList<>(crashLogs);
        }
    }

    /** The bead requests received so far, each as "fn off ec". */
    public List<String> beadRequests() {
        synchronized (beadRequests) {
            return new ArrayList<>(beadRequests);
        }
    }

    /** How many requests a path (e.g. "/online/getcountry.php") has had. */
    public int requests(String path) {
        Integer n = hits.get(path);
        return n == null ? 0 : n;
    }

    /** Test switch: the next bead chunk sent from this file offset goes out damaged, once. */
    public void corruptBeadOnce(int offset) {
        corruptOffset = offset;
    }

    /**
     * Points the app at this server the way the app keeps its hosts: the Pref options 43, 30 and
     * 34 (bead, sound, crash log) in the personal database, and, when this process has already
     * loaded them into NetServer, the same switch NetServer makes from a server's info page.
     */
    public void pointAppAt(Context context) {
        PersDb.initialise(context);
        Pref.initialise();
        for (int which = NetServer.BEAD; which < NetServer.MAX_TYPES; which++)
            Pref.setUrl(which, host());
        NetServer.findBestUrls(countryPage());
    }

    // ---- the pages ----

    String countryPage() {
        String h = host();
        return "<html><body>\n"
                + "<span id='beadurl'>" + h + "</span>\n"
                + "<span id='soundurl'>" + h + "</span>\n"
                + "<span id='crashlogurl'>" + h + "</span>\n"
                + "<span id='beadsupported'>yes</span>\n"
                + "<span id='soundsupported'>" + yes(new File(files, "sound").isDirectory()) + "</span>\n"
                + "<span id='crashlogsupported'>yes</span>\n"
                + "</body></html>\n";
    }

    private static String yes(boolean b) {
        return b ? "yes" : "no";
    }

    private void country(HttpExchange ex) throws IOException {
        count(ex);
        send(ex, 200, countryPage().getBytes(StandardCharsets.US_ASCII), "text/html");
    }

    private void bead(HttpExchange ex) throws IOException {
        count(ex);
        Map<String, String> q = query(ex);
        String fn = q.getOrDefault("fn", "");
        long off = parse(q.get("off"));
        beadRequests.add(fn + " " + off + " " + q.getOrDefault("ec", "0"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        File file = new File(files, fn);
        if (fn.isEmpty() || fn.contains("/") || fn.contains("\\") || fn.startsWith(".") || !file.isFile()
                || file.length() == 0) {
            header(out, ERROR, 0, NO_SUCH_FILE, 0);
        } else {
            byte[] data = Files.readAllBytes(file.toPath());
            if (off < 0 || off > data.length) {
                header(out, ERROR, 0, BAD_OFFSET, 0);
            } else {
                header(out, FILE, 0, data.length, 0);
                int pos = (int) off;
                for (int n = 0; n < BEADS_PER_RESPONSE && pos < data.length; n++) {
                    int len = Math.min(16384, data.length - pos);
                    byte[] chunk = java.util.Arrays.copyOfRange(data, pos, pos + len);
                    int crc = crc(chunk, len);
                    if (pos == corruptOffset) {
                        corruptOffset = -1;
                        chunk[len / 2] ^= 0x5A;             // damaged on the way; checksum is the true one
                    }
                    header(out, BEAD, pos, len, crc);
                    out.write(chunk);
                    pos += len;
                }
                if (pos < data.length)
                    header(out, EOS, 0, 0, 0);
                else
                    header(out, EOF, 0, 0, crc(data, data.length));
            }
        }
        // always 200: the app reads failures from the ERROR header
        send(ex, 200, out.toByteArray(), "application/octet-stream");
    }

    private void sound(HttpExchange ex) throws IOException {
        count(ex);
        Map<String, String> q = query(ex);
        String lang = q.getOrDefault("language", "");
        long id = parse(q.get("sound_id"));
        File mp3 = new File(new File(new File(files, "sound"), lang), id + ".mp3");
        if (!lang.matches("[a-z]+") || id <= 0 || !mp3.isFile())
            send(ex, 404, "no such sound".getBytes(StandardCharsets.US_ASCII), "text/plain");
        else
            send(ex, 200, Files.readAllBytes(mp3.toPath()), "audio/mpeg");
    }

    private void crashLog(HttpExchange ex) throws IOException {
        count(ex);
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, new byte[0], "text/plain");
            return;
        }
        String body = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1),
                StandardCharsets.UTF_8);
        crashLogs.add(body);
        // platform, os, version, date, time, then info= with the trace
        String[] f = body.split("&", 6);
        String first = body.contains("info=") ? body.substring(body.indexOf("info=") + 5).split("\n", 2)[0] : "";
        System.out.println("stand-in: crash log " + (f.length > 4 ? f[3] + " " + f[4] : "") + ": " + first);
        send(ex, 200, "ok".getBytes(StandardCharsets.US_ASCII), "text/plain");
    }

    // ---- helpers ----

    private void count(HttpExchange ex) {
        hits.merge(ex.getRequestURI().getPath(), 1, Integer::sum);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return q;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static int crc(byte[] data, int len) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, len);
        return (int) crc.getValue();
    }

    private static void header(ByteArrayOutputStream out, int marker, int offset, int size, int checksum) {
        ByteBuffer b = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(marker).putInt(offset).putInt(size).putInt(checksum);
        out.write(b.array(), 0, 16);
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
