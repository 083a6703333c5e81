/*
 * Backend stand-in, public-transport area: stops in a map box, stop details with the next buses
 * (from each line's timetable: a bus every N minutes at 20 km/h, first one at 06:00), live bus
 * positions, lines and their shapes, planned arrivals, destinations, trip plans for the planner,
 * ticket titles, purchases (by title or by a bus QR code, charged to the wallet), tickets and their
 * validations (by code or beacon), dynamic QR codes, inspector checks, cancellation and a PDF;
 * stop marker images (a disc of the supplier type's colour).
 */
package com.caldalio.umabase.stubserver;

import static com.caldalio.umabase.stubserver.BackendStub.MAPPER;
import static com.caldalio.umabase.stubserver.BackendStub.array;
import static com.caldalio.umabase.stubserver.BackendStub.all;
import static com.caldalio.umabase.stubserver.BackendStub.action;
import static com.caldalio.umabase.stubserver.BackendStub.dist;
import static com.caldalio.umabase.stubserver.BackendStub.money;
import static com.caldalio.umabase.stubserver.BackendStub.json;

import com.caldalio.umabase.stubserver.BackendStub.Call;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class TransitApi {

    private static final double BUS_MS = 5.55, WALK_MS = 1.4;

    private TransitApi() {}

    static void routes(BackendStub s, Store st) {
        String t = "/api/*/transit";
        s.on("POST", t + "/stops", true, c -> {
            double n = c.body("latNE").asDouble(), e = c.body("lonNE").asDouble(), so = c.body("latSW").asDouble(), w = c.body("lonSW").asDouble();
            JsonNode nearest = nearestStop(st, c.body("userLat").asDouble(), c.body("userLon").asDouble(), Double.MAX_VALUE);
            ArrayNode l = MAPPER.createArrayNode();
            for (JsonNode sp : st.seed("stops")) {
                double la = sp.path("lat").asDouble(), lo = sp.path("lon").asDouble();
                if (la <= n && la >= so && lo <= e && lo >= w)
                    l.add(stopView(st, sp).put("autoSelected", c.body("autoselected").asBoolean() && sp == nearest));
            }
            return json("stops", l);
        });
        s.on("GET", t + "/stops/*", true, c -> {
            JsonNode sp = st.seedById("stops", "idStop", c.arg(1));
            if (sp == null) return c.fail(404, "No such stop");
            ObjectNode d = stopView(st, sp);
            double m = dist(c.queryDouble("userLat", sp.path("lat").asDouble()), c.queryDouble("userLon", sp.path("lon").asDouble()), sp.path("lat").asDouble(), sp.path("lon").asDouble());
            d.put("stopAddress", sp.path("stopName").asText()).put("metersToPoint", BackendStub.km(m)).put("displayMinutesToPoint", BackendStub.minutes(m / WALK_MS))
                    .put("isFavourite", false).put("secondsToUpdateTracking", 30);
            d.set("actions", array(action("buyTicketByTitle", "Buy a ticket"), action("buyTicketByQR", "Scan the bus code")));
            ArrayNode lines = MAPPER.createArrayNode();
            for (JsonNode ln : linesThrough(st, sp.path("idStop").asText()))
                lines.add(lineView(st, ln, "0").put("stopInfoList", nextBuses(st, ln, sp.path("idStop").asText())));
            d.set("lines", lines);
            return json("stop", d, "bookingBreaks", ParkingApi.breaks(c, MAPPER.createArrayNode()));
        });
        s.on("GET", t + "/stops/*/tracking", true, c -> {
            ArrayNode l = MAPPER.createArrayNode();
            for (JsonNode ln : linesThrough(st, c.arg(1))) {
                ArrayNode buses = MAPPER.createArrayNode();
                for (double[] p : busPositions(st, ln)) buses.add(json("lat", p[0], "lon", p[1]));
                l.add(json("idLine", ln.path("idLine").asText(), "nextBusesInfo", nextBuses(st, ln, c.arg(1)), "buses", buses));
            }
            return json("lines", l);
        });
        s.on("GET", t + "/stops/*/destinations/*", true, c -> {
            ArrayNode l = MAPPER.createArrayNode();
            List<String> seen = new ArrayList<>();
            for (JsonNode ln : linesThrough(st, c.arg(1))) {
                if (st.seedById("lines", "idLine", c.arg(2)) != null && !ln.path("idLine").asText().equals(c.arg(2))) continue; // a line: its stops after the origin
                boolean after = st.seedById("lines", "idLine", c.arg(2)) == null;
                for (JsonNode id : ln.path("stops")) {
                    if (id.asText().equals(c.arg(1))) after = true;
                    else if (after && !seen.contains(id.asText())) {
                        seen.add(id.asText());
                        l.add(stopView(st, st.seedById("stops", "idStop", id.asText())));
                    }
                }
            }
            return json("stops", l);
        });
        s.on("POST", t + "/stops/*/times", true, c -> {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(c.body("date").asLong(System.currentTimeMillis()));
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            long day = cal.getTimeInMillis();
            ArrayNode periods = MAPPER.createArrayNode();
            SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.US);
            for (int h = 6; h < 24; h++) {
                ArrayNode entries = MAPPER.createArrayNode();
                for (JsonNode ln : linesThrough(st, c.arg(1))) {
                    if (c.body("idRoute").isTextual() && !c.body("idRoute").asText().equals(ln.path("idLine").asText())) continue;
                    long every = ln.path("every").asLong() * 60000, off = (long) (along(st, ln, c.arg(1)) / BUS_MS * 1000);
                    for (long dep = day + 6 * 3600000L; dep < day + 24 * 3600000L; dep += every) {
                        long at = dep + off;
                        if (at >= day + h * 3600000L && at < day + (h + 1) * 3600000L)
                            entries.add(json("arrivalTime", hm.format(new Date(at)), "tripId", ln.path("idLine").asText() + "-" + hm.format(new Date(dep)),
                                    "shapeId", ln.path("idLine").asText(), "serviceId", "WEEKDAY", "busLineLabel", ln.path("lineLabel").asText(), "busLineName", ln.path("lineName").asText()));
                    }
                }
                if (!entries.isEmpty()) periods.add(json("label", String.format("%02d:00", h), "timestamp", day + h * 3600000L, "entries", entries));
            }
            return json("plannedArrivals", periods);
        });
        s.on("GET", t + "/lines/*", true, c -> {
            JsonNode ln = st.seedById("lines", "idLine", c.arg(1));
            return ln == null ? c.fail(404, "No such line") : lineView(st, ln, c.query("direction") == null ? "0" : c.query("direction"));
        });
        s.on("GET", t + "/tripRoute", true, c -> {
            JsonNode ln = st.seedById("lines", "idLine", String.valueOf(c.query("idShape")));
            if (ln == null) return c.fail(404, "No such trip");
            ObjectNode v = lineView(st, ln, "0");
            return json("shapeMessage", json("idLine", v.path("idLine"), "lineLabel", v.path("lineLabel"), "lineName", v.path("lineName"), "track", v.path("track"),
                    "stopList", v.path("stopList"), "color", v.path("color")));
        });
        s.on("GET", t + "/titles", true, c -> {
            double extra = 0;
            JsonNode a1 = st.seedById("stops", "idStop", String.valueOf(c.query("idOriginStop"))), b1 = st.seedById("stops", "idStop", String.valueOf(c.query("idDestinationStop")));
            if (a1 != null && b1 != null && dist(a1, b1) > 5000) extra = 0.5;
            ArrayNode l = MAPPER.createArrayNode();
            for (JsonNode ti : st.seed("titles")) {
                double price = ti.path("price").asDouble() + extra;
                boolean booked = Store.owned(st.tickets, c.uid()).stream().anyMatch(k -> k.path("idTitle").asLong() == ti.path("id").asLong() && active(k));
                // services: the next three buses of the line from the origin stop (or one open service without them)
                ArrayNode services = MAPPER.createArrayNode();
                JsonNode ln = st.seedById("lines", "idLine", String.valueOf(c.query("idLine")));
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                long now = System.currentTimeMillis();
                if (ln != null && a1 != null)
                    for (int i = 0; i < 3; i++) {
                        long at = now + (waitSeconds(st, ln, a1.path("idStop").asText(), now) + i * ln.path("every").asLong() * 60) * 1000;
                        services.add(json("idSupplierService", "T" + ti.path("id").asLong() + "-" + ln.path("idLine").asText() + "-" + at / 60000, "displayPrice", money(price),
                                "dateLocalTime", day.format(new Date(at)), "available", true, "alreadyBooked", booked));
                    }
                else services.add(json("idSupplierService", "T" + ti.path("id").asLong(), "displayPrice", money(price), "dateLocalTime", day.format(new Date(now)), "available", true, "alreadyBooked", booked));
                l.add(json("id", ti.path("id").asLong(), "name", ti.path("name").asText(), "displayPrice", money(price), "description", ti.path("description").asText(),
                        "expirationTicketMinutes", ti.path("expirationTicketMinutes").asInt(), "tags", array("all"), "supplierServiceList", services));
            }
            return json("ticketTitles", l, "tags", array(json("title", "All", "value", "all")));
        });
        s.on("POST", t + "/titles/validate", true, c -> {
            ArrayNode items = MAPPER.createArrayNode(), ids = MAPPER.createArrayNode();
            double total = 0, extra = 0;
            JsonNode a1 = st.seedById("stops", "idStop", c.body("idOriginStop").asText()), b1 = st.seedById("stops", "idStop", c.body("idDestinationStop").asText());
            if (a1 != null && b1 != null && dist(a1, b1) > 5000) extra = 0.5;
            for (JsonNode it : c.body("purchaseList")) {
                JsonNode ti = st.seedById("titles", "id", it.path("id").asText());
                if (ti == null || it.path("quantity").asInt() < 1) return c.fail(400, "Unknown ticket title");
                for (int i = 0; i < it.path("quantity").asInt(); i++) {
                    double price = ti.path("price").asDouble() + extra;
                    ids.add(unborn(st, c, ti, price, null));
                    total += price;
                    items.add(json("title", ti.path("name").asText(), "displayPrice", money(price), "description", ti.path("description").asText()));
                }
            }
            if (ids.isEmpty()) return c.fail(400, "Choose at least one ticket");
            long pp = c.body("idUserPaymentProfile").asLong();
            return json("validatePayment", UserApi.validatePayment(st, c.uid(), total), "purchaseSummary", json("idUserPaymentProfile", pp,
                    "amount", money(total), "paymentDescription", "Wallet", "paymentName", st.profileName(c.user, pp), "items", items, "idTicketUnbornList", ids));
        });
        s.on("POST", t + "/titles/purchase", true, c -> {
            ArrayNode l = MAPPER.createArrayNode();
            for (JsonNode id : c.body("idTicketUnbornList")) {
                ObjectNode u = Store.ownedBy(st.unborn, id.asLong(), c.uid());
                if (u == null) return c.fail(404, "The purchase expired, start again");
            }
            for (JsonNode id : c.body("idTicketUnbornList")) l.add(issue(st, c, st.unborn.remove(id.asLong())));
            return json("tickets", l);
        });
        s.on("POST", t + "/qr/validate", true, c -> {
            JsonNode ln = lineOfQR(st, c.body("qrCode").asText(""));
            if (ln == null) return c.fail(400, "This code is not a bus code");
            JsonNode ti = st.seed("titles").get(0);
            long pp = c.body("idUserPaymentProfile").asLong(), id = unborn(st, c, ti, ti.path("price").asDouble(), c.body("qrCode").asText());
            st.unborn.get(id).put("line", ln.path("idLine").asText());
            return json("validatePayment", UserApi.validatePayment(st, c.uid(), ti.path("price").asDouble()), "purchaseSummary", json("id", id,
                    "idUserPaymentProfile", pp, "amount", money(ti.path("price").asDouble()), "amountDescription", ti.path("name").asText() + " line " + ln.path("lineLabel").asText(),
                    "paymentDescription", "Wallet", "paymentName", st.profileName(c.user, pp), "validDateFrom", ParkingApi.fmt(System.currentTimeMillis()).substring(0, 10),
                    "validHourFrom", ParkingApi.fmt(System.currentTimeMillis()).substring(11)));
        });
        s.on("PUT", t + "/tickets/purchase", true, c -> {
            ObjectNode u = Store.ownedBy(st.unborn, c.body("idTicketUnborn").asLong(), c.uid());
            if (u == null) return c.fail(404, "The purchase expired, start again");
            for (ObjectNode k : Store.owned(st.tickets, c.uid()))
                if (active(k) && u.path("line").asText().equals(k.path("line").asText()) && k.path("availableValidations").asInt() > 0)
                    return c.fail(423, "You already have a ticket for this line");
            return json("ticketMessage", issue(st, c, st.unborn.remove(u.path("id").asLong())));
        });
        s.on("GET", t + "/tickets/active", true, c -> {
            List<ObjectNode> l = new ArrayList<>();
            for (ObjectNode k : Store.owned(st.tickets, c.uid())) if (active(k)) l.add(refresh(k));
            return json("tickets", all(l));
        });
        s.on("GET", t + "/tickets/recent/*", true, c -> {
            List<ObjectNode> l = new ArrayList<>();
            for (ObjectNode k : Store.owned(st.tickets, c.uid())) if (k.path("idUserPaymentProfile").asLong() == c.argLong(1)) l.add(refresh(k));
            l.sort(Comparator.comparingLong((ObjectNode k) -> k.path("timeInitBooking").asLong()).reversed());
            return json("tickets", all(l));
        });
        s.on("GET", t + "/tickets/*", true, c -> {
            ObjectNode k = Store.ownedBy(st.tickets, c.argLong(1), c.uid());
            return k == null ? c.fail(404, "No such ticket") : json("ticketMessage", refresh(k));
        });
        s.on("GET", t + "/tickets/*/qr", true, c -> {
            ObjectNode k = Store.ownedBy(st.tickets, c.argLong(1), c.uid());
            return k == null ? c.fail(404, "No such ticket") : json("qr", dynamicQR(k, System.currentTimeMillis()));
        });
        s.on("GET", t + "/tickets/*/pdf", true, c -> {
            ObjectNode k = Store.ownedBy(st.tickets, c.argLong(1), c.uid());
            if (k == null) return c.fail(404, "No such ticket");
            c.raw = pdf(k.path("title").asText() + " - " + k.path("locator").asText() + " - " + k.path("displayPrice").asText()
                    + " - valid until " + ParkingApi.fmt(k.path("expires").asLong()));
            c.rawType = "application/pdf";
            return null;
        });
        BackendStub.Handler validate = c -> {
            ObjectNode k = Store.ownedBy(st.tickets, c.argLong(1), c.uid());
            if (k == null) return c.fail(404, "No such ticket");
            refresh(k);
            if (k.path("status").asInt() != 1 || System.currentTimeMillis() > k.path("expires").asLong()) return c.fail(400, "This ticket is no longer valid");
            if (k.path("availableValidations").asInt() <= 0) return c.fail(400, "This ticket has no trips left");
            long now = System.currentTimeMillis();
            k.put("availableValidations", k.path("availableValidations").asInt() - 1);
            k.withArray("ticketValidations").add(json("idValidation", st.id(), "title", "Validated " + ParkingApi.fmt(now),
                    "qrCodeToShow", dynamicQR(k, now), "codeType", "QR", "beacon", c.body("idBeacon").asText(null)));
            return refresh(k);
        };
        s.on("PUT", t + "/tickets/*/validate", true, c -> lineOfQR(st, c.body("validationContent").asText("")) == null
                ? c.fail(400, "This is not the code of a ticket validator") : validate.run(c)); // by the validator's code on the bus
        s.on("PUT", t + "/tickets/*/validateBeacon", true, validate);
        s.on("GET", "/files/transit/*/*", false, c -> { // a stop marker: a disc of the supplier's colour, sized by kind
            JsonNode ty = st.seedById("supplierTypes", "type", c.arg(0));
            if (ty == null) return c.fail(404, "No such supplier type");
            int size = c.arg(1).startsWith("dot") ? 16 : c.arg(1).startsWith("mini") ? 24 : c.arg(1).startsWith("selected") ? 64 : 40;
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(java.awt.Color.decode(ty.path("color").asText()));
            g.fillOval(0, 0, size, size);
            g.dispose();
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", png);
            c.raw = png.toByteArray();
            c.rawType = "image/png";
            return null;
        });
        s.on("POST", t + "/qr/check", true, c -> {
            String[] q = c.body("qrCode").asText("").split(":");
            ArrayNode l = MAPPER.createArrayNode();
            if (q.length == 4 && q[0].equals("TKT")) {
                ObjectNode k = st.tickets.get(Long.parseLong(q[1]));
                if (k != null && dynamicQR(k, Long.parseLong(q[2]) * 60000).equals(c.body("qrCode").asText())) l.add(refresh(k));
            }
            return json("tickets", l);
        });
        s.on("POST", t + "/tickets/cancel", true, c -> {
            ObjectNode k = Store.ownedBy(st.tickets, c.body("idTicketToInvoice").asLong(), c.uid());
            if (k == null) return c.fail(404, "No such ticket");
            if (k.path("status").asInt() != 1 || k.withArray("ticketValidations").size() > 0) return c.fail(400, "A used ticket cannot be cancelled");
            k.put("status", -1);
            st.walletMove(c.uid(), k.path("price").asDouble(), "Refund " + k.path("title").asText(), 4, k.path("id").asLong());
            refresh(k);
            return null;
        });
    }

    /** The supplier types with the URLs of their stop marker images. */
    static ArrayNode supplierTypes(Store st, Call c) {
        ArrayNode l = MAPPER.createArrayNode();
        for (JsonNode ty : st.seed("supplierTypes")) {
            String f = c.base() + "files/transit/" + ty.path("type").asInt() + "/";
            l.add(BackendStub.copy(ty).put("imagePin", f + "pin.png").put("miniImagePin", f + "dot.png")
                    .put("selectedImagePin", f + "selected.png").put("nonSelectedImagePin", f + "mini.png"));
        }
        return l;
    }

    static List<JsonNode> linesThrough(Store st, String idStop) {
        List<JsonNode> l = new ArrayList<>();
        for (JsonNode ln : st.seed("lines")) for (JsonNode s : ln.path("stops")) if (s.asText().equals(idStop)) l.add(ln);
        return l;
    }

    static ObjectNode stopView(Store st, JsonNode sp) {
        StringBuilder lines = new StringBuilder();
        for (JsonNode ln : linesThrough(st, sp.path("idStop").asText())) lines.append(lines.length() > 0 ? ", " : "Lines ").append(ln.path("lineLabel").asText());
        return json("idStop", sp.path("idStop").asText(), "stopName", sp.path("stopName").asText(), "lat", sp.path("lat").asDouble(), "lon", sp.path("lon").asDouble(),
                "supplierType", 1, "idSupplier", 1, "supplierName", "City Bus", "stopDescription", lines.toString(), "autoSelected", false);
    }

    private static JsonNode nearestStop(Store st, double lat, double lon, double max) {
        JsonNode best = null;
        for (JsonNode sp : st.seed("stops")) {
            double d = dist(lat, lon, sp.path("lat").asDouble(), sp.path("lon").asDouble());
            if (d <= max && (best == null || d < dist(lat, lon, best.path("lat").asDouble(), best.path("lon").asDouble()))) best = sp;
        }
        return best;
    }

    private static List<JsonNode> stopsOf(Store st, JsonNode ln) {
        List<JsonNode> l = new ArrayList<>();
        for (JsonNode id : ln.path("stops")) l.add(st.seedById("stops", "idStop", id.asText()));
        return l;
    }

    /** Metres along the line from its first stop to the given stop. */
    static double along(Store st, JsonNode ln, String idStop) {
        double m = 0;
        List<JsonNode> s = stopsOf(st, ln);
        for (int i = 0; i < s.size(); i++) {
            if (s.get(i).path("idStop").asText().equals(idStop)) return m;
            if (i + 1 < s.size()) m += dist(s.get(i), s.get(i + 1));
        }
        return m;
    }

    private static long firstDeparture(long now) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        cal.set(Calendar.HOUR_OF_DAY, 6);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /** Seconds until the next bus of the line reaches the stop. */
    static long waitSeconds(Store st, JsonNode ln, String idStop, long now) {
        long every = ln.path("every").asLong() * 60000, first = firstDeparture(now) + (long) (along(st, ln, idStop) / BUS_MS * 1000);
        if (now <= first) return (first - now) / 1000;
        return (every - (now - first) % every) % every / 1000;
    }

    private static String nextBuses(Store st, JsonNode ln, String idStop) {
        long w = waitSeconds(st, ln, idStop, System.currentTimeMillis());
        return BackendStub.minutes(w) + ", " + BackendStub.minutes(w + ln.path("every").asLong() * 60);
    }

    private static List<double[]> busPositions(Store st, JsonNode ln) {
        List<JsonNode> s = stopsOf(st, ln);
        double total = along(st, ln, s.get(s.size() - 1).path("idStop").asText());
        long now = System.currentTimeMillis(), every = ln.path("every").asLong() * 60000, first = firstDeparture(now);
        List<double[]> l = new ArrayList<>();
        for (long dep = first; dep <= now; dep += every) {
            double m = (now - dep) / 1000.0 * BUS_MS;
            if (m > total) continue;
            for (int i = 0; i + 1 < s.size(); i++) {
                double seg = dist(s.get(i), s.get(i + 1));
                if (m <= seg) {
                    double f = m / seg;
                    l.add(new double[]{s.get(i).path("lat").asDouble() + f * (s.get(i + 1).path("lat").asDouble() - s.get(i).path("lat").asDouble()),
                            s.get(i).path("lon").asDouble() + f * (s.get(i + 1).path("lon").asDouble() - s.get(i).path("lon").asDouble())});
                    break;
                }
                m -= seg;
            }
        }
        return l;
    }

    private static ObjectNode lineView(Store st, JsonNode ln, String direction) {
        List<JsonNode> s = stopsOf(st, ln);
        if (!"0".equals(direction)) java.util.Collections.reverse(s);
        double[] pts = new double[s.size() * 2];
        ArrayNode stops = MAPPER.createArrayNode();
        for (int i = 0; i < s.size(); i++) {
            pts[2 * i] = s.get(i).path("lat").asDouble();
            pts[2 * i + 1] = s.get(i).path("lon").asDouble();
            stops.add(stopView(st, s.get(i)));
        }
        return json("idLine", ln.path("idLine").asText(), "lineLabel", ln.path("lineLabel").asText(), "lineName", ln.path("lineName").asText(),
                "lineTitle", ln.path("lineLabel").asText() + " " + ln.path("lineName").asText(), "lineInfo", "Every " + ln.path("every").asInt() + " min",
                "direction", direction, "color", ln.path("color").asText(), "track", BackendStub.polyline(pts), "stopList", stops,
                "actions", array(action("showRouteMap", "Route"), action("showPlannedArrivals", "Timetable"),
                        action("buyTicketByTitle", "Buy to a stop").put("extraInfo", "requestDestination")));
    }

    private static JsonNode lineOfQR(Store st, String qr) {
        for (JsonNode ln : st.seed("lines")) if (qr.toUpperCase(Locale.ROOT).matches(".*\\b" + ln.path("idLine").asText() + "\\b.*")) return ln;
        return null;
    }

    private static long unborn(Store st, Call c, JsonNode title, double price, String qr) {
        long id = st.id();
        st.unborn.put(id, json("id", id, "idUser", c.uid(), "idTitle", title.path("id").asLong(), "title", title.path("name").asText(), "price", price,
                "qrCode", qr, "idUserPaymentProfile", c.body("idUserPaymentProfile").asLong(), "minutes", title.path("expirationTicketMinutes").asInt(),
                "validations", title.path("validations").asInt(1), "description", title.path("description").asText()));
        return id;
    }

    private static ObjectNode issue(Store st, Call c, ObjectNode u) {
        long id = u.path("id").asLong(), now = System.currentTimeMillis();
        String locator = "TK" + Long.toString(id * 7919 % 1000003, 36).toUpperCase(Locale.ROOT);
        ObjectNode k = u.deepCopy().put("status", 1).put("timeInitBooking", now).put("expires", now + u.path("minutes").asLong() * 60000)
                .put("locator", locator).put("displayPrice", money(u.path("price").asDouble())).put("codeType", "QR").put("timeZone", "Europe/Madrid")
                .put("availableValidations", u.path("validations").asInt()).put("paymentName", st.profileName(c.user, u.path("idUserPaymentProfile").asLong()))
                .put("paymentDescription", "Wallet").put("templateHelpURL", c.base() + "web/tos/1");
        st.tickets.put(id, k);
        st.walletMove(c.uid(), -u.path("price").asDouble(), u.path("title").asText(), 4, id);
        return refresh(k);
    }

    private static boolean active(JsonNode k) {
        return k.path("status").asInt() == 1 && System.currentTimeMillis() < k.path("expires").asLong() && k.path("availableValidations").asInt() > 0;
    }

    /** Fields and passes from the ticket's stored state. */
    private static ObjectNode refresh(ObjectNode k) {
        boolean ok = active(k);
        String until = ParkingApi.fmt(k.path("expires").asLong());
        k.put("description", k.path("status").asInt() < 0 ? "Cancelled" : ok ? "Valid until " + until : "Expired");
        k.set("ticketFields", array(json("title", "Locator", "value", k.path("locator").asText()), json("title", "Valid until", "value", until),
                json("title", "Trips left", "value", k.path("availableValidations").asText())));
        k.set("ticketPasses", array(json("id", k.path("id").asLong(), "idTicketToInvoice", k.path("id").asLong(), "locator", k.path("locator").asText(),
                "title", k.path("title").asText(), "qrCode", k.path("locator").asText(), "codeType", "QR", "availableToValidate", ok, "showDefault", true,
                "availableValidations", k.path("availableValidations").asInt(),
                // broadcast over BLE as the 16 bytes of a service UUID (TransitManager.encodeTicketDataForBTBroadcast)
                "validationToken", String.format("%016x%016x", k.path("id").asLong(), (long) k.path("locator").asText().hashCode()))));
        k.put("qrCode", k.path("locator").asText());
        k.set("actions", ok ? array(action("validateReadingQR", "Scan the validator"), action("validateReadingBluetooth", "Validate on the bus"),
                action("refreshQR", "Show code"), action("showTicketPDF", "PDF")) : MAPPER.createArrayNode());
        k.set("secondaryActions", ok && k.withArray("ticketValidations").isEmpty() ? array(action("cancel", "Cancel ticket")) : MAPPER.createArrayNode());
        return k;
    }

    /** A code that changes each minute: TKT:id:minute:check. */
    private static String dynamicQR(JsonNode k, long ts) {
        long minute = ts / 60000;
        return "TKT:" + k.path("id").asLong() + ":" + minute + ":" + Integer.toHexString((k.path("locator").asText() + minute).hashCode());
    }

    /** Walk - bus - walk plans between the stops nearest to both ends that share a line. */
    static ArrayNode plans(Store st, JsonNode from, JsonNode to) {
        ArrayNode l = MAPPER.createArrayNode();
        JsonNode a1 = nearestStop(st, from.path("lat").asDouble(), from.path("lon").asDouble(), 1500), b1 = nearestStop(st, to.path("lat").asDouble(), to.path("lon").asDouble(), 1500);
        if (a1 == null || b1 == null || a1 == b1) return l;
        long now = System.currentTimeMillis();
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.US);
        for (JsonNode ln : linesThrough(st, a1.path("idStop").asText())) {
            if (!linesThrough(st, b1.path("idStop").asText()).contains(ln)) continue;
            double w1 = dist(from, a1), ride = Math.abs(along(st, ln, b1.path("idStop").asText()) - along(st, ln, a1.path("idStop").asText())), w2 = dist(b1, to);
            double wait = Math.max(0, waitSeconds(st, ln, a1.path("idStop").asText(), now + (long) (w1 / WALK_MS * 1000)));
            double dur = w1 / WALK_MS + wait + ride / BUS_MS + w2 / WALK_MS, m = w1 + ride + w2;
            List<String> ids = new ArrayList<>();
            ln.path("stops").forEach(x -> ids.add(x.asText()));
            int i1 = ids.indexOf(a1.path("idStop").asText()), i2 = ids.indexOf(b1.path("idStop").asText()), step = i2 > i1 ? 1 : -1;
            ArrayNode onBoard = MAPPER.createArrayNode(); // the stops the bus calls at, boarding one first
            for (int i = i1; i != i2 + step; i += step) onBoard.add(place(st.seedById("stops", "idStop", ids.get(i))));
            ObjectNode bus = section(2, "Bus", ride, ride / BUS_MS + wait, a1, b1, ln).put("nextBusesInfo", nextBuses(st, ln, a1.path("idStop").asText()));
            bus.set("route", json("type", "FeatureCollection", "features", onBoard));
            ArrayNode secs = array(section(1, "Walk", w1, w1 / WALK_MS, from, a1, null), bus, section(3, "Walk", w2, w2 / WALK_MS, b1, to, null));
            l.add(json("description", "Line " + ln.path("lineLabel").asText() + " " + ln.path("lineName").asText(), "provider", "City Bus",
                    "distance", (float) m, "duration", (float) dur, "departureTime", hm.format(new Date(now)), "arrivalTime", hm.format(new Date(now + (long) dur * 1000)),
                    "idTravelProgram", Store.TP_TRANSIT, "displayPrice", money(st.seed("titles").get(0).path("price").asDouble()), "priceDescription", "Single ticket",
                    "displayDistance", String.format(Locale.US, "%.1f", m / 1000), "displayDistanceUnits", "km",
                    "displayDuration", String.valueOf(Math.round(dur / 60)), "displayDurationUnits", "min", "sections", secs, "stop", stopView(st, a1)));
        }
        return l;
    }

    private static ObjectNode section(int order, String type, double m, double secs, JsonNode from, JsonNode to, JsonNode ln) {
        double[] pts = {from.path("lat").asDouble(), from.path("lon").asDouble(), to.path("lat").asDouble(), to.path("lon").asDouble()};
        return json("order", order, "type", type, "distance", (float) m, "duration", (float) secs, "displayDistance", BackendStub.km(m), "displayDistanceUnits", "",
                "displayDuration", String.valueOf(Math.max(1, Math.round(secs / 60))), "displayDurationUnits", "min",
                "idLine", ln == null ? null : ln.path("idLine").asText(), "source", place(from), "destination", place(to),
                "itinerary", json("type", "LineString", "encodedPolyline", BackendStub.polyline(pts)));
    }

    private static ObjectNode place(JsonNode p) {
        return json("type", "Feature", "geometry", json("type", "Point", "encodedPolyline", BackendStub.polyline(p.path("lat").asDouble(), p.path("lon").asDouble())),
                "properties", json("name", p.path("stopName").asText(p.path("addressField").asText("")),
                        "idStop", p.has("idStop") ? Integer.parseInt(p.path("idStop").asText().substring(1)) : 0));
    }

    /** A one-page PDF with one line of text. */
    static byte[] pdf(String text) {
        String esc = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)").replaceAll("[^\\x20-\\x7e]", "?");
        String content = "BT /F1 14 Tf 50 780 Td (" + esc + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] off = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            off[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o1 : off) sb.append(String.format("%010d 00000 n \n", o1));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
