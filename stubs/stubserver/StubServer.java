package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the three servers the app calls (plain Java, no Android), doing their work on this machine:
 * - the vendor API (AtlasApi.APP_DEFAULT_DOMAIN): POST /api/ApiService/apiRoute, dispatched on the body's
 *   requestType/fun (User/getUploadToken, Operation/newFeedback, Consume/cpAddConsume); each body's signature is
 *   checked as AtlasSignatureUtils makes it; answers {"ResultCode","Reason","Data"} as AtlasResponse reads it;
 * - the Qiniu form upload service (POST / with token, key, file): takes only tokens it issued, stores the file
 *   under its key in dataDir/uploads;
 * - the firmware server behind app.api.ApiService: GET /firmware/check?model=M lists the files in
 *   firmwareDir/M/ (file name without extension = version) as BaseResponse of UpdateModel; GET /firmware/M/F
 *   serves a file's bytes.
 * Start: java -cp target/classes:$(cat target/classpath.txt) stubserver.StubServer PORT FIRMWARE_DIR [DATA_DIR],
 * or StubServer.start(port, firmwareDir, dataDir) from a test; point the app at url() with -Ddophoto.server=URL.
 */
public class StubServer {
    /** appId -> appKey of the apps this server knows (the key the app signs with but does not send). */
    static final Map<String, String> APPS = Collections.singletonMap("YOUR_APP_ID", "YOUR_APP_KEY");
    /** requestType/fun -> the fields its body must carry (besides signature). */
    static final Map<String, List<String>> FIELDS = new HashMap<>();

    static {
        FIELDS.put("User/getUploadToken", Arrays.asList("appId", "timestamp"));
        FIELDS.put("Operation/newFeedback", Arrays.asList("appId", "timestamp", "userId", "contacts",
                "contactsPhone", "feedbackType", "feedbackContent", "mobileInfo", "systemVersion", "softVersion",
                "feedbackImg", "feedbackTime", "productType"));
        FIELDS.put("Consume/cpAddConsume", Arrays.asList("appId", "timestamp", "ciphertext", "userId", "model",
                "customer_code"));
    }

    private final HttpServer http;
    private final File firmwareDir;
    private final File dataDir;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<JsonObject> feedbacks = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> consumes = Collections.synchronizedList(new ArrayList<>());

    private StubServer(int port, File firmwareDir, File dataDir) throws IOException {
        this.firmwareDir = firmwareDir;
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/ApiService/apiRoute", ex -> handle(ex, this::api));
        http.createContext("/firmware/", ex -> handle(ex, this::firmware));
        http.createContext("/", ex -> handle(ex, this::upload));
        http.start();
    }

    /** Starts the server on port (0: any free port), answering firmware queries from firmwareDir and keeping what it receives in dataDir. */
    public static StubServer start(int port, File firmwareDir, File dataDir) throws IOException {
        return new StubServer(port, firmwareDir, dataDir);
    }

    public static void main(String[] args) throws IOException {
        File data = args.length > 2 ? new File(args[2]) : Files.createTempDirectory("stubserver").toFile();
        StubServer server = start(Integer.parseInt(args[0]), new File(args[1]), data);
        System.out.println("stub server at " + server.url() + ", firmware from " + args[1] + ", data in " + data);
    }

    /** The address to give the app as -Ddophoto.server. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The file stored under an upload key (it exists once the upload was taken). */
    public File stored(String key) {
        return new File(dataDir, "uploads/" + key);
    }

    public List<JsonObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public List<JsonObject> consumes() {
        return new ArrayList<>(consumes);
    }

