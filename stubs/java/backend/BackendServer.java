/*
 * Stands in for the app's backend (which can't be had): a small working HTTP server on loopback
 * that serves the song catalogue, app status, ad settings, suggestions and media files from the
 * files in stubs/data/ (folder taken relative to the working directory, or from the system
 * property "backend.data"). Built on com.sun.net.httpserver and Gson only.
 *
 * Protocol (paths are matched by their ending, so any prefix before them works):
 *
 *   POST .../api.php, form field "data" = Base64 (MIME: line breaks allowed) of a JSON object
 *     {"salt", "sign", "method_name", "page", and optional "cat_id", "song_id", "artist_id",
 *      "album_id", "search_text", "user_id", ...}. sign must be md5(API_SECRET + salt) in
 *     lowercase hex, else the answer is {"status":"-1","message":"Unauthorised access","items":[]}.
 *     Methods:
 *       all_songs     page (from 1) of the catalogue, pageSize songs a page (default 10)
 *       cat_songs     the same, only songs whose cat_id matches
 *       artist_songs  ... artist_id,   album_songs ... album_id
 *                     (every list method also keeps only songs whose title, artist or category
 *                      contains "search_text", when given; a page past the end has no items)
 *       single_song   song_id: counts one view and answers that song (no items when unknown)
 *       app_status    {"status","message","update_required","version","update_url"} from the
 *                     settings: "1" normal, "-2" maintenance, "-1" unauthorised; an update is
 *                     required when update_required is true and version differs from the app's
 *       other         {"status":"0","message":"Unknown method"}
 *     Song answers: {"status":"1","message":"","items":[{"id","title","artist","url","image",
 *     "views","downloads","rating","category","description"}]}, all values strings; url and image
 *     are absolute URLs on this server's /media/, built from the request's Host header.
 *
 *   GET .../ad_settings.php?package_name=P  {"success":true,"data":<the entry for P in
 *     ad_settings.json>}, or {"success":false} for an unknown package. "{base}" inside the entry's
 *     strings becomes this server's base URL (e.g. popup images on /media/).
 *
 *   POST .../suggestion.php, form package_name, title, message, image (Base64 JPEG or "")
 *     stores the suggestion and answers {"success":true,"message":"Thank you, your suggestion
 *     was received"}; blank title or message: {"success":false,"message":"Title and message are
 *     required"}.
 *
 *   GET /media/NAME  a file of stubs/data/media/ (audio/mpeg, image/png, image/jpeg), single byte
 *     ranges honoured (206), 404 when missing.
 *
 * Use: BackendServer s = BackendServer.start(0); AppState.apiUrl = s.apiUrl(); ... s.stop();
 * or run main(port) to serve until killed.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public final class BackendServer {
    public static final String API_SECRET = "YOUR_API_SECRET";

    /** A received suggestion; imageOk is true when the image decoded to a JPEG. */
    public record Suggestion(String packageName, String title, String message, int imageBytes, boolean imageOk) {}

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final Path dataDir;
    private final List<JsonObject> songs = new ArrayList<>();
    private final Map<String, AtomicInteger> views = new ConcurrentHashMap<>();
    private final List<Suggestion> suggestions = new CopyOnWriteArrayList<>();
    private JsonObject adSettings;
    private volatile int pageSize = 10;
    private volatile String status = "1", statusMessage = "", version = "1";
    private volatile String updateUrl = "market://details?id=com.evdevex.xity_90";
    private volatile boolean updateRequired;

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    private BackendServer(int port) throws IOException {
        dataDir = Paths.get(System.getProperty("backend.data", "stubs/data"));
        JsonObject catalogue = json(Files.readString(dataDir.resolve("catalogue.json")));
        for (JsonElement e : catalogue.getAsJsonArray("songs")) {
            JsonObject song = e.getAsJsonObject();
            songs.add(song);
            views.put(str(song, "id"), new AtomicInteger(song.get("views").getAsInt()));
        }
        setAdSettings(Files.readString(dataDir.resolve("ad_settings.json")));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }
    public String apiUrl() { return baseUrl() + "/api.php"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** app_status: "1" normal, "-2" maintenance, "-1" unauthorised, with the message shown. */
    public void setStatus(String status, String message) { this.status = status; this.statusMessage = message; }
    /** app_status's update check: the app updates when required and version != its versionCode. */
    public void setUpdate(boolean required, String version, String url) {
        this.updateRequired = required; this.version = version; this.updateUrl = url;
    }
    public void setPageSize(int size) { pageSize = Math.max(1, size); }
    /** Replaces the ad settings: a JSON object of package name → ad settings data. */
    public synchronized void setAdSettings(String json) { adSettings = json(json); }
    /** Changes the ad settings (package name → data) in place. */
    public synchronized void editAdSettings(Consumer<JsonObject> edit) { edit.accept(adSettings); }
    public List<Suggestion> suggestions() { return List.copyOf(suggestions); }
    /** The song's view count now, or -1 for an unknown id. */
    public int viewCount(String songId) {
        AtomicInteger n = views.get(songId);
        return n == null ? -1 : n.get();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                media(ex, path.substring("/media/".length()));
            } else if (path.endsWith("api.php") && isPost(ex)) {
                send(ex, 200, api(ex, form(ex).get("data")));
            } else if (path.endsWith("ad_settings.php")) {
                send(ex, 200, adSettings(ex, query(ex).get("package_name")));
            } else if (path.endsWith("suggestion.php") && isPost(ex)) {
                send(ex, 200, suggestion(form(ex)));
            } else {
                send(ex, 404, message("status", "0", "Not found: " + ex.getRequestMethod() + " " + path));
            }
        } catch (RuntimeException e) {
            send(ex, 400, message("status", "0", "Bad request: " + e));
        } finally {
            ex.close();
        }
    }

    private JsonObject api(HttpExchange ex, String data) {
        if (data == null) throw new IllegalArgumentException("no data field");
        JsonObject req = json(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8));
        String salt = str(req, "salt");
        if (salt.isEmpty() || !md5(API_SECRET + salt).equals(str(req, "sign"))) {
            return songsAnswer("-1", "Unauthorised access", List.of(), null);
        }
        String method = str(req, "method_name"), base = base(ex);
        switch (method) {
            case "all_songs": return page(req, null, base);
            case "cat_songs": return page(req, "cat_id", base);
            case "artist_songs": return page(req, "artist_id", base);
            case "album_songs": return page(req, "album_id", base);
            case "single_song": {
                String id = str(req, "song_id");
                List<JsonObject> found = new ArrayList<>();
                songs.stream().filter(s -> str(s, "id").equals(id)).findFirst().ifPresent(s -> {
                    views.get(id).incrementAndGet();
                    found.add(s);
                });
                return songsAnswer("1", "", found, base);
            }
            case "app_status": {
                JsonObject o = message("status", status, statusMessage);
                o.addProperty("update_required", updateRequired);
                o.addProperty("version", version);
                o.addProperty("update_url", updateUrl);
                return o;
            }
            default: return message("status", "0", "Unknown method");
        }
    }

    /** One page of the songs whose key field equals the request's (all when key is null). */
    private JsonObject page(JsonObject req, String key, String base) {
        String wanted = key == null ? null : str(req, key);
        String search = str(req, "search_text").toLowerCase(Locale.ROOT);
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject s : songs) {
            String text = (str(s, "title") + "\n" + str(s, "artist") + "\n" + str(s, "category")).toLowerCase(Locale.ROOT);
            if ((wanted == null || str(s, key).equals(wanted)) && text.contains(search)) matching.add(s);
        }
        String p = str(req, "page");
        int size = pageSize, from = (Math.max(1, p.isEmpty() ? 1 : Integer.parseInt(p)) - 1) * size;
        return songsAnswer("1", "", matching.subList(Math.min(from, matching.size()), Math.min(from + size, matching.size())), base);
    }

    private JsonObject songsAnswer(String status, String msg, List<JsonObject> list, String base) {
        JsonObject answer = message("status", status, msg);
        JsonArray items = new JsonArray();
        for (JsonObject s : list) {
            JsonObject o = new JsonObject();
            String id = str(s, "id");
            o.addProperty("id", id);
            o.addProperty("title", str(s, "title"));
            o.addProperty("artist", str(s, "artist"));
            o.addProperty("url", base + "/media/" + str(s, "audio"));
            o.addProperty("image", base + "/media/" + str(s, "image"));
            o.addProperty("views", String.valueOf(views.get(id).get()));
            o.addProperty("downloads", str(s, "downloads"));
            o.addProperty("rating", str(s, "rating"));
            o.addProperty("category", str(s, "category"));
            o.addProperty("description", str(s, "description"));
            items.add(o);
        }
        answer.add("items", items);
        return answer;
    }

    private synchronized JsonObject adSettings(HttpExchange ex, String packageName) {
        JsonElement data = packageName == null ? null : adSettings.get(packageName);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", data != null && data.isJsonObject());
        if (data != null && data.isJsonObject()) {
            answer.add("data", json(data.toString().replace("{base}", base(ex))));
        }
        return answer;
    }

    private JsonObject suggestion(Map<String, String> form) {
        String title = form.getOrDefault("title", "").trim(), msg = form.getOrDefault("message", "").trim();
        if (title.isEmpty() || msg.isEmpty()) return message("success", false, "Title and message are required");
        byte[] image = new byte[0];
        try {
            image = Base64.getMimeDecoder().decode(form.getOrDefault("image", ""));
        } catch (IllegalArgumentException e) {
            // Not Base64: stored as no image.
        }
        boolean jpeg = image.length > 2 && image[0] == (byte) 0xFF && image[1] == (byte) 0xD8;
        suggestions.add(new Suggestion(form.get("package_name"), title, msg, image.length, jpeg));
        return message("success", true, "Thank you, your suggestion was received");
    }

    private void media(HttpExchange ex, String name) throws IOException {
        Path file = dataDir.resolve("media").resolve(name).normalize();
        if (name.contains("/") || name.contains("\\") || !Files.isRegularFile(file)) {
            send(ex, 404, message("status", "0", "No such media file: " + name));
            return;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        ex.getResponseHeaders().set("Content-Type", lower.endsWith(".mp3") ? "audio/mpeg"
                : lower.endsWith(".png") ? "image/png" : lower.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        byte[] bytes = Files.readAllBytes(file);
        int from = 0, to = bytes.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] r = range.substring(6).split("-", -1);
            from = Integer.parseInt(r[0]);
            to = r[1].isEmpty() ? to : Math.min(to, Integer.parseInt(r[1]));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : to - from + 1);
        if (!head) try (OutputStream out = ex.getResponseBody()) { out.write(bytes, from, to - from + 1); }
    }

    // ---- small helpers ----

    private static boolean isPost(HttpExchange ex) { return "POST".equals(ex.getRequestMethod()); }

    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isBlank() ? "127.0.0.1:" + port() : host);
    }

    /** Parses a JSON object (Gson 2.8.5 API, the one Retrofit's converter brings). */
    private static JsonObject json(String text) {
        JsonObject o = new Gson().fromJson(text, JsonObject.class);
        if (o == null) throw new IllegalArgumentException("empty JSON");
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** {flag: value, "message": message}; value is a status string or a success boolean. */
    private static JsonObject message(String flag, Object value, String message) {
        JsonObject o = new JsonObject();
        if (value instanceof Boolean) o.addProperty(flag, (Boolean) value);
        else o.addProperty(flag, value.toString());
        o.addProperty("message", message);
        return o;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(HttpExchange ex) { return parse(ex.getRequestURI().getRawQuery()); }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null) return fields;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in serving " + server.apiUrl() + " (data: " + server.dataDir.toAbsolutePath() + ")");
        Thread.currentThread().join();
    }
}
