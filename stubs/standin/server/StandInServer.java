// Stand-in for the app's backend server (the REST service behind net/DataService.kt). It keeps real state in
// memory, starting from seed.json and its placeholder pictures, and answers each endpoint the app calls from that
// state. Paths are served under http://127.0.0.1:<port>/api/ (the app's base URL), stored files under /files/.
// Routes are registered by path in AccountRoutes and ContentRoutes; more route classes can register the same way.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import standin.server.Model.Act;
import standin.server.Model.Article;
import standin.server.Model.Category;
import standin.server.Model.Comment;
import standin.server.Model.FileRec;
import standin.server.Model.Goods;
import standin.server.Model.Route;
import standin.server.Model.Spot;
import standin.server.Model.User;

public class StandInServer {

    /** Answers one request; the returned value becomes {status, code:200, data: value}. */
    public interface Handler {
        JsonElement handle(Req r) throws Exception;
    }

    /** A failed call: HTTP status `http` with body {code, msg, status}. */
    public static final class ApiError extends RuntimeException {
        final int http;
        final int code;
        ApiError(int http, String msg) {
            super(msg);
            this.http = http;
            this.code = http;
        }
    }

    public static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;
    }

    /** One request: its path (without /api/), query parameters, multipart parts and the caller, if any. */
    public final class Req {
        final String method;
        final String path;
        final Map<String, String> q;
        final List<Part> parts;
        final String token;
        final User user;

        Req(String method, String path, Map<String, String> q, List<Part> parts, String token) {
            this.method = method;
            this.path = path;
            this.q = q;
            this.parts = parts;
            this.token = token;
            Integer uid = token == null ? null : tokens.get(token);
            this.user = uid == null ? null : users.get(uid);
        }

        String str(String key) {
            return q.get(key);
        }

        String str(String key, String def) {
            String v = q.get(key);
            return v == null ? def : v;
        }

        /** A required parameter. */
        String need(String key) {
            String v = q.get(key);
            if (v == null || v.isEmpty()) throw fail(422, "缺少參數 " + key);
            return v;
        }

        int num(String key, int def) {
            String v = q.get(key);
            if (v == null || v.isEmpty()) return def;
            try {
                return (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw fail(422, "參數錯誤 " + key);
            }
        }

        int needNum(String key) {
            need(key);
            return num(key, 0);
        }

        int page() {
            return Math.max(1, num("page", 1));
        }

        /** The calling user; 401 when the call has no valid token. */
        User me() {
            if (user == null) throw fail(401, "請先登錄");
            return user;
        }

        /** The URL of this same call for another page. */
        String pageUrl(String key, int page) {
            StringBuilder sb = new StringBuilder(apiUrl()).append(path).append('?');
            Map<String, String> m = new LinkedHashMap<>(q);
            m.put(key, String.valueOf(page));
            boolean first = true;
            for (Map.Entry<String, String> e : m.entrySet()) {
                if (!first) sb.append('&');
                first = false;
                sb.append(enc(e.getKey())).append('=').append(enc(e.getValue()));
            }
            return sb.toString();
        }
    }

    static final int PER_PAGE = 10;
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private HttpServer http;
    private int port;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Random random = new Random();

    // ---- state (all access under the server's lock) ----
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<Integer, FileRec> files = new LinkedHashMap<>();
    final Map<String, Integer> seedPictures = new HashMap<>();
    final Map<Integer, Category> categories = new LinkedHashMap<>();
    final Map<Integer, Spot> spots = new LinkedHashMap<>();
    final Map<Integer, Route> routes = new LinkedHashMap<>();
    final Map<Integer, Article> articles = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final Map<Integer, Comment> replies = new LinkedHashMap<>();
    final List<Act> likes = new ArrayList<>();
    final List<Act> collects = new ArrayList<>();
    final List<Act> follows = new ArrayList<>();      // userId follows tbId (tb "users")
    final List<String> tags = new ArrayList<>();
    final List<JsonObject> adverts = new ArrayList<>();
    final List<JsonObject> notices = new ArrayList<>();
    final Map<String, Integer> emotions = new LinkedHashMap<>();
    final List<JsonObject> itemCategories = new ArrayList<>();
    final Map<Integer, Goods> goods = new LinkedHashMap<>();
    private final Map<String, Integer> sequences = new HashMap<>();

    public StandInServer() {
        loadSeed();
        AccountRoutes.register(this);
        ContentRoutes.register(this);
        ShopRoutes.register(this);
    }

    // ---- life cycle ----

    /** Starts serving on 127.0.0.1:port (0 = a free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.start();
        this.port = http.getAddress().getPort();
        return this.port;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** http://127.0.0.1:<port>/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** The base URL the app's Retrofit client must use: http://127.0.0.1:<port>/api/ */
    public String apiUrl() {
        return baseUrl() + "api/";
    }

    /** The last SMS code sent to this phone number (no SMS leaves the machine), or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The user id holding this token, or null. Other stand-ins (the chat server) authenticate with it. */
    public synchronized Integer userIdOfToken(String token) {
        return tokens.get(token);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in backend listening; app base URL " + server.apiUrl() + " (port " + port + ")");
    }

    // ---- routing ----

    void post(String path, Handler h) {
        handlers.put("POST " + path, h);
    }

    void get(String path, Handler h) {
        handlers.put("GET " + path, h);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path);
                return;
            }
            if (!path.startsWith("/api/")) {
                send(ex, 404, error(404, "not found"));
                return;
            }
            String name = path.substring("/api/".length());
            Handler h = handlers.get(ex.getRequestMethod() + " " + name);
            if (h == null) {
                send(ex, 404, error(404, "no such endpoint: " + ex.getRequestMethod() + " " + name));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            List<Part> parts = new ArrayList<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) parts = multipart(body, boundary(type));
            else if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                q.putAll(query(new String(body, StandardCharsets.UTF_8)));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            JsonObject out;
            synchronized (this) {
                Req r = new Req(ex.getRequestMethod(), name, q, parts, token);
                JsonElement data = h.handle(r);
                out = obj("status", "success", "code", 200, "msg", "", "data", data == null ? new JsonObject() : data);
            }
            send(ex, 200, out);
        } catch (ApiError e) {
            send(ex, e.http, error(e.code, e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, error(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String[] p = path.split("/");  // "", "files", id, name
        FileRec f = null;
        synchronized (this) {
            if (p.length >= 3) {
                try {
                    f = files.get(Integer.parseInt(p[2]));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        if (f == null) {
            send(ex, 404, error(404, "no such file"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", f.contentType);
        ex.sendResponseHeaders(200, f.bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(f.bytes);
        }
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject error(int code, String msg) {
        return obj("status", "error", "code", code, "msg", msg);
    }

    static ApiError fail(int http, String msg) {
        return new ApiError(http, msg);
    }

    // ---- request parsing ----

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(dec(k), dec(v));
        }
        return m;
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String boundary(String contentType) {
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.startsWith("boundary=")) return piece.substring(9).replace("\"", "");
        }
        throw fail(400, "multipart without boundary");
    }

    /** Splits a multipart/form-data body into its parts, in order. */
    static List<Part> multipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int he = indexOf(body, headEnd, start);
            if (he < 0) break;
            Part p = new Part();
            for (String line : new String(body, start, he - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    p.name = headerParam(line, "name");
                    p.filename = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    p.contentType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            int end = indexOf(body, next, he + 4);
            if (end < 0) break;
            p.data = Arrays.copyOfRange(body, he + 4, end);
            parts.add(p);
            pos = end + 2;
        }
        return parts;
    }

    private static String headerParam(String line, String key) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) return piece.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- JSON helpers ----

    /** A JSON object from key, value pairs; values may be JSON elements, strings, numbers, booleans, lists or null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object o : (Collection<?>) v) a.add(el(o));
            return a;
        }
        throw new IllegalArgumentException("not JSON: " + v);
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int i(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** One page of a list: {current_page, data, next_page_url (null on the last page), prev_page_url, per_page, total}. */
    JsonObject page(Req r, List<? extends JsonElement> all, int page, String pageKey) {
        int from = Math.min(all.size(), (page - 1) * PER_PAGE);
        int to = Math.min(all.size(), from + PER_PAGE);
        return obj("current_page", page,
                "data", new ArrayList<>(all.subList(from, to)),
                "next_page_url", to < all.size() ? r.pageUrl(pageKey, page + 1) : null,
                "prev_page_url", page > 1 ? r.pageUrl(pageKey, page - 1) : null,
                "per_page", PER_PAGE,
                "total", all.size());
    }

    JsonObject page(Req r, List<? extends JsonElement> all) {
        return page(r, all, r.page(), "page");
    }

    // ---- common views ----

    String fileUrl(int fileId) {
        FileRec f = files.get(fileId);
        return f == null ? "" : baseUrl() + "files/" + f.id + "/" + enc(f.name);
    }

    /** FileList / FileDataList: {id, file_url, file_name, file_width, file_heiht, created_at}. */
    JsonObject fileJson(int fileId) {
        FileRec f = files.get(fileId);
        if (f == null) return obj("id", 0, "file_url", "", "file_name", "", "file_width", 0, "file_heiht", 0, "created_at", "");
        return obj("id", f.id, "file_url", fileUrl(f.id), "file_name", f.name, "file_width", f.width,
                "file_heiht", f.height, "created_at", f.createdAt);
    }

    boolean isFollowing(int from, int to) {
        for (Act a : follows) if (a.userId == from && a.tbId == to) return true;
        return false;
    }

    int count(List<Act> acts, String tb, int tbId) {
        int n = 0;
        for (Act a : acts) if (a.tb.equals(tb) && a.tbId == tbId) n++;
        return n;
    }

    Act find(List<Act> acts, User u, String tb, int tbId) {
        if (u == null) return null;
        for (Act a : acts) if (a.userId == u.id && a.tb.equals(tb) && a.tbId == tbId) return a;
        return null;
    }

    /** UserInfo as seen by viewer (null = nobody logged in). */
    JsonObject userJson(User u, User viewer) {
        if (u == null) return obj();
        int fans = 0, concerns = 0;
        for (Act a : follows) {
            if (a.tbId == u.id) fans++;
            if (a.userId == u.id) concerns++;
        }
        boolean concern = viewer != null && isFollowing(viewer.id, u.id);
        boolean together = concern && isFollowing(u.id, viewer.id);
        return obj("id", u.id, "nickname", u.nickname, "avatarUrl", fileUrl(u.avatar), "avatarId", u.avatar,
                "gender", u.gender, "introduction", u.introduction, "created_at", u.createdAt, "fans", fans, "concerns", concerns, "visitor", u.visitors,
                "concern", concern, "is_attention", concern, "together", together,
                "info", obj("user_id", String.valueOf(u.id), "avatarUrl_id", u.avatar, "birthday", u.birthday));
    }

    /** Item as a list card. */
    JsonObject itemJson(Goods g, User viewer) {
        return obj("id", g.id, "goods_name", g.name, "item_price", g.itemPrice, "line_price", g.linePrice,
                "picture", fileUrl(g.picture), "cat_id", String.valueOf(g.catId), "is_recommend", g.isRecommend,
                "sales", g.sales, "collect_count", count(collects, "items", g.id),
                "isCollect", find(collects, viewer, "items", g.id) != null);
    }

    int nextId(String table) {
        int n = sequences.getOrDefault(table, 0) + 1;
        sequences.put(table, n);
        return n;
    }

    private void seenId(String table, int id) {
        if (id > sequences.getOrDefault(table, 0)) sequences.put(table, id);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < 40; k++) sb.append("0123456789abcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(36)));
        return sb.toString();
    }

    // ---- files ----

    /** Stores a file and returns its record; pictures get their width and height. */
    FileRec storeFile(String name, String contentType, byte[] bytes) {
        FileRec f = new FileRec();
        f.id = nextId("files");
        f.name = name == null || name.isEmpty() ? "file" + f.id : name;
        f.contentType = contentType == null ? "application/octet-stream" : contentType;
        f.bytes = bytes;
        f.createdAt = now();
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            if (img != null) {
                f.width = img.getWidth();
                f.height = img.getHeight();
            }
        } catch (IOException | RuntimeException ignored) {
            // not a picture (e.g. an audio clip): no size
        }
        files.put(f.id, f);
        return f;
    }

    /** The file id of a seed picture (stubs/standin/server/pictures/<name>), loading it once; 0 for null. */
    int picture(String name) {
        if (name == null) return 0;
        Integer id = seedPictures.get(name);
        if (id != null) return id;
        FileRec f = storeFile(name, "image/png", resource("pictures/" + name));
        seedPictures.put(name, f.id);
        return f.id;
    }

    /** A file beside this class: from the class path, else from stubs/standin/server/ under the working directory. */
    static byte[] resource(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            if (in != null) return readAll(in);
            Path p = Paths.get("stubs", "standin", "server", name);
            if (!Files.exists(p)) p = Paths.get(System.getProperty("standin.dir", "."), name);
            return Files.readAllBytes(p);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: cannot read " + name, e);
        }
    }

    // ---- seed ----

    private void loadSeed() {
        JsonObject seed = new JsonParser().parse(new String(resource("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = i(o, "id");
            u.phone = s(o, "phone");
            u.areaCode = s(o, "area_code");
            u.password = s(o, "password");
            u.nickname = s(o, "nickname");
            u.avatar = picture(s(o, "avatar"));
            u.gender = s(o, "gender");
            u.birthday = s(o, "birthday");
            u.introduction = s(o, "introduction");
            u.createdAt = "2024-01-01 00:00:00";
            users.put(u.id, u);
            seenId("users", u.id);
        }
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            JsonArray a = e.getAsJsonArray();
            follows.add(new Act(a.get(0).getAsInt(), "users", a.get(1).getAsInt(), "2024-01-02 00:00:00"));
        }
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject o = e.getAsJsonObject();
            Category c = new Category();
            c.id = i(o, "id");
            c.title = s(o, "title");
            c.picture = picture(s(o, "picture"));
            c.description = s(o, "description");
            categories.put(c.id, c);
        }
        for (JsonElement e : seed.getAsJsonArray("spots")) {
            JsonObject o = e.getAsJsonObject();
            Spot sp = new Spot();
            sp.id = i(o, "id");
            sp.categoryId = i(o, "category_id");
            sp.title = s(o, "title");
            sp.picture = picture(s(o, "picture"));
            for (JsonElement p : o.getAsJsonArray("photos")) sp.photos.add(picture(p.getAsString()));
            sp.remark = s(o, "remark");
            sp.address = s(o, "address");
            sp.latitude = s(o, "latitude");
            sp.longitude = s(o, "longitude");
            sp.cityName = s(o, "city_name");
            sp.tag = s(o, "tag");
            sp.typeText = s(o.getAsJsonObject("type"), "text");
            sp.typeValue = s(o.getAsJsonObject("type"), "value");
            sp.info = o.getAsJsonObject("info");
            sp.updatedAt = "2024-01-01 00:00:00";
            spots.put(sp.id, sp);
        }
        for (JsonElement e : seed.getAsJsonArray("routes")) {
            JsonObject o = e.getAsJsonObject();
            Route rt = new Route();
            rt.id = i(o, "id");
            rt.title = s(o, "title");
            rt.introduction = s(o, "introduction");
            rt.picture = picture(s(o, "picture"));
            rt.isRecommend = i(o, "is_recommend");
            for (JsonElement p : o.getAsJsonArray("spots")) rt.spots.add(p.getAsInt());
            rt.updatedAt = "2024-01-01 00:00:00";
            routes.put(rt.id, rt);
        }
        for (JsonElement e : seed.getAsJsonArray("tags")) tags.add(e.getAsString());
        for (JsonElement e : seed.getAsJsonArray("articles")) {
            JsonObject o = e.getAsJsonObject();
            Article a = new Article();
            a.id = i(o, "id");
            a.userId = i(o, "user_id");
            a.type = i(o, "type");
            a.introduction = s(o, "introduction");
            a.title = s(o, "title");
            a.tag = s(o, "tag");
            a.createdAt = s(o, "created_at");
            if (a.type == 1) {
                for (JsonElement p : o.getAsJsonArray("images")) a.images.add(picture(p.getAsString()));
                a.picture = a.images.isEmpty() ? 0 : a.images.get(0);
                a.text = s(o, "content");
                a.spotId = o.has("travel_guide_id") ? i(o, "travel_guide_id") : null;
            } else {
                a.picture = picture(s(o, "picture"));
                a.departureDate = s(o, "departure_date");
                a.travelDays = s(o, "travel_days");
                a.perCapita = s(o, "per_capita");
                a.blocks = new JsonArray();
                for (JsonElement b : o.getAsJsonArray("content")) {
                    JsonObject in = b.getAsJsonObject();
                    JsonObject blk = obj("type", s(in, "type"), "value", s(in, "value") == null ? "" : s(in, "value"), "f_id", "");
                    if (in.has("picture")) blk.addProperty("f_id", String.valueOf(picture(s(in, "picture"))));
                    if (in.has("param")) {
                        Spot sp = spots.get(i(in.getAsJsonObject("param"), "spot"));
                        blk.add("param", obj("id", String.valueOf(sp.id), "name", sp.title,
                                "longitude", sp.longitude, "latitude", sp.latitude));
                    }
                    a.blocks.add(blk);
                }
            }
            articles.put(a.id, a);
            seenId("articles", a.id);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Comment c = new Comment();
            c.id = i(o, "id");
            c.articleId = i(o, "article_id");
            c.userId = i(o, "user_id");
            c.content = s(o, "content");
            c.createdAt = s(o, "created_at");
            c.replyType = "0";
            comments.put(c.id, c);
            seenId("comments", c.id);
        }
        for (JsonElement e : seed.getAsJsonArray("adverts")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("picture_id", picture(s(o, "picture")));
            adverts.add(o);
        }
        for (JsonElement e : seed.getAsJsonArray("notices")) notices.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("emotions")) {
            JsonObject o = e.getAsJsonObject();
            emotions.put(s(o, "remark"), picture(s(o, "picture")));
        }
        for (JsonElement e : seed.getAsJsonArray("item_categories")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("picture_id", picture(s(o, "picture")));
            itemCategories.add(o);
        }
        for (JsonElement e : seed.getAsJsonArray("goods")) {
            JsonObject o = e.getAsJsonObject();
            Goods g = new Goods();
            g.id = i(o, "id");
            g.catId = i(o, "cat_id");
            g.name = s(o, "goods_name");
            g.picture = picture(s(o, "picture"));
            g.itemPrice = s(o, "item_price");
            g.linePrice = s(o, "line_price");
            g.isRecommend = i(o, "is_recommend");
            g.sales = i(o, "sales");
            g.seed = o;
            goods.put(g.id, g);
        }
    }
}