    private interface Handler {
        Reply run(HttpExchange ex, byte[] body) throws Exception;
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8",
                    new Gson().toJson(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void handle(HttpExchange ex, Handler handler) throws IOException {
        Reply reply;
        try {
            reply = handler.run(ex, ex.getRequestBody().readAllBytes());
        } catch (Exception e) {
            reply = Reply.json(500, Collections.singletonMap("error", String.valueOf(e)));
        }
        System.out.println("stub server: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    // ---- vendor API ----

    private static Reply atlas(int code, String reason, Object data) {
        Map<String, Object> m = new HashMap<>();
        m.put("ResultCode", code);
        m.put("Reason", reason);
        m.put("Data", data);
        return Reply.json(200, m);
    }

    /** SHA-1 (lowercase hex) of name=value&... over the body's fields and the app's key, sorted by name: AtlasSignatureUtils.sign. */
    static String sign(JsonObject body, String appKey) throws Exception {
        TreeMap<String, String> fields = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getKey().equals("signature") && !e.getValue().isJsonNull()) {
                fields.put(e.getKey(), e.getValue().getAsString());
            }
        }
        fields.put("appKey", appKey);
        StringBuilder toSign = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (toSign.length() > 0) toSign.append('&');
            toSign.append(e.getKey()).append('=').append(e.getValue());
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(toSign.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private Reply api(HttpExchange ex, byte[] bytes) throws Exception {
        if (!ex.getRequestMethod().equals("POST")) return new Reply(405, "text/plain", new byte[0]);
        JsonObject body;
        try {
            body = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return atlas(400, "body is not a JSON object", null);
        }
        String route = str(body, "requestType") + "/" + str(body, "fun");
        List<String> needed = FIELDS.get(route);
        if (needed == null) return atlas(404, "unknown requestType/fun: " + route, null);
        for (String name : needed) {
            if (str(body, name) == null) return atlas(400, "missing field: " + name, null);
        }
        String appKey = APPS.get(str(body, "appId"));
        if (appKey == null) return atlas(401, "unknown appId", null);
        if (str(body, "signature") == null) return atlas(400, "missing field: signature", null);
        if (!sign(body, appKey).equals(str(body, "signature"))) return atlas(401, "bad signature", null);
        switch (route) {
            case "User/getUploadToken":
                String token = "stub-" + UUID.randomUUID();
                tokens.add(token);
                return atlas(200, "success", token);
            case "Operation/newFeedback":
                feedbacks.add(body);
                keep("feedback.jsonl", body);
                return atlas(200, "success", String.valueOf(feedbacks.size()));
            default:
                JsonObject consume = new JsonObject();
                consume.addProperty("id", consumes.size() + 1);
                for (String name : needed) {
                    if (!name.equals("appId")) consume.add(name, body.get(name));
                }
                consumes.add(consume);
                keep("consume.jsonl", consume);
                return atlas(200, "success", consume);
        }
    }

    private static String str(JsonObject body, String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private void keep(String file, JsonObject row) throws IOException {
        dataDir.mkdirs();
        Files.write(new File(dataDir, file).toPath(), (row + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    // ---- Qiniu form upload ----

    private Reply upload(HttpExchange ex, byte[] bytes) throws Exception {
        if (!ex.getRequestMethod().equals("POST") || !ex.getRequestURI().getPath().equals("/")) {
            return Reply.json(404, Collections.singletonMap("error", "no such path"));
        }
        Map<String, byte[]> form = multipart(ex.getRequestHeaders().getFirst("Content-Type"), bytes);
        byte[] token = form.get("token");
        // Only tokens handed out by getUploadToken on this server are accepted; Qiniu checks a
        // token by its signature and policy instead.
        if (token == null || !tokens.contains(new String(token, StandardCharsets.UTF_8))) {
            return Reply.json(401, Collections.singletonMap("error", "bad token"));
        }
        byte[] file = form.get("file");
        if (file == null) return Reply.json(400, Collections.singletonMap("error", "file not specified"));
        StringBuilder hash = new StringBuilder();
        // The hash is the hex SHA-1 of the file, and it is also the key when none is sent; Qiniu
        // answers with its own etag, a URL-safe Base64 value, instead.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(file)) hash.append(String.format("%02x", b));
        String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : hash.toString();
        File target = stored(key);
        // Keys that resolve outside dataDir/uploads are refused with 400 here; Qiniu has no such
        // rule, since its keys are not file paths.
        if (!target.getCanonicalPath().startsWith(new File(dataDir, "uploads").getCanonicalPath() + File.separator)) {
            return Reply.json(400, Collections.singletonMap("error", "bad key"));
        }
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), file);
        Map<String, String> m = new HashMap<>();
        m.put("hash", hash.toString());
        m.put("key", key);
        return Reply.json(200, m);
    }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) return parts;
        byte[] delimiter = ("\r\n--" + contentType.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (start >= 0) {
            int headStart = start + delimiter.length; // past "--boundary\r\n" (delimiter without its CRLF, plus CRLF)
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int end = indexOf(body, delimiter, headEnd + 4);
            if (headEnd < 0 || end < 0) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                parts.put(head.substring(n + 6, head.indexOf('"', n + 6)), Arrays.copyOfRange(body, headEnd + 4, end));
            }
            start = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) j++;
            if (j == pattern.length) return i;
        }
        return -1;
    }

    // ---- firmware server ----

    private Reply firmware(HttpExchange ex, byte[] bytes) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/firmware/".length());
        if (path.equals("check")) {
            String query = ex.getRequestURI().getQuery();
            String model = query != null && query.startsWith("model=") ? query.substring(6) : "";
            JsonArray list = new JsonArray();
            File[] files = model.isEmpty() ? null : new File(firmwareDir, model).listFiles(File::isFile);
            if (files == null) files = new File[0];
            Arrays.sort(files);
            for (File f : files) {
                JsonObject fw = new JsonObject();
                String name = f.getName();
                fw.addProperty("version", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
                fw.addProperty("srcAddr", "http://" + ex.getRequestHeaders().getFirst("Host") + "/firmware/" + model + "/" + name);
                fw.addProperty("isForce", 0);
                list.add(fw);
            }
            JsonObject update = new JsonObject();
            update.addProperty("machine", model);
            update.add("firmwareList", list);
            JsonArray data = new JsonArray();
            data.add(update);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 200);
            reply.add("data", data);
            return Reply.json(200, reply);
        }
        File file = new File(firmwareDir, path);
        if (path.contains("..") || !file.isFile()) return new Reply(404, "text/plain", "no such firmware".getBytes());
        return new Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }
}
