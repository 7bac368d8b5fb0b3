package com.jalvezo.visualtourism.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalvezo.visualtourism.stub.server.Model.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import graphql.ExceptionWhileDataFetching;
import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQLError;

/**
 * Stand-in for the app's GraphQL backend, its file/CDN host and its Qiniu upload server: an HTTP
 * server on 127.0.0.1 (com.sun.net.httpserver).
 * <ul>
 * <li>POST /api: {"query": ...} executed by graphql-java over an in-memory store seeded from
 * server/seed.json; session by cookie (30 days); errors as non-2xx {"errors":[{"message":...}]}.</li>
 * <li>GET /media/..., /upload/...: files from a temp folder (seed media copied there at start,
 * uploads stored there); "?vframe/jpg/offset/0" on a video answers a JPEG.</li>
 * <li>POST / (Qiniu form upload: token, key, file) and /mkblk, /bput, /mkfile (Qiniu block
 * upload), answered as Qiniu answers ({"hash","key"}).</li>
 * </ul>
 */
public class BackendServer {
    static final String COOKIE = "vt_session";

    private final HttpServer http;
    private final ExecutorService pool;
    private final int port;
    private final String base;
    private final File dir;
    final Store store;
    final SmsGateway sms = new SmsGateway();
    private final QiniuTokens qiniu = new QiniuTokens();
    private final Api api;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Block> blocks = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** A Qiniu block upload in progress. */
    private static final class Block {
        final String key;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Block(String key) {
            this.key = key;
        }
    }

