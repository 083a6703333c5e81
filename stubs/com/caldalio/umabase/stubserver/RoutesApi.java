/*
 * Backend stand-in, driver routes and tracker area: route-tracking config per travel program,
 * manual routes (distance from their points), recorded routes (created, fed with GPS points by the
 * tracker upload, finished with the tracked distance), listing grouped by day, details, edition,
 * deletion, sending to the company, tracking-platform users and shared-route companion events. A
 * route of a company profile carries the company's booking breaks.
 * Statuses follow DriverRoute: 100 recording, 250 pending data, 350 ready to send, 400 sent.
 */
package com.caldalio.umabase.stubserver;

import static com.caldalio.umabase.stubserver.BackendStub.MAPPER;
import static com.caldalio.umabase.stubserver.BackendStub.array;
import static com.caldalio.umabase.stubserver.BackendStub.all;
import static com.caldalio.umabase.stubserver.BackendStub.action;
import static com.caldalio.umabase.stubserver.BackendStub.json;

import com.caldalio.umabase.stubserver.BackendStub.Call;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RoutesApi {

    static final int RECORDING = 100, PENDING_DATA = 250, READY = 350, SENT = 400, DELETED = -500;

    private RoutesApi() {}

    static void routes(BackendStub s, Store st) {
        String r = "/api/*/routes";
        s.on("GET", r + "/config", true, c -> {
            boolean can = false;
            String platform = "builtin"; // the engine a route-tracking program uses unless the company set another
            for (JsonNode p : c.user.withArray("profiles"))
                for (JsonNode tp : p.path("travelPrograms"))
                    if (tp.path("type").asText().equals("routeTracking")) {
                        can = true;
                        platform = tp.path("trackingPlatform").asText(platform);
                    }
            return json("config", json("manualRouteDisabled", !can, "shareRouteAllowed", can, "useTracker", can, "platform", platform));
        });
        s.on("POST", r + "/manual", true, c -> {
            ObjectNode rt = create(st, c, c.body);
            rt.put("distanceMeters", (long) manualMetres(rt)).put("distanceEstimatedMeters", (long) manualMetres(rt)).put("distanceType", 1);
            if (!rt.hasNonNull("timeFinish")) rt.put("timeFinish", rt.path("timeStart").asLong());
            return json("routeTracking", status(c, rt));
        });
        s.on("POST", r + "/auto", true, c -> {
            ObjectNode rt = create(st, c, c.body);
            rt.put("status", RECORDING).put("statusText", "Recording").put("editable", false).put("distanceType", 2);
            companyBreaks(c, rt);
            return json("routeTracking", rt);
        });
        s.on("PUT", r + "/*/finish", true, c -> {
            ObjectNode rt = Store.ownedBy(st.routes, c.argLong(1), c.uid());
            if (rt == null) return c.fail(404, "No such route");
            if (rt.path("status").asInt() != RECORDING) return c.fail(400, "This route is not being recorded");
            merge(rt, c.body);
            long tracked = (long) tracked(st, rt.path("id").asLong());
            // no points uploaded (yet): the distance the app's engine measured (an SDK trip), else the estimate from its ends
            long measured = rt.path("distanceMeters").asLong();
            rt.put("distanceTrackedMeters", tracked).put("distanceMeters", tracked > 0 ? tracked : measured > 0 ? measured : (long) manualMetres(rt));
            if (!rt.hasNonNull("timeFinish")) rt.put("timeFinish", System.currentTimeMillis());
            return json("routeTracking", status(c, rt));
        });
        s.on("GET", r + "/*", true, c -> {
            ObjectNode rt = Store.ownedBy(st.routes, c.argLong(1), c.uid());
            return rt == null || rt.path("status").asInt() == DELETED ? c.fail(404, "No such route") : json("routeTracking", rt);
        });
        s.on("DELETE", r + "/*", true, c -> {
            ObjectNode rt = Store.ownedBy(st.routes, c.argLong(1), c.uid());
            if (rt == null || rt.path("status").asInt() == DELETED) return c.fail(404, "No such route");
            if (rt.path("status").asInt() == SENT) return c.fail(400, "A sent route cannot be deleted");
            rt.put("status", DELETED).put("statusText", "Deleted");
            return null;
        });
        s.on("PUT", r + "/*", true, c -> {
            ObjectNode rt = Store.ownedBy(st.routes, c.argLong(1), c.uid());
            if (rt == null || rt.path("status").asInt() == DELETED) return c.fail(404, "No such route");
            if (!rt.path("editable").asBoolean()) return c.fail(400, "This route cannot be changed");
            merge(rt, c.body);
            if (rt.path("distanceType").asInt() == 1) rt.put("distanceMeters", (long) manualMetres(rt));
            status(c, rt);
            return null;
        });
        s.on("POST", r + "/send", true, c -> {
            for (JsonNode id : c.body("idRouteList")) {
                ObjectNode rt = Store.ownedBy(st.routes, id.asLong(), c.uid());
                if (rt == null) return c.fail(404, "No such route: " + id.asLong());
                if (rt.path("status").asInt() != READY) return c.fail(400, "Route " + id.asLong() + " is not ready to be sent");
            }
            for (JsonNode id : c.body("idRouteList")) {
                ObjectNode rt = st.routes.get(id.asLong());
                rt.put("status", SENT).put("statusText", "Sent").put("statusTextShort", "Sent").put("editable", false);
                rt.set("actions", array(action("repeatRoute", "Repeat"), action("backward", "Return trip")));
            }
            return null;
        });
        s.on("POST", r + "/list", true, c -> {
            long pp = c.body("idUserPaymentProfile").asLong(), last = lastDate(c.body("routeFilter").path("lastDate").asText(null));
            int count = c.body("routeCount").asInt(20);
            List<ObjectNode> l = new ArrayList<>();
            for (ObjectNode rt : Store.owned(st.routes, c.uid()))
                if (rt.path("status").asInt() != DELETED && (pp == 0 || rt.path("idUserPaymentProfile").asLong() == pp) && rt.path("timeStart").asLong() < last
                        && (!c.body("onlyToSend").asBoolean() || rt.path("status").asInt() == READY)) l.add(rt);
            l.sort((x, y) -> Long.compare(y.path("timeStart").asLong(), x.path("timeStart").asLong()));
            Map<String, ObjectNode> groups = new LinkedHashMap<>();
            SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.US), hm = new SimpleDateFormat("HH:mm", Locale.US);
            for (ObjectNode rt : l.subList(0, Math.min(count, l.size()))) {
                Date d = new Date(rt.path("timeStart").asLong());
                groups.computeIfAbsent(day.format(d), k -> json("date", k, "routeList", MAPPER.createArrayNode())).withArray("routeList").add(json("id", rt.path("id").asLong(),
                        "status", rt.path("status").asInt(), "statusText", rt.path("statusText").asText(), "timeStart", hm.format(d),
                        "timeStartTimestamp", String.valueOf(d.getTime()), "originAddressString", rt.path("originAddressString").asText(null),
                        "distance", BackendStub.km(rt.path("distanceMeters").asDouble())));
            }
            return json("routeHistory", all(groups.values()));
        });
        s.on("POST", r + "/platformUser", true, c -> {
            if (c.body("idPlatformUser").asText("").isEmpty()) return c.fail(400, "A platform user id is needed");
            c.user.put("idPlatformUser", c.body("idPlatformUser").asText());
            return json("userMessage", json("idPlatformUser", c.body("idPlatformUser").asText(), "platform", c.body("platform").asText("uma")));
        });
        s.on("POST", r + "/*/share/*", true, c -> {
            ObjectNode rt = st.routes.get(c.argLong(1));
            if (rt == null || rt.path("status").asInt() == DELETED) return c.fail(404, "No such route");
            ObjectNode owner = st.users.get(rt.path("idUser").asLong());
            ObjectNode ev = json("idRouteTracking", rt.path("id").asLong(), "idUserPaymentProfile", c.body("idUserPaymentProfile").asLong(),
                    "lat", c.body("lat").asDouble(), "lon", c.body("lon").asDouble(), "type", c.arg(2), "dateCreated", System.currentTimeMillis(),
                    "routeOwnerName", owner == null ? null : (owner.path("name").asText("") + " " + owner.path("surname").asText("")).trim());
            ObjectNode me = null;
            for (JsonNode cu : rt.withArray("companionUsers")) if (cu.path("idUser").asLong() == c.uid()) me = (ObjectNode) cu;
            if (me == null) {
                me = json("idUser", c.uid(), "firstName", c.user.path("name").asText(null), "lastName", c.user.path("surname").asText(null));
                rt.withArray("companionUsers").add(me);
            }
            me.withArray("routeTrackingCompanionEvents").add(ev);
            return ev;
        });
        s.on("POST", "/tracker/routes/*/points", true, c -> {
            ObjectNode rt = Store.ownedBy(st.routes, c.argLong(0), c.uid());
            if (rt == null) return c.fail(404, "No such route");
            // the app uploads a route's points once its recording has finished
            if (rt.path("status").asInt() == DELETED || rt.path("status").asInt() == SENT) return c.fail(400, "This route takes no more points");
            ArrayNode track = st.tracks.computeIfAbsent(rt.path("id").asLong(), k -> MAPPER.createArrayNode());
            for (JsonNode p : c.body("routePointList")) track.add(p);
            rt.put("distanceTrackedMeters", (long) tracked(st, rt.path("id").asLong()));
            if (rt.path("status").asInt() != RECORDING && rt.path("distanceTrackedMeters").asLong() > 0) rt.put("distanceMeters", rt.path("distanceTrackedMeters").asLong());
            return null;
        });
    }

    private static ObjectNode create(Store st, Call c, JsonNode body) {
        ObjectNode rt = BackendStub.copy(body);
        long id = st.id();
        rt.put("id", id).put("idUser", c.uid()).put("platform", rt.path("platform").asText("uma")).put("timeZone", "Europe/Madrid");
        if (rt.path("timeStart").asLong() <= 0) rt.put("timeStart", System.currentTimeMillis());
        if (rt.path("idTravelProgram").asLong() == 0) rt.put("idTravelProgram", Store.TP_ROUTES);
        st.routes.put(id, rt);
        return rt;
    }

    private static void merge(ObjectNode rt, JsonNode body) {
        if (body == null) return;
        body.fields().forEachRemaining(e -> {
            if (!e.getValue().isNull() && !List.of("id", "idUser", "status", "editable", "actions", "companionUsers", "distanceTrackedMeters").contains(e.getKey()))
                rt.set(e.getKey(), e.getValue());
        });
    }

    /** Sum of the legs through origin, the points and destination, with a road factor. */
    private static double manualMetres(JsonNode rt) {
        List<double[]> pts = new ArrayList<>();
        if (rt.path("originLat").asDouble() != 0) pts.add(new double[]{rt.path("originLat").asDouble(), rt.path("originLon").asDouble()});
        for (JsonNode p : rt.path("points")) pts.add(new double[]{p.path("lat").asDouble(), p.path("lon").asDouble()});
        if (rt.path("destinationLat").asDouble() != 0) pts.add(new double[]{rt.path("destinationLat").asDouble(), rt.path("destinationLon").asDouble()});
        double m = 0;
        for (int i = 0; i + 1 < pts.size(); i++) m += BackendStub.dist(pts.get(i)[0], pts.get(i)[1], pts.get(i + 1)[0], pts.get(i + 1)[1]);
        return m * 1.3;
    }

    private static double tracked(Store st, long id) {
        ArrayNode t = st.tracks.get(id);
        double m = 0;
        for (int i = 0; t != null && i + 1 < t.size(); i++)
            m += BackendStub.dist(t.get(i).path("la").asDouble(), t.get(i).path("lo").asDouble(), t.get(i + 1).path("la").asDouble(), t.get(i + 1).path("lo").asDouble());
        return m;
    }

    /** Ready to send when every mandatory company break of the route has a value; actions follow. */
    private static ObjectNode status(Call c, ObjectNode rt) {
        boolean missing = companyBreaks(c, rt);
        int s = missing ? PENDING_DATA : READY;
        rt.put("status", s).put("statusText", missing ? "Pending data" : "Ready to send").put("statusTextShort", missing ? "Pending" : "Ready").put("editable", true);
        ArrayNode acts = array(action("editRoute", "Edit"), action("deleteRoute", "Delete"), action("editExtra", "Extra data"));
        if (!missing) acts.add(action("sendRoute", "Send"));
        rt.set("actions", acts);
        if (rt.hasNonNull("originLat") && rt.hasNonNull("destinationLat"))
            rt.put("routeWayPoints", BackendStub.polyline(rt.path("originLat").asDouble(), rt.path("originLon").asDouble(),
                    rt.path("destinationLat").asDouble(), rt.path("destinationLon").asDouble()));
        return rt;
    }

    /** A route of a company profile carries the company's breaks, with the values given; true when a mandatory one has none. */
    private static boolean companyBreaks(Call c, ObjectNode rt) {
        boolean company = false, missing = false;
        for (JsonNode p : c.user.withArray("profiles"))
            company |= p.path("id").asLong() == rt.path("idUserPaymentProfile").asLong() && p.path("idCompany").asLong() > 0;
        if (!company) return false;
        ArrayNode bbs = ParkingApi.breaks(c, rt.path("bookingBreaks"));
        for (JsonNode bb : bbs) missing |= bb.path("mandatory").asInt() == 1 && bb.path("value").asText("").isEmpty();
        rt.set("bookingBreaks", bbs);
        return missing;
    }

    private static long lastDate(String s) {
        if (s == null || s.isEmpty()) return Long.MAX_VALUE;
        if (s.matches("\\d+")) return Long.parseLong(s);
        return ParkingApi.time(s, Long.MAX_VALUE);
    }
}
