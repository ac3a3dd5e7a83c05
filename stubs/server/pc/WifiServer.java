/*
 * Stand-in for the PC-side program the app talks to through the router: it answers the commands
 * posted to /wifi.php and serves the speed-test file (any other path) at a set size and rate.
 * For tests and for getting started; it never shuts this machine down, it only prints when it would.
 *
 * Run: java stubs/server/pc/WifiServer.java PORT [--size BYTES] [--rate BYTES_PER_SECOND] [--refuse-auth]
 */
package pc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class WifiServer {
    private static final String TAG = "WifiServer";
    private static final long DEFAULT_SIZE = 2 * 1024 * 1024;
    private static final int DEFAULT_RATE = 512 * 1024;
    private static final int CHUNK = 8 * 1024;
    private static final String OK = "\"ok\"";
    private static final String FAIL = "\"fail\"";
    private static final String STR = "\"((?:[^\"\\\\]|\\\\.)*+)\"";   // a JSON string, quotes outside the group
    private static final Pattern sPair = Pattern.compile("\\s*" + STR + "\\s*:\\s*(?:" + STR + "|([-+.\\w]+))\\s*");
    private static final Pattern sRange = Pattern.compile("bytes=(\\d{1,18})-");
    private static final byte[] sPattern = new byte[CHUNK + 256];   // the byte at file offset k is k & 0xff
    private static final ThreadFactory sDaemons = r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    };

    static {
        for (int i = 0; i < sPattern.length; i++) {
            sPattern[i] = (byte) i;
        }
    }

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(sDaemons);
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(sDaemons);
    private final long mSize;
    private final int mRate;                                    // bytes per second, <= 0 = unthrottled
    private final boolean mRefuseAuth;
    private final AtomicLong mFlowUsed = new AtomicLong();      // test-file bytes sent
    private final AtomicLong mShutdownAt = new AtomicLong(-1);  // epoch seconds, -1 = none
    private volatile long mAuthorizedAt;                        // epoch ms of the last authorize, 0 = never
    private volatile long mTestScore;                           // KB/s of the last download served to the end

    private WifiServer(int port, long size, int rate, boolean refuseAuth) throws IOException {
        mSize = size;
        mRate = rate;
        mRefuseAuth = refuseAuth;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/wifi.php", this::handleCmd);
        mServer.createContext("/", this::handleFile);
        mServer.setExecutor(mExecutor);
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port) and returns it running. */
    public static WifiServer start(int port, long size, int rate, boolean refuseAuth) throws IOException {
        WifiServer server = new WifiServer(port, size, rate, refuseAuth);
        server.mServer.start();
        server.mTimer.scheduleAtFixedRate(server::checkShutdown, 1, 1, TimeUnit.SECONDS);
        return server;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mTimer.shutdownNow();
        mExecutor.shutdownNow();
    }

    // /wifi.php: form field cmd (POST body, else query) -> URL-decode -> unescape -> flat JSON
    private void handleCmd(HttpExchange ex) throws IOException {
        String result;
        try {
            String cmd = formField(new String(ex.getRequestBody().readAllBytes(), UTF_8), "cmd");
            cmd = cmd != null ? cmd : formField(ex.getRequestURI().getRawQuery(), "cmd");
            result = cmd == null ? FAIL : answer(parseFlat(unescape(cmd)));
        } catch (RuntimeException e) {
            result = FAIL;   // unparseable input, or a shutdown time that is not a number
        }
        byte[] reply = ("{\"result\":" + result + "}").getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    // The JSON text of the result of one command
    private String answer(Map<String, String> c) {
        long now = System.currentTimeMillis();
        String type = String.valueOf(c.get("type"));
        return switch (String.valueOf(c.get("cmd"))) {
            case "authorize" -> {
                mAuthorizedAt = mRefuseAuth ? mAuthorizedAt : now;
                yield mRefuseAuth ? FAIL : OK;
            }
            case "login", "logout" -> OK;
            case "querytime" -> type.equals("nowtime") ? String.valueOf(now / 1000)
                    : type.equals("shutdowntime") ? String.valueOf(mShutdownAt.get()) : FAIL;
            case "shutdown" -> {
                long time = Long.parseLong(String.valueOf(c.get("time")).trim());
                if (time >= now / 1000) {
                    mShutdownAt.set(time);
                }
                yield time >= now / 1000 ? OK : FAIL;
            }
            case "cancelshutdown" -> mShutdownAt.getAndSet(-1) != -1 ? OK : FAIL;
            case "connectiontime" -> String.valueOf(mAuthorizedAt == 0 ? 0 : (now - mAuthorizedAt) / 1000);
            case "flowused" -> String.valueOf(mFlowUsed.get());
            case "testscore" -> String.valueOf(mTestScore);
            default -> FAIL;
        };
    }

    // Runs each second: when the scheduled time has come, say so and clear it
    private void checkShutdown() {
        long time = mShutdownAt.get();
        if (time != -1 && System.currentTimeMillis() / 1000 >= time && mShutdownAt.compareAndSet(time, -1)) {
            System.out.println("PC would shut down now (scheduled " + time + ")");
        }
    }

    // Any other path: the speed-test file, GET only, honouring "Range: bytes=N-"
    private void handleFile(HttpExchange ex) throws IOException {
        try (ex) {
            String range = ex.getRequestHeaders().getFirst("Range");
            Matcher m = sRange.matcher(range == null ? "" : range.trim());
            boolean ranged = m.matches();
            long from = ranged ? Long.parseLong(m.group(1)) : 0;
            if (!"GET".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
            } else if (ranged && from >= mSize) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + mSize);
                ex.sendResponseHeaders(416, -1);
            } else {
                if (ranged) {
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (mSize - 1) + "/" + mSize);
                }
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(ranged ? 206 : 200, mSize == from ? -1 : mSize - from);
                sendPaced(ex.getResponseBody(), from, mSize - from);
            }
        }
    }

    // Writes length bytes in chunks, sleeping to hold mRate; stops quietly if the client leaves
    private void sendPaced(OutputStream body, long from, long length) {
        long start = System.currentTimeMillis();
        long sent = 0;
        try (OutputStream out = body) {
            while (sent < length) {
                int n = (int) Math.min(CHUNK, length - sent);
                out.write(sPattern, (int) ((from + sent) & 0xff), n);
                sent += n;
                mFlowUsed.addAndGet(n);
                long ahead = mRate <= 0 ? 0 : sent * 1000 / mRate - (System.currentTimeMillis() - start);
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
        } catch (IOException | InterruptedException e) {
            return;
        }
        mTestScore = Math.round(sent / 1024.0 / (Math.max(1, System.currentTimeMillis() - start) / 1000.0));
    }

    // The value of one field of an application/x-www-form-urlencoded string, or null
    private static String formField(String form, String name) {
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            if (URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8).equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8);
            }
        }
        return null;
    }

    // The inverse of JavaScript's escape(): %XX and %uXXXX; anything else stays as it is
    static String unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            int digits = s.charAt(i) != '%' ? 0 : s.startsWith("u", i + 1) ? 4 : 2;
            int at = digits == 4 ? i + 2 : i + 1;
            if (digits > 0 && at + digits <= s.length() && s.substring(at, at + digits).matches("[0-9A-Fa-f]+")) {
                sb.append((char) Integer.parseInt(s.substring(at, at + digits), 16));
                i = at + digits - 1;
            } else {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    // A flat JSON object of string or bare (number, true, ...) values; throws on anything else
    static Map<String, String> parseFlat(String json) {
        String inner = json.trim();
        if (!inner.startsWith("{") || !inner.endsWith("}")) {
            throw new IllegalArgumentException("not a JSON object");
        }
        inner = inner.substring(1, inner.length() - 1);
        Map<String, String> map = new HashMap<>();
        Matcher m = sPair.matcher(inner);
        int pos = 0;
        while (!inner.isBlank()) {   // one "key": value pair per round, then a comma or the end
            if (!m.region(pos, inner.length()).lookingAt()) {
                throw new IllegalArgumentException("not a flat JSON object");
            }
            map.put(unquote(m.group(1)), m.group(2) != null ? unquote(m.group(2)) : m.group(3));
            if (m.end() == inner.length()) {
                break;
            } else if (inner.charAt(m.end()) != ',') {
                throw new IllegalArgumentException("expected a comma");
            }
            pos = m.end() + 1;
        }
        return map;
    }

    // Undoes the backslash escapes of a JSON string (u and four hex digits included)
    private static String unquote(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if ("bfnrt".indexOf(c) >= 0) {
                    c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static void main(String[] args) throws IOException {
        long size = DEFAULT_SIZE;
        int rate = DEFAULT_RATE;
        boolean refuseAuth = false;
        int port = -1;
        try {
            for (int i = 0; i < args.length; i++) {
                switch (args[i]) {
                    case "--size" -> size = Long.parseLong(args[++i]);
                    case "--rate" -> rate = Integer.parseInt(args[++i]);
                    case "--refuse-auth" -> refuseAuth = true;
                    default -> port = Integer.parseInt(args[i]);
                }
            }
        } catch (RuntimeException e) {
            port = -1;
        }
        if (port < 0 || port > 65535 || size < 0) {
            System.err.println("usage: java WifiServer.java PORT [--size BYTES] [--rate BYTES_PER_SECOND] [--refuse-auth]");
            System.exit(2);
        }
        WifiServer server = start(port, size, rate, refuseAuth);
        System.out.println(TAG + ": http://127.0.0.1:" + server.getPort() + "/wifi.php, test file "
                + size + " bytes at " + rate + " B/s" + (refuseAuth ? ", refusing authorize" : ""));
    }
}
