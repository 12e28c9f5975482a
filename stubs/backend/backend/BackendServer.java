/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server (JDK com.sun.net.httpserver + Gson)
 * that tests and the start run in-process on a free port of 127.0.0.1. The app keeps its own URLs and reaches it
 * through the JVM's proxy setting (useAsHttpProxy), so every request arrives with an absolute URI and is
 * dispatched on its path: the API root path of AppApplication.API_ROOT_URL (/api/...), the Upyun form API
 * (a multipart POST /{bucket}), the WeChat token call (.../access_token), the offered version's download (the
 * build's own package file), the share-picture CDN (a placeholder picture) and, for any other GET, the uploaded
 * files served back at the image host.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class BackendServer {

    private static final Logger logger = Logger.getLogger("backend");

    /** Path of AppApplication.API_ROOT_URL: every backend endpoint is mounted under it. */
    static final String API_PATH = "/api";
    /** The app's image host (MyPersonCenterActivity prefixes uploaded paths with it); uploads are served there. */
    static final String IMAGE_HOST = "http://img.example";
    /** Album thumbnails are the original URL plus exactly 9 characters (the client strips them back). */
    static final String THUMB = "!thumb100";
    /** Service pictures go out as the original plus exactly 8 characters (the detail screen strips them back). */
    static final String SERVICE_THUMB = "!thumb80";
    /** The original plus this asks the image host for the picture's size as {"width","height"}. */
    static final String SIZE = "!Imgwidth";
    /** The CDN of the share picture InvitationActivity fetches; every path there answers a placeholder picture. */
    static final String CDN_HOST = "cdn.nightlife.example";

    static final Gson GSON = new Gson();

    interface Handler {
        Object handle(Req r);
    }

    /** A failure answer: code -1 with this message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    /** One request's parameters (query string, or form body), and the side channels of its answer. */
    static final class Req {
        final Map<String, List<String>> params = new HashMap<>();
        String msg = "", other;
        /** The caller, from the first oauth_token (or token) value that maps to a session. */
        Store.User user;

        /** The first present value among the names; absent, empty and the literal "null" count as missing. */
        String text(String... names) {
            for (String n : names)
                for (String v : params.getOrDefault(n, List.of()))
                    if (v != null && !v.isEmpty() && !v.equals("null")) return v;
            return null;
        }

        List<String> all(String name) {
            return params.getOrDefault(name, List.of());
        }

        long longOf(long def, String... names) {
            String v = text(names);
            if (v == null) return def;
            try {
                return (long) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail("参数错误: " + names[0]);
            }
        }

        int intOf(int def, String... names) {
            return (int) longOf(def, names);
        }

        Double doubleOf(String... names) {
            String v = text(names);
            try {
                return v == null ? null : Double.valueOf(v.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    private final Store store = new Store();
    private final Map<String, Handler> table = new Endpoints(store).table();
    private HttpServer server;
    private ExecutorService executor;

    public static BackendServer start() {
        BackendServer b = new BackendServer();
        try {
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind the backend server", e);
        }
        b.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        b.server.setExecutor(b.executor);
        b.server.createContext("/", b::serve);
        b.server.start();
        logger.info("backend serving on 127.0.0.1:" + b.port());
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Sends every plain-HTTP request of this JVM through this server. */
    public void useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.clearProperty("http.nonProxyHosts");
    }

    /** The last SMS code made for this telephone, or null. */
    public String lastSmsCode(String telephone) {
        synchronized (store) {
            return store.lastCode.get(telephone);
        }
    }

    /**
     * What Alipay's notification would tell the real backend: the payment with this description
     * ("求赏-&lt;uid&gt;-&lt;order code&gt;" for an order, "悬赏-&lt;uid&gt;-&lt;service id&gt;" for a bounty deposit) went
     * through. Nothing in the app pays, so orders stay unpaid until a test calls this.
     */
    public boolean confirmPayment(String description) {
        synchronized (store) {
            return Endpoints.confirmPayment(store, description);
        }
    }

    /** Puts this version on offer at /v1/update, in place of the seeded one. */
    public void offerVersion(int code, String name) {
        synchronized (store) {
            store.seed.version.put("version", code);
            store.seed.version.put("name", name);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath().replaceAll("/{2,}", "/");
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equals(ex.getRequestMethod()) && type != null && type.startsWith("multipart/form-data")) {
                sendJson(ex, upload(path, type, body));
            } else if (path.equals(API_PATH) || path.startsWith(API_PATH + "/")) {
                Req r = new Req();
                parse(uri.getRawQuery(), r.params);
                if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                    parse(new String(body, StandardCharsets.UTF_8), r.params);
                sendJson(ex, api(path.substring(API_PATH.length()), r));
            } else if (path.endsWith("/access_token")) {
                Req r = new Req();
                parse(uri.getRawQuery(), r.params);
                sendJson(ex, wxToken(r));
            } else if (CDN_HOST.equals(uri.getHost())) {
                send(ex, "image/jpeg", placeholderPicture());
            } else if (path.equals(URI.create(String.valueOf(store.seed.version.get("url"))).getPath())) {
                send(ex, "application/vnd.android.package-archive", buildPackage());
            } else {
                file(ex, path);
            }
        } catch (RuntimeException e) {
            logger.severe("backend failed on " + ex.getRequestURI() + ": " + e);
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> api(String path, Req r) {
        // The 32 SV3 paths declared without a leading "/" may arrive joined naively (/v3accountOption/...).
        String key = path.replaceFirst("^/(v\\d)(?=[^/])", "/$1/").toLowerCase(Locale.ROOT);
        Handler h = table.get(key);
        Map<String, Object> env = new LinkedHashMap<>();
        Object result;
        synchronized (store) {
            try {
                if (h == null) {
                    logger.warning("no endpoint for " + path);
                    throw new Fail("接口不存在: " + path);
                }
                Endpoints.touch(store, r);
                result = h.handle(r);
                if (result == null) throw new Fail("没有数据");
                env.put("code", 200);
                env.put("msg", r.msg);
            } catch (Fail f) {
                result = null;
                env.put("code", -1);
                env.put("msg", f.getMessage());
            }
        }
        if (r.other != null) env.put("other", r.other);
        env.put("result", result);
        return env;
    }

    /** Upyun form API: stores the file under the policy's save-key (or a fresh key) and answers its path. */
    private Map<String, Object> upload(String path, String type, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> partTypes = new HashMap<>();
        multipart(type, body, parts, partTypes);
        String bucket = path.replaceAll("^/|/$", "");
        String saveKey = null;
        byte[] policy = parts.get("policy");
        if (policy != null) {
            // The signature (md5 of policy and the bucket's form secret) is not checked: the secrets live in
            // the app's UrlManager and the stand-in has no use for them.
            String text = new String(policy, StandardCharsets.UTF_8).trim();
            try {
                text = new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException notBase64) {
                // taken as plain JSON
            }
            try {
                JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                if (json.has("save-key")) saveKey = json.get("save-key").getAsString();
            } catch (RuntimeException notJson) {
                logger.warning("upload policy unreadable: " + text);
            }
        }
        byte[] file = parts.get("file");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (file == null && parts.get("url") != null) {
            file = parts.get("url");
            partTypes.put("file", "text/plain");
        }
        if (file == null) {
            answer.put("code", 400);
            answer.put("message", "file is missing");
            return answer;
        }
        String ext = ".jpg";
        if (saveKey != null && saveKey.matches(".*\\.\\w+$")) ext = saveKey.substring(saveKey.lastIndexOf('.'));
        synchronized (store) {
            // A template key ({year}, {filemd5}...) or one already used (one policy for several files) gets a fresh key.
            if (saveKey == null || saveKey.contains("{") || store.uploads.containsKey(normalise(saveKey)))
                saveKey = "/" + bucket + "/" + Endpoints.token() + ext;
            saveKey = normalise(saveKey);
            Store.Upload u = new Store.Upload();
            u.bytes = file;
            u.contentType = partTypes.getOrDefault("file", "application/octet-stream");
            store.uploads.put(saveKey, u);
        }
        logger.info("stored upload " + saveKey + " (" + file.length + " bytes)");
        answer.put("code", 200);
        answer.put("message", "ok");
        answer.put("url", saveKey);
        answer.put("time", System.currentTimeMillis() / 1000);
        return answer;
    }

    /** WeChat OAuth: the code becomes an openid (one per code, kept for WxBind) and a fresh access token. */
    private Map<String, Object> wxToken(Req r) {
        Map<String, Object> answer = new LinkedHashMap<>();
        String code = r.text("code");
        if (code == null) {
            answer.put("errcode", 40029);
            answer.put("errmsg", "invalid code");
            return answer;
        }
        synchronized (store) {
            answer.put("access_token", Endpoints.token());
            answer.put("expires_in", 7200);
            answer.put("refresh_token", Endpoints.token());
            answer.put("openid", Endpoints.openidFor(store, code));
            answer.put("scope", "snsapi_userinfo");
        }
        return answer;
    }

    /** Serves an upload; a path with a thumbnail suffix serves the original, one with SIZE its size. */
    private void file(HttpExchange ex, String path) throws IOException {
        String key = normalise(URLDecoder.decode(path, StandardCharsets.UTF_8));
        Store.Upload u;
        synchronized (store) {
            u = store.uploads.get(key);
            for (String suffix : new String[]{THUMB, SERVICE_THUMB, SIZE})
                if (u == null && key.endsWith(suffix)) u = store.uploads.get(key.substring(0, key.length() - suffix.length()));
        }
        java.awt.image.BufferedImage image = u != null && key.endsWith(SIZE) ? javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(u.bytes)) : null;
        if (image != null) {
            sendJson(ex, Map.of("width", image.getWidth(), "height", image.getHeight()));
            return;
        }
        if (u == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        send(ex, contentType(key, u.contentType), u.bytes);
    }

    /** A plain placeholder picture: 120 x 120, one colour, JPEG. */
    private static byte[] placeholderPicture() throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.util.Arrays.fill(((java.awt.image.DataBufferInt) image.getRaster().getDataBuffer()).getData(), 0x6a1b9a);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * The build's own package file (aapt's resources.ap_: this app's compiled manifest and resources), found in the
     * build directory through the Robolectric configuration that names it.
     */
    private static byte[] buildPackage() throws IOException {
        java.util.Properties config = new java.util.Properties();
        try (InputStream in = BackendServer.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(config.getProperty("android_resource_apk")));
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String contentType(String key, String sent) {
        String k = key.toLowerCase(Locale.ROOT);
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".3gp")) return "audio/3gpp";
        return sent;
    }

    static String normalise(String key) {
        return ("/" + key).replaceAll("/{2,}", "/");
    }

    private static void sendJson(HttpExchange ex, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void parse(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    /** Splits a multipart/form-data body into its named parts. */
    private static void multipart(String type, byte[] body, Map<String, byte[]> parts, Map<String, String> types) {
        String boundary = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            String name = null, ctype = null;
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)\\bname=\"([^\"]*)\"").matcher(line);
                    if (m.find()) name = m.group(1);
                } else if (lower.startsWith("content-type:")) {
                    ctype = line.substring(13).trim();
                }
            }
            if (name != null) {
                parts.put(name, data);
                if (ctype != null) types.put(name, ctype);
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
