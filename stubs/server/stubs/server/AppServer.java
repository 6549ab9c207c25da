/*
 * Stand-in for the app's own server, which can't be had: the REST API the app reaches at
 * https://api.app.example (Retrofit), http://api.service.example (RequestManager) and
 * http://api.socialapp.example (search), and the media hosts (api.chatapp.example,
 * api.appserver.example, media-host.example), and the Facebook account photos the app loads from
 * graph.facebook.com/{id}/picture. Plain Java, all state in memory (Backend).
 *
 * It listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https). The https key is
 * stubs/server/server.p12, a self-signed certificate for every host name in stubs/hosts; clients
 * trust it through -Djavax.net.ssl.trustStore=stubs/server/truststore.p12. Password of both stores:
 * wizzstub. Host names reach it through -Djdk.net.hosts.file=stubs/hosts.
 *
 * Start from the project directory (it runs until stopped):
 *   mvn -q test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.mainClass=stubs.server.AppServer -Dexec.classpathScope=test
 * Tests start it in-process with AppServer.start() and clear its state with AppServer.reset().
 *
 * System properties: chat.register.cmd / chat.deluser.cmd (see Backend), server.http.port,
 * server.https.port, server.keystore.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AppServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final char[] PASSWORD = "wizzstub".toCharArray();

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;
    private static Backend backend = new Backend();
    /** Each request received since the last reset, as "METHOD /path". */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    private AppServer() {
    }

    /** Starts both listeners; does nothing when they already run in this JVM. */
    public static synchronized void start() {
        if (http != null) return;
        System.setProperty("java.awt.headless", "true");
        try {
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "app-server");
                t.setDaemon(true);
                return t;
            });
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("server.keystore", "stubs/server/server.p12"))) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("server.http.port", 80)), 50);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("server.https.port", 443)), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", AppServer::handle);
                s.setExecutor(pool);
                s.start();
            }
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("app server stand-in could not start (port 80/443 taken?)", e);
        }
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        https = null;
        pool = null;
    }

    /** Forgets every user and everything they did. */
    public static synchronized void reset() {
        backend = new Backend();
        received.clear();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(AppServer::stop));
        System.out.println("[app-server] listening on 127.0.0.1:" + http.getAddress().getPort()
                + " (http) and :" + https.getAddress().getPort() + " (https)");
        Thread.currentThread().join();
    }

    /** A parsed request: query, form, JSON and multipart fields all land in params. */
    static final class Req {
        final String method, path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        String token;

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }
    }

    record Part(String filename, String type, byte[] data) {
    }

    /** A reply: JSON unless bytes are given. */
    record Reply(int status, Object json, byte[] bytes, String type) {
        Reply(int status, Object json) {
            this(status, json, null, null);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath();
        received.add(ex.getRequestMethod() + " " + path);
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Req r = new Req(ex.getRequestMethod(), path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
            form(ex.getRequestURI().getRawQuery(), r);
            String rawType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), type = rawType.toLowerCase();
            if (type.startsWith("multipart/")) {
                multipart(body, rawType.replaceAll(".*(?i:boundary)=\"?([^\";]+).*", "$1"), r);
            } else if (type.contains("json") || (body.length > 0 && body[0] == '{')) {
                flatten(new JsonParser().parse(new String(body, StandardCharsets.UTF_8)), r.params);
            } else if (body.length > 0) {
                form(new String(body, StandardCharsets.UTF_8), r);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            r.token = auth != null && auth.startsWith("Token ") ? auth.substring(6).trim() : r.params.get("token");
            if (r.path.startsWith("/media/")) {
                reply = media(r.path.substring(7));
            } else if (String.valueOf(ex.getRequestHeaders().getFirst("Host")).startsWith("graph.facebook.com")) {
                // The Facebook account's photo (https://graph.facebook.com/{id}/picture), drawn here.
                reply = new Reply(200, null, picture(r.path, 200, "jpeg"), "image/jpeg");
            } else {
                synchronized (AppServer.class) {
                    reply = backend.handle(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, Backend.err(500, String.valueOf(e)));
        }
        byte[] out = reply.bytes() != null ? reply.bytes() : GSON.toJson(reply.json()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.bytes() != null ? reply.type() : "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status(), out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
        System.out.println("[app-server] " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " -> " + reply.status());
    }

    static void form(String text, Req r) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) r.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Top-level JSON members become params: primitives as text, objects and arrays as JSON. */
    static void flatten(JsonElement json, Map<String, String> params) {
        if (!json.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
            if (!e.getValue().isJsonNull()) params.put(e.getKey(),
                    e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        for (int at = indexOf(body, delim, 0), next; at >= 0; at = next) {
            int start = at + delim.length + 2;
            next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) return;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name"), file = attr(head, "filename");
            Matcher type = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
            String ctype = type.find() ? type.group(1) : null;
            if (file != null || (ctype != null && !ctype.startsWith("text/"))) {
                r.files.put(name, new Part(file, ctype, data));
            } else {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    /**
     * Files stored by the Backend (chat media, uploaded photos), else pictures drawn here: profile
     * pictures (profile/*.jpg) and notification icons (icons/*.png), each a figure in a colour
     * taken from its name.
     */
    private static Reply media(String path) throws IOException {
        byte[] data;
        synchronized (AppServer.class) {
            data = backend.media.get(path);
        }
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        if (data == null && ((path.startsWith("profile/") && ext.equals("jpg")) || (path.startsWith("icons/") && ext.equals("png")))) {
            data = picture(path, ext.equals("jpg") ? 480 : 96, ext.equals("jpg") ? "jpeg" : "png");
        }
        if (data == null) return new Reply(404, Backend.err(404, "no such file"));
        String type = switch (ext) {
            case "jpg", "jpeg" -> "image/jpeg";
            case "png" -> "image/png";
            case "3gp" -> "audio/3gpp";
            default -> "application/octet-stream";
        };
        return new Reply(200, null, data, type);
    }

    /**
     * The Facebook photo it draws is always a 200-pixel JPEG whose colour comes from the request
     * path, and any width, height or type in the query is ignored, whereas Facebook's Graph API
     * picture endpoint returns the account's real photo sized by those parameters.
     */
    static byte[] picture(String name, int size, String format) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        float hue = (name.hashCode() & 0xffff) / 65536f;
        g.setColor(Color.getHSBColor(hue, 0.45f, 0.75f));
        g.fillRect(0, 0, size, size);
        g.setColor(Color.getHSBColor(hue, 0.25f, 0.95f));
        g.fillOval(size * 3 / 10, size / 6, size * 2 / 5, size * 2 / 5);
        g.fillOval(size / 6, size * 3 / 5, size * 2 / 3, size * 3 / 5);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