    private BackendServer(int wantedPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
        port = http.getAddress().getPort();
        base = "http://127.0.0.1:" + port;
        dir = Files.createTempDirectory("vt-backend").toFile();
        store = Store.fromSeed(resource("/server/seed.json"), base);
        Model.Seed seed = new Gson().fromJson(resource("/server/seed.json"), Model.Seed.class);
        File media = new File(dir, "media");
        media.mkdirs();
        for (String name : seed.media) {
            try (InputStream in = BackendServer.class.getResourceAsStream("/server/media/" + name)) {
                if (in == null) {
                    throw new IOException("seed media missing: " + name);
                }
                Files.copy(in, new File(media, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        api = new Api(resource("/server/schema.graphqls"), store, sms, new WechatExchange(), qiniu, base);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    /** The GraphQL endpoint. */
    public String url() {
        return base + "/api";
    }

    /** "http://127.0.0.1:PORT": media and uploads are served under it. */
    public String baseUrl() {
        return base;
    }

    /** "127.0.0.1:PORT", the Qiniu upload host. */
    public String uploadHost() {
        return "127.0.0.1:" + port;
    }

    public int port() {
        return port;
    }

    /** The last SMS code sent to the mobile (what the SMS stand-in printed), or null. */
    public String lastSmsCode(String mobile) {
        return sms.lastCode(mobile);
    }

    /**
     * Publishes a release as the operator would: the APK goes to the file host and getVersion on
     * the channel then offers it.
     */
    public void publishVersion(String channel, String version, String description, byte[] apk) throws IOException {
        String key = "media/release-" + version + ".apk";
        Files.write(new File(dir, key).toPath(), apk);
        Model.Version v = new Model.Version();
        v.channel = channel;
        v.version = version;
        v.description = description;
        v.path = base + "/" + key;
        synchronized (store) {
            store.versions.put(channel, v);
        }
    }

    /** The feedback received so far, oldest first, as the operator reads it. */
    public List<Model.Feedback> feedbacks() {
        synchronized (store) {
            return new ArrayList<>(store.feedbacks);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (Stream<Path> walk = Files.walk(dir.toPath())) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            // the temp folder stays
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer s = start(port);
        System.out.println("backend stand-in");
        System.out.println("  GraphQL:     " + s.url());
        System.out.println("  media:       " + s.baseUrl() + "/media/");
        System.out.println("  upload host: " + s.uploadHost());
        System.out.println("  files in:    " + s.dir);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }

    private static String resource(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("not on the class path: " + name);
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------- routing ----------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(method) && "/api".equals(path)) {
                graphql(ex);
            } else if ("POST".equals(method) && "/".equals(path)) {
                formUpload(ex);
            } else if ("POST".equals(method) && path.startsWith("/mkblk/")) {
                mkblk(ex, path);
            } else if ("POST".equals(method) && path.startsWith("/bput/")) {
                bput(ex, path);
            } else if ("POST".equals(method) && path.startsWith("/mkfile/")) {
                mkfile(ex, path);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                file(ex, path, ex.getRequestURI().getRawQuery());
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            sendJson(ex, 500, errors(e.toString()));
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : (body.length == 0 ? -1 : body.length));
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        send(ex, status, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> errors(String... messages) {
        List<Object> list = new ArrayList<>();
        for (String m : messages) {
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("message", m);
            list.add(e);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("errors", list);
        return out;
    }

    // ---------- GraphQL ----------

    private void graphql(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String query;
        try {
            JsonElement q = JsonParser.parseString(body).getAsJsonObject().get("query");
            query = q == null || q.isJsonNull() ? null : q.getAsString();
        } catch (RuntimeException e) {
            query = null;
        }
        if (query == null) {
            sendJson(ex, 400, errors("请求格式错误"));
            return;
        }
        String sessionId = cookie(ex, COOKIE);
        Req req;
        ExecutionResult result;
        synchronized (store) {
            User viewer = sessionId == null ? null : store.user(sessions.get(sessionId));
            req = new Req(viewer);
            ExecutionInput input = ExecutionInput.newExecutionInput()
                    .query(Quirks.fix(query))
                    .graphQLContext(m -> m.put("req", req))
                    .build();
            result = api.graphQL.execute(input);
        }
        if (!result.getErrors().isEmpty()) {
            int status = 400;
            List<String> messages = new ArrayList<>();
            for (GraphQLError e : result.getErrors()) {
                if (e instanceof ExceptionWhileDataFetching) {
                    Throwable cause = ((ExceptionWhileDataFetching) e).getException();
                    if (cause instanceof ApiError) {
                        if (messages.isEmpty()) {
                            status = ((ApiError) cause).status;
                        }
                        messages.add(cause.getMessage());
                        continue;
                    }
                    cause.printStackTrace();
                    if (messages.isEmpty()) {
                        status = 500;
                    }
                }
                messages.add(e.getMessage());
            }
            sendJson(ex, status, errors(messages.toArray(new String[0])));
            return;
        }
        if (req.signedOut && sessionId != null) {
            sessions.remove(sessionId);
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
        }
        if (req.signedIn != null) {
            if (sessionId != null) {
                sessions.remove(sessionId);
            }
            byte[] b = new byte[24];
            random.nextBytes(b);
            String id = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
            sessions.put(id, req.signedIn.id);
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/; Max-Age=2592000; HttpOnly");
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", result.getData());
        sendJson(ex, req.status, out);
    }

    private static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String h : headers) {
            for (String part : h.split(";")) {
                String p = part.trim();
                int eq = p.indexOf('=');
                if (eq > 0 && p.substring(0, eq).trim().equals(name)) {
                    String v = p.substring(eq + 1).trim();
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v.isEmpty() ? null : v;
                }
            }
        }
        return null;
    }

    // ---------- files ----------

    private File fileOf(String path) {
        if (path.contains("..") || !(path.startsWith("/media/") || path.startsWith("/upload/"))) {
            return null;
        }
        File f = new File(dir, path.substring(1));
        return f.isFile() ? f : null;
    }

    private void file(HttpExchange ex, String path, String query) throws IOException {
        File f = fileOf(path);
        if (f == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (query != null && query.startsWith("vframe/jpg")) {
            // Qiniu's frame grab: the video's cover if it has one, else a plain frame.
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            File cover = new File(f.getParentFile(), (dot < 0 ? name : name.substring(0, dot)) + ".jpg");
            File frame = cover.isFile() && !cover.equals(f) ? cover : new File(dir, "media/frame.jpg");
            send(ex, 200, "image/jpeg", Files.readAllBytes(frame.toPath()));
            return;
        }
        long length = f.length();
        long from = 0;
        long to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = false;
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] r = range.substring(6).split("-", -1);
            try {
                if (!r[0].isEmpty()) {
                    from = Long.parseLong(r[0].trim());
                    if (r.length > 1 && !r[1].trim().isEmpty()) {
                        to = Math.min(to, Long.parseLong(r[1].trim()));
                    }
                } else if (r.length > 1) {
                    from = Math.max(0, length - Long.parseLong(r[1].trim()));
                }
                partial = from > 0 || to < length - 1;
            } catch (NumberFormatException e) {
                from = 0;
                to = length - 1;
            }
            if (from >= length && length > 0) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
        }
        byte[] body = new byte[(int) Math.max(0, to - from + 1)];
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            raf.seek(from);
            raf.readFully(body);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (partial) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        send(ex, partial ? 206 : 200, contentType(f.getName()), body);
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".mp4")) {
            return "video/mp4";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".gif")) {
            return "image/gif";
        } else if (n.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    // ---------- Qiniu uploads ----------

    private void store(String key, byte[] data) throws IOException {
        File f = new File(dir, key);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        synchronized (store) {
            store.uploadedKeys.add(key);
        }
    }

    private void uploaded(HttpExchange ex, String key, byte[] data) throws IOException {
        store(key, data);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("hash", hash(data));
        out.put("key", key);
        qiniuReply(ex, 200, out);
    }

    private void qiniuReply(HttpExchange ex, int status, Object body) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        sendJson(ex, status, body);
    }

    private void qiniuError(HttpExchange ex, int status, String message) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("error", message);
        qiniuReply(ex, status, out);
    }

    /**
     * This is base64url of the bare SHA-1 digest, with padding kept. Qiniu's etag for a small file
     * encodes a one-byte marker followed by the SHA-1 instead, so for the same bytes the two
     * values differ.
     */
    private static String hash(byte[] data) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            return Base64.getUrlEncoder().encodeToString(sha1.digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long crc32(byte[] data) {
        CRC32 c = new CRC32();
        c.update(data);
        return c.getValue();
    }

    private void formUpload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = Multipart.parse(type, readAll(ex.getRequestBody()));
        if (parts == null) {
            qiniuError(ex, 400, "invalid multipart form");
            return;
        }
        String token = text(parts.get("token"));
        String allowed = qiniu.check(token);
        if (allowed == null) {
            qiniuError(ex, 401, "bad token");
            return;
        }
        String key = parts.containsKey("key") ? text(parts.get("key")) : allowed;
        if (!allowed.equals(key)) {
            qiniuError(ex, 403, "key doesn't match with scope");
            return;
        }
        byte[] file = parts.get("file");
        if (file == null) {
            qiniuError(ex, 400, "file is empty");
            return;
        }
        String crc = text(parts.get("crc32"));
        if (crc != null && !crc.isEmpty() && Long.parseLong(crc) != crc32(file)) {
            qiniuError(ex, 406, "crc32 not match");
            return;
        }
        uploaded(ex, key, file);
    }

    private static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    private String tokenKey(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("UpToken ")) {
            return null;
        }
        return qiniu.check(auth.substring("UpToken ".length()).trim());
    }

    private void blockReply(HttpExchange ex, String ctx, byte[] chunk, Block b) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("ctx", ctx);
        out.put("checksum", hash(chunk));
        out.put("crc32", crc32(chunk));
        out.put("offset", b.data.size());
        out.put("host", base);
        qiniuReply(ex, 200, out);
    }

    /**
     * The block size that Qiniu's mkblk takes from the path is ignored here. The chunk is kept
     * exactly as sent, and the block stays in memory until a mkfile naming its ctx removes it.
     */
    private void mkblk(HttpExchange ex, String path) throws IOException {
        String key = tokenKey(ex);
        if (key == null) {
            qiniuError(ex, 401, "bad token");
            return;
        }
        byte[] chunk = readAll(ex.getRequestBody());
        Block b = new Block(key);
        b.data.write(chunk);
        String ctx = UUID.randomUUID().toString().replace("-", "");
        blocks.put(ctx, b);
        blockReply(ex, ctx, chunk, b);
    }

    private void bput(HttpExchange ex, String path) throws IOException {
        String key = tokenKey(ex);
        String[] p = path.split("/");
        Block b = p.length > 3 ? blocks.get(p[2]) : null;
        if (key == null || b == null || !key.equals(b.key)) {
            qiniuError(ex, key == null ? 401 : 701, "invalid context");
            return;
        }
        if (Long.parseLong(p[3]) != b.data.size()) {
            qiniuError(ex, 701, "offset mismatch");
            return;
        }
        byte[] chunk = readAll(ex.getRequestBody());
        b.data.write(chunk);
        blockReply(ex, p[2], chunk, b);
    }

    private void mkfile(HttpExchange ex, String path) throws IOException {
        String allowed = tokenKey(ex);
        if (allowed == null) {
            qiniuError(ex, 401, "bad token");
            return;
        }
        String[] p = path.split("/");
        long size = Long.parseLong(p[2]);
        String key = allowed;
        // Only the key parameter is read from the path segments. Any others, such as fname,
        // mimeType or x: variables, are skipped, unlike Qiniu, which applies them. The served
        // file's type therefore comes from its extension in contentType.
        for (int i = 3; i + 1 < p.length; i += 2) {
            if ("key".equals(p[i])) {
                key = new String(Base64.getUrlDecoder().decode(p[i + 1]), StandardCharsets.UTF_8);
            }
        }
        if (!allowed.equals(key)) {
            qiniuError(ex, 403, "key doesn't match with scope");
            return;
        }
        String ctxList = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (String ctx : ctxList.split(",")) {
            Block b = blocks.remove(ctx.trim());
            if (b == null || !b.key.equals(key)) {
                qiniuError(ex, 701, "invalid context");
                return;
            }
            b.data.writeTo(all);
        }
        if (all.size() != size) {
            qiniuError(ex, 400, "size mismatch");
            return;
        }
        uploaded(ex, key, all.toByteArray());
    }
}
