/*
 * Stand-in for the app's backend server (the one behind R.string.tBookingClient_baseURI): a small
 * local HTTP server on this machine, started in-process by tests and by the README's start. It
 * serves every path of res/values/api.xml with the app's wire format ({"meta":{...},"response":...}),
 * hands out tokens on the Basic-auth call, answers 401 only for a missing or unknown token, and
 * answers from what it is sent and what it stored (Store). Handlers are grouped by area in
 * UserApi, PlannerApi, TransferApi, ParkingApi, TransitApi, MobilityApi and RoutesApi.
 * Port: DEFAULT_PORT (the port of tBookingClient_baseURI); system property umabase.backend.port
 * overrides it.
 */
package com.caldalio.umabase.stubserver;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BackendStub {

    public static final int DEFAULT_PORT = 18089;
    public static final String PORT_PROPERTY = "umabase.backend.port";

    static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static BackendStub running;

    /** One request: its path arguments (the '*' segments), query, body, caller and the reply meta. */
    static final class Call {
        String method, token, host;
        final List<String> args = new ArrayList<>();
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        JsonNode body;
        ObjectNode user;
        int code = 200;
        String error, validationURL, redirect;
        boolean bare;
        final ObjectNode top = MAPPER.createObjectNode();
        byte[] raw;
        String rawType;

        String arg(int i) { return args.get(i); }
        long argLong(int i) { return Long.parseLong(args.get(i)); }
        String query(String k) { return query.get(k); }
        double queryDouble(String k, double def) { String v = query.get(k); return v == null || v.isEmpty() ? def : Double.parseDouble(v); }
        long uid() { return user.path("id").asLong(); }
        JsonNode body(String k) { return body == null ? MAPPER.missingNode() : body.path(k); }
        Object fail(int c, String msg) { code = c; error = msg; return null; }
        String base() { return "http://" + host + "/"; }
    }

    interface Handler { Object run(Call c) throws Exception; }

    private record Route(String method, String[] seg, boolean auth, Handler handler) {}

    /** While set, the backend cannot be reached (a phone without signal): each connection is dropped unanswered. */
    public volatile boolean unreachable;

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    private final Store store = new Store();

    private BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; }));
        server.createContext("/", this::handle);
        UserApi.routes(this, store);
        PlannerApi.routes(this, store);
        TransferApi.routes(this, store);
        ParkingApi.routes(this, store);
        TransitApi.routes(this, store);
        MobilityApi.routes(this, store);
        RoutesApi.routes(this, store);
    }

    /** Starts the stand-in on the port of the system property umabase.backend.port, else DEFAULT_PORT. */
    public static BackendStub start() {
        return start(Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
    }

    /** Starts the stand-in (fresh data) on the given port; returns the running one if already started. */
    public static synchronized BackendStub start(int port) {
        if (running == null) {
            try {
                running = new BackendStub(port);
            } catch (IOException e) {
                throw new IllegalStateException("Backend stand-in cannot listen on port " + port, e);
            }
            running.server.start();
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public static synchronized BackendStub get() { return running; }

    public int port() { return server.getAddress().getPort(); }

    /** The stored data: users, bookings, tickets... and the SMS/mail outbox (Store.lastMessageTo). */
    public Store store() { return store; }

    public static void main(String[] args) throws Exception {
        BackendStub s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
        System.out.println("Backend stand-in listening on http://localhost:" + s.port() + "/ (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    /** Registers a handler; pattern segments "*" match any one segment and become the call's args. */
    void on(String method, String pattern, boolean auth, Handler handler) {
        routes.add(new Route(method, pattern.substring(1).split("/"), auth, handler));
    }

    private Route match(String method, String[] seg, List<String> args) {
        Route best = null;
        int bestLit = -1;
        for (Route r : routes) {
            if (!r.method.equals(method) || r.seg.length != seg.length) continue;
            int lit = 0;
            boolean ok = true;
            for (int i = 0; ok && i < seg.length; i++) {
                if (r.seg[i].equals(seg[i])) lit++;
                else ok = r.seg[i].equals("*");
            }
            if (ok && lit > bestLit) { best = r; bestLit = lit; }
        }
        if (best != null)
            for (int i = 0; i < seg.length; i++) if (best.seg[i].equals("*")) args.add(seg[i]);
        return best;
    }

    private void handle(HttpExchange ex) throws IOException {
        if (unreachable) { ex.close(); return; }
        try {
            Call c = new Call();
            c.method = ex.getRequestMethod();
            c.host = ex.getRequestHeaders().getFirst("Host");
            ex.getRequestHeaders().forEach((k, v) -> c.headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
            String auth = c.headers.get("authorization");
            if (auth != null && auth.startsWith("Token ")) c.token = auth.substring(6).trim();
            String rq = ex.getRequestURI().getRawQuery();
            if (rq != null)
                for (String p : rq.split("&")) {
                    int i = p.indexOf('=');
                    if (i > 0) c.query.put(dec(p.substring(0, i)), dec(p.substring(i + 1)));
                }
            String path = ex.getRequestURI().getRawPath();
            String[] seg = (path.startsWith("/") ? path.substring(1) : path).split("/");
            for (int i = 0; i < seg.length; i++) seg[i] = dec(seg[i]);
            byte[] in = ex.getRequestBody().readAllBytes();
            if (in.length > 0 && (in[0] == '{' || in[0] == '[')) c.body = MAPPER.readTree(in);
            Route r = match(c.method, seg, c.args);
            if (r == null) { reply(ex, 404, "text/plain", ("No such path: " + c.method + " " + path).getBytes(StandardCharsets.UTF_8)); return; }
            Object result;
            synchronized (store) {
                c.user = c.token == null ? null : store.userByToken(c.token);
                if (r.auth && c.user == null) { reply(ex, 401, "text/plain", new byte[0]); return; }
                result = r.handler.run(c);
            }
            if (c.redirect != null) { ex.getResponseHeaders().set("Location", c.redirect); reply(ex, 302, "text/plain", new byte[0]); return; }
            if (c.raw != null) { reply(ex, 200, c.rawType, c.raw); return; }
            if (c.bare) { reply(ex, 200, "application/json", MAPPER.writeValueAsBytes(result)); return; }
            ObjectNode out = MAPPER.createObjectNode();
            out.set("meta", json("code", c.code, "errorMessage", c.error, "validationURL", c.validationURL));
            if (result != null) out.set("response", tree(result));
            out.setAll(c.top);
            reply(ex, 200, "application/json", MAPPER.writeValueAsBytes(out));
        } catch (Exception e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("text") || type.endsWith("json") ? "; charset=utf-8" : ""));
        ex.getResponseHeaders().set("Connection", "close"); // no kept-alive sockets left behind by a stop and restart
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        ex.close();
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    static String basicUser(Call c) {
        String a = c.headers.get("authorization");
        if (a == null || !a.startsWith("Basic ")) return null;
        return new String(Base64.getDecoder().decode(a.substring(6).trim()), StandardCharsets.UTF_8);
    }

    // ---- JSON helpers ----

    static JsonNode tree(Object v) { return v instanceof JsonNode ? (JsonNode) v : MAPPER.valueToTree(v); }

    /** An object from key/value pairs; null values are left out. */
    static ObjectNode json(Object... kv) {
        ObjectNode n = MAPPER.createObjectNode();
        for (int i = 0; i + 1 < kv.length; i += 2)
            if (kv[i + 1] != null && !(kv[i + 1] instanceof JsonNode && ((JsonNode) kv[i + 1]).isMissingNode()))
                n.set((String) kv[i], tree(kv[i + 1]));
        return n;
    }

    static ArrayNode all(Iterable<?> items) {
        ArrayNode n = MAPPER.createArrayNode();
        for (Object v : items) n.add(tree(v));
        return n;
    }

    static ArrayNode array(Object... items) { return all(List.of(items)); }

    static ObjectNode copy(JsonNode n) { return n == null || !n.isObject() ? MAPPER.createObjectNode() : ((ObjectNode) n).deepCopy(); }

    static ObjectNode action(String type, String text) { return json("type", type, "text", text, "available", true); }

    // ---- geo and money helpers ----

    /** Great-circle distance in metres. */
    static double dist(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static double dist(JsonNode a, JsonNode b) {
        return dist(a.path("lat").asDouble(), a.path("lon").asDouble(), b.path("lat").asDouble(), b.path("lon").asDouble());
    }

    /** Google encoded polyline of lat,lon pairs. */
    static String polyline(double... latLon) {
        StringBuilder sb = new StringBuilder();
        long pLat = 0, pLon = 0;
        for (int i = 0; i + 1 < latLon.length; i += 2) {
            long lat = Math.round(latLon[i] * 1e5), lon = Math.round(latLon[i + 1] * 1e5);
            enc(sb, lat - pLat);
            enc(sb, lon - pLon);
            pLat = lat;
            pLon = lon;
        }
        return sb.toString();
    }

    private static void enc(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) { sb.append((char) ((0x20 | (v & 0x1f)) + 63)); v >>= 5; }
        sb.append((char) (v + 63));
    }

    static String money(double euros) { return String.format(Locale.US, "%.2f €", euros); }

    static String km(double metres) { return metres < 1000 ? Math.round(metres) + " m" : String.format(Locale.US, "%.1f km", metres / 1000); }

    static String minutes(double seconds) { return Math.max(1, Math.round(seconds / 60)) + " min"; }

    static double round2(double v) { return Math.round(v * 100) / 100.0; }
}
