/*
 * Backend stand-in, parking area: parking search (distance from the point sent, price for the stay
 * sent, free spaces from the stored bookings, booking offered once the stay is sent, else its dates
 * asked for), details, bookings (stored, listed, cancelled: status 1 confirmed, -1 cancelled),
 * booking breaks, user vehicles, on-street availability (inside the seeded zone), door opening for
 * a current booking, Qoob charging sessions priced by energy, and the parking web page of
 * ParkingBookingManager.getNewParkingBookingURL.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class ParkingApi {

    static final int CONFIRMED = 1, CANCELLED = -1, SPACES = 50;

    private ParkingApi() {}

    static void routes(BackendStub s, Store st) {
        String p = "/api/*/parking";
        s.on("POST", p + "/search", true, c -> {
            double lat = c.body("latitude").asDouble(40.4168), lon = c.body("longitude").asDouble(-3.7038);
            long from = time(c.body("arrival").asText(null), 0), to = time(c.body("departure").asText(null), 0);
            ArrayNode l = MAPPER.createArrayNode();
            for (JsonNode pk : nearby(st, lat, lon, 20000)) l.add(view(st, pk, lat, lon, from, to));
            return json("parkings", l);
        });
        s.on("GET", p + "/parkings/*", true, c -> {
            JsonNode pk = st.seedById("parkings", "id", c.arg(1));
            if (pk == null) return c.fail(404, "No such parking");
            long from = time(c.query("arrival"), 0), to = time(c.query("departure"), 0);
            return json("parking", view(st, pk, pk.path("lat").asDouble(), pk.path("lon").asDouble(), from, to));
        });
        s.on("POST", p + "/canParkHere/*", true, c -> {
            JsonNode z = st.seed.path("onstreet");
            boolean in = dist(c.body("lat").asDouble(), c.body("lon").asDouble(), z.path("lat").asDouble(), z.path("lon").asDouble()) <= z.path("radius").asDouble();
            String uuid = java.util.UUID.randomUUID().toString(); // the street-parking session the operator's page goes on with
            return json("availability", json("onstreetAvailable", in, "actions", in ? array(action("deepLink", "Pay on-street parking").put("uuid", uuid).put("askBookingBreaks", true)
                    .put("deepLink", c.base() + "web/parking/onstreet?uuid=" + uuid)) : MAPPER.createArrayNode()));
        });
        s.on("POST", p + "/bookings", true, c -> {
            JsonNode pk = st.seedById("parkings", "id", c.body("idParking").asText());
            if (pk == null) return c.fail(404, "No such parking");
            long from = time(c.body("dateInitValue").asText(null), 0), to = time(c.body("dateEndValue").asText(null), 0);
            if (from <= 0 || to <= from) return c.fail(400, "The exit must be after the entry");
            if (to - from < 3600000L) return c.fail(400, "The minimum stay is 1 hour");
            if (occupied(st, pk.path("id").asText(), from, to) >= SPACES) return c.fail(409, "The parking is full for these dates");
            double price = price(pk, (to - from) / 3600000.0);
            long id = st.id();
            ObjectNode b = json("id", id, "idUser", c.uid(), "idParking", pk.path("id").asText(), "parkingName", pk.path("parkingName").asText(),
                    "parkingAddress", pk.path("address").asText(), "parkingLat", pk.path("lat").asDouble(), "parkingLon", pk.path("lon").asDouble(),
                    "dateInit", from, "dateEnd", to, "dateInitValue", c.body("dateInitValue").asText(), "dateEndValue", c.body("dateEndValue").asText(),
                    "customerName", c.body("customerName").asText(c.user.path("name").asText()), "customerEmail", c.body("customerEmail").asText(c.user.path("emailUser").asText()),
                    "customerPhone", c.body("customerPhone").asText(null), "priceCustomer", price, "priceSupplier", price, "priceFormatted", money(price),
                    "locality", "Madrid", "timeZone", "Europe/Madrid", "entryChannel", c.body("entryChannel").asInt(12), "idSupplierBooking", 900000 + id,
                    "idUserPaymentProfile", c.body("idUserPaymentProfile").asLong(), "idTravelProgram", c.body("idTravelProgram").asLong(),
                    "paymentMethodDescription", st.profileName(c.user, c.body("idUserPaymentProfile").asLong()),
                    "transportationType", c.body("transportationType").asText(null), "bookingBreaks", c.body("bookingBreaks"),
                    "accessInfo", "Show the locator " + (900000 + id) + " at the entry", "phoneNumberSupplier", "+34910000001",
                    "cancellationTerms", "Free cancellation until the entry time");
            for (JsonNode v : c.user.withArray("userVehicles")) if (v.path("id").asLong() == c.body("idUserVehicle").asLong()) b.set("userVehicle", v);
            state(b, CONFIRMED, pk);
            st.parkingBookings.put(id, b);
            ObjectNode pp = st.profile(c.user, c.body("idUserPaymentProfile").asLong());
            if (pp == null || pp.path("idCompany").asLong() == 0) st.walletMove(c.uid(), -price, pk.path("parkingName").asText(), 2, id);
            return json("booking", b);
        });
        s.on("GET", p + "/bookings/active", true, c -> {
            List<ObjectNode> l = new ArrayList<>();
            for (ObjectNode b : Store.owned(st.parkingBookings, c.uid()))
                if (b.path("status").asInt() >= 0 && b.path("dateEnd").asLong(Long.MAX_VALUE) > System.currentTimeMillis()) l.add(refresh(st, b));
            l.sort(Comparator.comparingLong(b -> b.path("dateInit").asLong()));
            return json("bookings", all(l));
        });
        s.on("GET", p + "/bookings/*", true, c -> {
            ObjectNode b = Store.ownedBy(st.parkingBookings, c.argLong(1), c.uid());
            return b == null ? c.fail(404, "No such booking") : json("booking", refresh(st, b));
        });
        s.on("DELETE", p + "/bookings/*", true, c -> {
            ObjectNode b = Store.ownedBy(st.parkingBookings, c.argLong(1), c.uid());
            if (b == null) return c.fail(404, "No such booking");
            if (b.path("status").asInt() != CONFIRMED || b.path("dateInit").asLong() <= System.currentTimeMillis())
                return c.fail(400, "This booking can no longer be cancelled");
            state(b, CANCELLED, null);
            st.walletMove(c.uid(), b.path("priceCustomer").asDouble(), "Refund " + b.path("parkingName").asText(), 2, b.path("id").asLong());
            return b;
        });
        s.on("GET", p + "/bookings/*/breaks", true, c -> {
            ObjectNode b = Store.ownedBy(st.parkingBookings, c.argLong(1), c.uid());
            if (b == null && st.profile(c.user, c.argLong(1)) != null) { // a new booking asks by its payment profile: that company's breaks
                ArrayNode l = MAPPER.createArrayNode();
                for (JsonNode au : c.user.withArray("authorizations")) if (au.path("id").asLong() == c.argLong(1)) l.addAll((ArrayNode) au.path("bookingBreaks"));
                return json("bookingBreaks", l);
            }
            return b == null ? c.fail(404, "No such booking") : json("bookingBreaks", breaks(c, b.path("bookingBreaks")));
        });
        s.on("POST", p + "/breaks", true, c -> {
            st.parkingBookings.values().stream().filter(b -> c.body("uuid").asText().equals(b.path("uuid").asText())).forEach(b -> b.set("bookingBreaks", c.body("bookingBreaks")));
            c.user.with("breaksByUUID").set(c.body("uuid").asText(), c.body("bookingBreaks"));
            return null;
        });
        s.on("POST", p + "/vehicles", true, c -> {
            String plate = c.body("plate").asText("").trim().toUpperCase(Locale.ROOT);
            if (plate.isEmpty()) return c.fail(400, "A plate is needed");
            for (JsonNode v : c.user.withArray("userVehicles")) if (v.path("plate").asText().equals(plate)) return c.fail(409, "This vehicle is already registered");
            ObjectNode v = BackendStub.copy(c.body).put("id", st.id()).put("idUser", c.uid()).put("status", 1).put("plate", plate).put("dateCreated", System.currentTimeMillis());
            c.user.withArray("userVehicles").add(v);
            return json("userVehicle", v);
        });
        s.on("DELETE", p + "/vehicles/*", true, c -> UserApi.removeWhere(c.user.withArray("userVehicles"), "id", c.argLong(1)) ? null : c.fail(404, "No such vehicle"));
        s.on("POST", p + "/parkings/*/openDoor", true, c -> {
            JsonNode pk = st.seedById("parkings", "id", c.arg(1));
            if (pk == null) return c.fail(404, "No such parking");
            boolean door = false;
            for (JsonNode d : pk.path("doors")) door |= d.path("id").asLong() == c.body("idDoor").asLong();
            if (!door) return c.fail(404, "No such door");
            ObjectNode b = Store.ownedBy(st.parkingBookings, c.body("idBooking").asLong(), c.uid());
            long now = System.currentTimeMillis();
            if (b == null || !b.path("idParking").asText().equals(c.arg(1)) || b.path("status").asInt() != CONFIRMED
                    || now < b.path("dateInit").asLong() - 900000 || now > b.path("dateEnd").asLong() + 900000)
                return c.fail(403, "There is no current booking for this parking");
            b.withArray("doorOpenings").add(json("idDoor", c.body("idDoor").asLong(), "ts", now));
            return null;
        });
        s.on("POST", p + "/qoob", true, c -> {
            if (c.body("qrContent").asText("").isEmpty()) return c.fail(400, "Scan the charging point code");
            for (ObjectNode b : st.parkingBookings.values())
                if (b.path("qrContent").asText().equals(c.body("qrContent").asText()) && b.path("status").asInt() == CONFIRMED && !b.has("dateEnd"))
                    return c.fail(409, "This charging point is in use");
            long id = st.id(), now = System.currentTimeMillis();
            ObjectNode b = json("id", id, "idUser", c.uid(), "idParking", "Q-" + c.body("qrContent").asText(), "qrContent", c.body("qrContent").asText(),
                    "parkingName", "Qoob " + c.body("parkingName").asText(""), "parkingLat", c.body("parkingLat").asDouble(), "parkingLon", c.body("parkingLon").asDouble(),
                    "dateInit", now, "dateInitValue", fmt(now), "voltage", c.body("voltageVehicle").asInt(230), "typeVehicle", c.body("typeVehicle").asText(null),
                    "idUserPaymentProfile", c.body("idUserPaymentProfile").asLong(), "idTravelProgram", c.body("idTravelProgram").asLong(), "timeZone", "Europe/Madrid");
            state(b, CONFIRMED, null);
            st.parkingBookings.put(id, b);
            return json("booking", b);
        });
        s.on("PUT", p + "/qoob/*", true, c -> {
            ObjectNode b = Store.ownedBy(st.parkingBookings, c.argLong(1), c.uid());
            if (b == null || !b.has("qrContent")) return c.fail(404, "No such charging session");
            if (b.has("dateEnd")) return c.fail(400, "This charging session is already finished");
            long now = System.currentTimeMillis();
            double kwh = b.path("voltage").asDouble() * 16 * (now - b.path("dateInit").asLong()) / 3600000.0 / 1000, price = BackendStub.round2(kwh * 0.30);
            b.put("dateEnd", now).put("dateEndValue", fmt(now)).put("priceCustomer", price).put("priceFormatted", money(price))
                    .put("statusText", String.format(Locale.US, "Finished: %.2f kWh", kwh)).put("cancellable", false);
            b.set("actions", MAPPER.createArrayNode());
            st.walletMove(c.uid(), -price, b.path("parkingName").asText(), 2, b.path("id").asLong());
            return json("booking", b);
        });
        s.on("GET", "/web/parking/newBooking", false, c -> {
            ObjectNode u = st.userByToken(String.valueOf(c.query("t")));
            if (u == null) return UserApi.html(c, "Parking", "<p>Please sign in again.</p>");
            StringBuilder sb = new StringBuilder("<ul>");
            double lat = c.queryDouble("lat", 40.4168), lon = c.queryDouble("lon", -3.7038);
            for (JsonNode pk : nearby(st, lat, lon, 20000))
                sb.append("<li>").append(pk.path("parkingName").asText()).append(" — ").append(BackendStub.km(dist(lat, lon, pk.path("lat").asDouble(), pk.path("lon").asDouble())))
                        .append(", ").append(money(pk.path("rate").asDouble())).append("/h</li>");
            return UserApi.html(c, "Book a parking", "<p>Profile " + st.profileName(u, (long) c.queryDouble("p", 0)) + "</p>" + sb + "</ul>");
        });
    }

    static long time(String s, long def) {
        if (s == null || s.isEmpty()) return def;
        try {
            return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).parse(s).getTime();
        } catch (Exception e) {
            return def;
        }
    }

    static String fmt(long ts) { return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date(ts)); }

    /** Seeded parkings within maxMetres of the point, nearest first. */
    static List<JsonNode> nearby(Store st, double lat, double lon, double maxMetres) {
        List<JsonNode> l = new ArrayList<>();
        for (JsonNode p : st.seed("parkings")) if (dist(lat, lon, p.path("lat").asDouble(), p.path("lon").asDouble()) <= maxMetres) l.add(p);
        l.sort(Comparator.comparingDouble(p -> dist(lat, lon, p.path("lat").asDouble(), p.path("lon").asDouble())));
        return l;
    }

    /** Hourly rate, each started hour counted, each day capped at the daily rate. */
    static double price(JsonNode p, double hours) {
        double rate = p.path("rate").asDouble(), daily = p.path("daily").asDouble();
        int days = (int) (hours / 24);
        return BackendStub.round2(days * daily + Math.min(daily, Math.ceil(hours - days * 24) * rate));
    }

    private static int occupied(Store st, String idParking, long from, long to) {
        int n = 0;
        for (ObjectNode b : st.parkingBookings.values())
            if (b.path("idParking").asText().equals(idParking) && b.path("status").asInt() == CONFIRMED
                    && b.path("dateInit").asLong() < to && b.path("dateEnd").asLong() > from) n++;
        return n;
    }

    /** Priced for the stay sent; without one, for two hours from now, with the dates asked for instead of "Book". */
    private static ObjectNode view(Store st, JsonNode p, double lat, double lon, long from, long to) {
        boolean dated = from > 0 && to > from;
        if (!dated) to = (from = System.currentTimeMillis()) + 7200000;
        double m = dist(lat, lon, p.path("lat").asDouble(), p.path("lon").asDouble()), price = price(p, Math.max(1, (to - from) / 3600000.0));
        int free = SPACES - occupied(st, p.path("id").asText(), from, to);
        return json("id", p.path("id").asText(), "idParking", p.path("idParking").asLong(), "parkingName", p.path("parkingName").asText(),
                "localityName", "Madrid", "address", p.path("address").asText(), "postalCode", p.path("postalCode").asText(), "timeZone", "Europe/Madrid",
                "allowsBooking", true, "allowsPayg", true, "available", free > 0, "dailyRateType", "hourly", "price", price, "displayPrice", money(price),
                "distanceKm", (float) (m / 1000), "displayDistance", BackendStub.km(m), "currency", "EUR", "bookingMinimumHours", 1,
                "description", free + " free spaces · " + money(p.path("rate").asDouble()) + "/h, " + money(p.path("daily").asDouble()) + "/day",
                "entrances", array(json("latitude", p.path("lat").asDouble(), "longitude", p.path("lon").asDouble(), "address", p.path("address").asText())),
                "doors", p.path("doors"), "actions", !dated ? array(action("selectDates", "Choose dates")) : free > 0 ? array(action("nativeAPI", "Book")) : MAPPER.createArrayNode(),
                "parkingFeatures", array(json("text", "Open 24 h")), "timeTableDescription", "Open 24 hours",
                "timeToCancelWarning", "Free cancellation until the entry time");
    }

    /** Sets the state of a booking and the actions that state allows. */
    private static void state(ObjectNode b, int status, JsonNode pk) {
        b.put("status", status).put("statusText", status == CONFIRMED ? "Confirmed" : "Cancelled").put("cancellable", status == CONFIRMED && !b.has("qrContent"));
        ArrayNode acts = MAPPER.createArrayNode();
        if (status == CONFIRMED && pk != null)
            for (JsonNode d : pk.path("doors")) acts.add(action("openDoor", "Open " + d.path("name").asText()).put("extraInfo", d.path("id").asText()));
        if (status == CONFIRMED) acts.add(action("info", "How to get in").put("description", b.path("accessInfo").asText(null)));
        if (b.path("cancellable").asBoolean()) acts.add(action("cancel", "Cancel booking"));
        b.set("actions", acts);
    }

    private static ObjectNode refresh(Store st, ObjectNode b) {
        if (b.path("status").asInt() == CONFIRMED && b.has("dateEnd") && b.path("dateEnd").asLong() < System.currentTimeMillis())
            b.put("statusText", "Finished").put("cancellable", false).set("actions", MAPPER.createArrayNode());
        else if (b.path("status").asInt() == CONFIRMED && b.path("dateInit").asLong() <= System.currentTimeMillis()) {
            b.put("cancellable", false);
            for (java.util.Iterator<JsonNode> it = b.withArray("actions").elements(); it.hasNext(); ) if (it.next().path("type").asText().equals("cancel")) it.remove();
        }
        return b;
    }

    /** Booking breaks of the profile's company (or none), filled with the values stored on the booking. */
    static ArrayNode breaks(Call c, JsonNode stored) {
        ArrayNode l = MAPPER.createArrayNode();
        for (JsonNode au : c.user.withArray("authorizations"))
            for (JsonNode bb : au.path("bookingBreaks")) {
                ObjectNode x = ((ObjectNode) bb).deepCopy();
                for (JsonNode s : stored) if (s.path("id").asLong() == bb.path("id").asLong()) x.set("value", s.path("value"));
                l.add(x);
            }
        return l;
    }
}
