/*
 * Stand-in for the driving SDK's outside servers, all on this machine, started in-process by tests
 * (and by hand through main):
 *  - its REST servers (the tracker's backend https://backend.example/api and the core's
 *    https://prod.example/api, which share one path space under /api): smartphone configuration,
 *    licence validation (ValidateApkEnterprise, which always refuses), anonymous tracking ids,
 *    frame upload over HTTP, error logs, core accounts (registration, login, anonymous access) and
 *    the trips of a user (unseen ids, mark as seen);
 *  - its TCP frame ingest: an encrypted frame per connection, answered {"Code":1} once stored
 *    ({"Code":7} when it does not decrypt);
 *  - its SignalR hub HomeHub (ASP.NET SignalR 2 protocol, server-sent events) at /signalr/signalr.
 * It answers from what it is sent and stores (Store): users, tokens, frames and their trips.
 * The SDK reaches it through the system property ds.hosts = baseUrl().
 */
package com.telravio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SdkServerStub {

    /** The tracker encrypts frames with the SHA-256 of this secret, the core passwords with the other. */
    private static final String FRAME_SECRET = "ENCRYPTION_KEY_PLACEHOLDER";
    private static final String SESSION_SECRET = "YOUR_SESSION_KEY";

    private final HttpServer http;
    private final ServerSocket ingest;
    private final Store store = new Store();
    /** Open SignalR streams: connection token -> [user id, stream]. */
    private final Map<String, Object[]> hubStreams = new ConcurrentHashMap<>();
    private volatile boolean running = true;

    private SdkServerStub() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "sdk-stub-http")));
        http.createContext("/", this::handle);
        http.start();
        ingest = new ServerSocket(0, 50, loopback);
        daemon(this::acceptFrames, "sdk-stub-ingest").start();
        store.smartphoneConfig = defaultConfig(this);
    }

    public static SdkServerStub start() throws IOException {
        return new SdkServerStub();
    }

    public void stop() {
        running = false;
        http.stop(0);
        try {
            ingest.close();
        } catch (IOException ignored) {
        }
    }

    /** scheme://host:port of the REST and SignalR server: the value for the ds.hosts property. */
    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    /** Sends a hub message {"t":type,"d":data} to every open connection of the user; returns how many got it. */
    public int publish(String userId, int type, JsonObject data) {
        JsonObject payload = new JsonObject();
        payload.addProperty("t", type);
        payload.add("d", data);
        int sent = 0;
        for (Object[] c : hubStreams.values()) {
            if (userId.equals(c[0]) && hubSend((OutputStream) c[1], payload)) sent++;
        }
        return sent;
    }

    // ---- data ----------------------------------------------------------------------------

    /** What the servers were sent. */
    public static final class Store {
        final Map<String, JsonObject> usersByMail = new ConcurrentHashMap<>();
        final Map<String, JsonObject> usersByToken = new ConcurrentHashMap<>();
        public final java.util.List<JsonObject> frames = new java.util.concurrent.CopyOnWriteArrayList<>();
        public final java.util.List<String> anonymousIds = new java.util.concurrent.CopyOnWriteArrayList<>();
        public final java.util.List<String> logs = new java.util.concurrent.CopyOnWriteArrayList<>();
        final java.util.Set<String> seenTrips = ConcurrentHashMap.newKeySet();
        /** The smartphone configuration handed to the tracker; its ingest address is this server's. */
        public JsonObject smartphoneConfig;

        /** Trip ids of the user's stored frames, in order of arrival. */
        public java.util.List<Long> trips(String userId) {
            java.util.LinkedHashSet<Long> ids = new java.util.LinkedHashSet<>();
            for (JsonObject f : frames) {
                if (!userId.equals(str(f, "uid"))) continue;
                for (JsonElement e : f.getAsJsonArray("ev")) ids.add(e.getAsJsonObject().get("id").getAsLong());
            }
            return new java.util.ArrayList<>(ids);
        }
    }

    // ---- REST + SignalR ------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.startsWith("/signalr/")) {
                hub(ex, path.substring(path.lastIndexOf('/') + 1), q);
                return;
            }
            String token = ex.getRequestHeaders().getFirst("token");
            JsonElement data;
            switch (ex.getRequestMethod() + " " + path) {
                case "GET /api/config/GetSmartphoneConfiguration":
                    JsonObject wrap = new JsonObject();
                    wrap.add("SmartphoneConfiguration", store.smartphoneConfig);
                    data = wrap;
                    break;
                case "GET /api/account/ValidateApkEnterprise":
                    // The licence server refuses every key.
                    data = new com.google.gson.JsonPrimitive(false);
                    break;
                case "POST /api/account/NotConvertibleAnonimousRegistration": {
                    String id = UUID.randomUUID().toString();
                    store.anonymousIds.add(id);
                    JsonObject o = new JsonObject();
                    o.addProperty("UserId", id);
                    data = o;
                    break;
                }
                case "POST /api/Realtime/web/AddFramesToQueue": {
                    JsonObject frame = decryptFrame(str(JsonParser.parseString(body).getAsJsonObject(), "message"));
                    if (frame == null) {
                        reply(ex, envelope(7, "Encryption error", null));
                        return;
                    }
                    store.frames.add(frame);
                    data = null;
                    break;
                }
                case "POST /api/Logs/Error":
                    store.logs.add(body);
                    data = null;
                    break;
                case "POST /api/account/Registration":
                    data = register(JsonParser.parseString(body).getAsJsonObject());
                    if (data == null) {
                        reply(ex, envelope(409, "The user already exists", null));
                        return;
                    }
                    break;
                case "POST /api/account/Login":
                    data = login(JsonParser.parseString(body).getAsJsonObject());
                    if (data == null) {
                        reply(ex, envelope(401, "Wrong user or password", null));
                        return;
                    }
                    break;
                case "POST /api/account/AnonymousAccess":
                    data = newUser(null, null, 0);
                    break;
                case "GET /api/Trips/UnSeenTripsIds":
                case "POST /api/Trips/MarkAllMonthAsSeen": {
                    JsonObject user = token == null ? null : store.usersByToken.get(token);
                    if (user == null) {
                        reply(ex, envelope(401, "Invalid token", null));
                        return;
                    }
                    JsonArray unseen = new JsonArray();
                    for (Long trip : store.trips(str(user, "UserId"))) {
                        String key = str(user, "UserId") + "/" + trip;
                        if (path.endsWith("MarkAllMonthAsSeen")) store.seenTrips.add(key);
                        else if (!store.seenTrips.contains(key)) unseen.add(trip);
                    }
                    JsonObject o = new JsonObject();
                    o.add("UnSeenTrips", unseen);
                    data = o;
                    break;
                }
                default:
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
            }
            reply(ex, envelope(200, "Operacion Correcta", data));
        } catch (RuntimeException e) {
            reply(ex, envelope(400, String.valueOf(e), null));
        }
    }

    private JsonObject register(JsonObject req) {
        String mail = str(req, "UserMail");
        if (mail == null || store.usersByMail.containsKey(mail)) return null;
        return newUser(mail, decrypt(SESSION_SECRET, str(req, "Password")), 1);
    }

    private JsonObject login(JsonObject req) {
        JsonObject user = store.usersByMail.get(String.valueOf(str(req, "UserMail")));
        String password = decrypt(SESSION_SECRET, str(req, "Password"));
        if (user == null || password == null || !password.equals(str(user, "_password"))) return null;
        store.usersByToken.values().remove(user);
        return issueToken(user);
    }

    private JsonObject newUser(String mail, String password, int type) {
        JsonObject user = new JsonObject();
        user.addProperty("UserId", UUID.randomUUID().toString());
        user.addProperty("UserType", type);
        user.addProperty("IsNew", true);
        if (mail != null) {
            user.addProperty("_password", password);
            store.usersByMail.put(mail, user);
        }
        return issueToken(user);
    }

    private JsonObject issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        user.addProperty("Token", token);
        store.usersByToken.put(token, user);
        JsonObject out = user.deepCopy();
        out.remove("_password");
        return out;
    }

    /** The wire format of both REST servers: {"Data":...,"Response":{"Code":...}}. */
    private static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        if (data != null) o.add("Data", data);
        JsonObject r = new JsonObject();
        r.addProperty("Code", code);
        JsonObject n = new JsonObject();
        n.addProperty("Title", code == 200 ? "Ok" : "Error");
        n.addProperty("Description", code == 200 ? "OK" : message);
        r.add("Notification", n);
        r.addProperty("Message", message);
        for (String k : new String[]{"Severity", "Category", "MinTime", "MaxTime"}) r.addProperty(k, 0);
        o.add("Response", r);
        return o;
    }

    private static void reply(HttpExchange ex, JsonObject json) throws IOException {
        byte[] b = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** HomeHub over server-sent events: negotiate, connect (the stream), start, abort. */
    private void hub(HttpExchange ex, String action, Map<String, String> q) throws IOException {
        switch (action) {
            case "negotiate": {
                JsonObject o = new JsonObject();
                o.addProperty("Url", "/signalr");
                o.addProperty("ConnectionToken", UUID.randomUUID().toString());
                o.addProperty("ConnectionId", UUID.randomUUID().toString());
                o.addProperty("ProtocolVersion", "1.3");
                o.addProperty("TryWebSockets", false);
                reply(ex, o);
                return;
            }
            case "connect": {
                ex.getResponseHeaders().set("Content-Type", "text/event-stream");
                ex.sendResponseHeaders(200, 0);
                OutputStream os = ex.getResponseBody();
                os.write("data: initialized\n\n".getBytes(StandardCharsets.UTF_8));
                os.flush();
                JsonObject user = store.usersByToken.get(String.valueOf(q.get("token")));
                boolean known = user != null && str(user, "UserId").equals(q.get("userId"));
                hubStreams.put(String.valueOf(q.get("connectionToken")), new Object[]{q.get("userId"), os});
                // The hub first tells the client whether its token is valid (1) or not (2).
                JsonObject ack = new JsonObject();
                ack.addProperty("t", known ? 0 : -1);
                JsonObject c = new JsonObject();
                c.addProperty("c", known ? 1 : 2);
                ack.add("d", c);
                hubSend(os, ack);
                return; // the stream stays open for publish
            }
            case "start": {
                JsonObject o = new JsonObject();
                o.addProperty("Response", "started");
                reply(ex, o);
                return;
            }
            case "abort": {
                Object[] c = hubStreams.remove(String.valueOf(q.get("connectionToken")));
                if (c != null) ((OutputStream) c[1]).close();
                ex.sendResponseHeaders(200, -1);
                ex.close();
                return;
            }
            default:
                ex.sendResponseHeaders(404, -1);
                ex.close();
        }
    }

    private boolean hubSend(OutputStream os, JsonObject payload) {
        JsonObject call = new JsonObject();
        call.addProperty("H", "HomeHub");
        call.addProperty("M", "receive");
        JsonArray args = new JsonArray();
        args.add(payload);
        call.add("A", args);
        JsonObject msg = new JsonObject();
        msg.addProperty("C", UUID.randomUUID().toString());
        JsonArray m = new JsonArray();
        m.add(call);
        msg.add("M", m);
        try {
            synchronized (os) {
                os.write(("data: " + msg + "\n\n").getBytes(StandardCharsets.UTF_8));
                os.flush();
            }
            return true;
        } catch (IOException e) {
            hubStreams.values().removeIf(c -> c[1] == os);
            return false;
        }
    }

    // ---- TCP ingest ----------------------------------------------------------------------

    /** The port of the TCP frame ingest. */
    public int ingestPort() {
        return ingest.getLocalPort();
    }

    /** The ingest address as the tracker's configuration names it. */
    public String ingestHost() {
        return ingest.getInetAddress().getHostAddress();
    }

    private void acceptFrames() {
        while (running) {
            try {
                Socket s = ingest.accept();
                daemon(() -> frameConnection(s), "sdk-stub-frame").start();
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    /** One frame per connection; the client gives no length, so the frame ends when it pauses. */
    private void frameConnection(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(300);
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            long deadline = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < deadline) {
                try {
                    int n = in.read(b);
                    if (n < 0) break;
                    buf.write(b, 0, n);
                } catch (SocketTimeoutException t) {
                    if (buf.size() > 0) break;
                }
            }
            JsonObject frame = decryptFrame(buf.toString(StandardCharsets.UTF_8));
            if (frame != null) store.frames.add(frame);
            OutputStream out = socket.getOutputStream();
            out.write(("{\"Code\":" + (frame != null ? 1 : 7) + "}").getBytes(StandardCharsets.UTF_8));
            out.flush();
            // The client reads the answer until its own read timeout, then closes.
            socket.setSoTimeout(10000);
            while (in.read(b) >= 0) { }
        } catch (IOException ignored) {
        }
    }

    private static JsonObject decryptFrame(String message) {
        String json = decrypt(FRAME_SECRET, message);
        if (json == null) return null;
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Base64 of IV(16) + AES/CBC/PKCS5 ciphertext under the SHA-256 of the secret; null when it does not decrypt. */
    static String decrypt(String secret, String base64) {
        if (base64 == null) return null;
        try {
            byte[] all = Base64.getMimeDecoder().decode(base64.trim());
            byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(all, 16)));
            return new String(c.doFinal(Arrays.copyOfRange(all, 16, all.length)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- helpers -------------------------------------------------------------------------

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /** By hand: starts the servers and prints the ds.hosts value and the ingest port. */
    public static void main(String[] args) throws Exception {
        SdkServerStub s = start();
        System.out.println("-Dds.hosts=" + s.baseUrl() + "  TCP ingest " + s.ingestHost() + ":" + s.ingestPort());
        Thread.currentThread().join();
    }

    /** The configuration the server hands out, naming its own ingest. */
    public static JsonObject defaultConfig(SdkServerStub s) {
        JsonObject sensor = new JsonObject();
        sensor.addProperty("Log", true);
        sensor.addProperty("MinSpeedThreshold", 5);
        sensor.addProperty("AccelerationThresholdMs2", 3.0);
        JsonObject sensors = new JsonObject();
        for (String k : new String[]{"AccelerationVelocity", "DecelerationVelocity", "LateralAcceleration", "SpeedBumps"}) sensors.add(k, sensor.deepCopy());
        JsonObject battery = new JsonObject();
        int[][] rates = {{1, 1, 15}, {5, 1, 30}, {10, 1, 60}};
        String[] levels = {"Standard", "Low", "Critical"};
        for (int i = 0; i < 3; i++) {
            JsonObject r = new JsonObject();
            r.addProperty("Frame_Rate", rates[i][0]);
            r.addProperty("GPSPPS_Rate", rates[i][1]);
            r.addProperty("Transmit_Rate", rates[i][2]);
            battery.add(levels[i], r);
        }
        JsonObject c = new JsonObject();
        c.addProperty("DS_ServiceIP", s.ingestHost());
        c.addProperty("DS_ServicePort", s.ingestPort());
        c.addProperty("GPS_Timeout", 30);
        c.addProperty("MaxGPS_Error", 50);
        c.addProperty("MaxGPS_TransmitFrames", 20);
        c.addProperty("STNumberTransmitFrames", 20);
        c.addProperty("BT_ServiceStopTimeOut", 10);
        c.add("Battery", battery);
        c.add("Sensors", sensors);
        return c;
    }
}
