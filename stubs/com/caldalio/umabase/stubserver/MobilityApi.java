/*
 * Backend stand-in, shared-mobility area: free vehicles in a map box with walking distances,
 * vehicle details, bookings through their states (1 reserved for 15 min, 2 started, 3 paused,
 * 4 finished, 5 cancelled, -1 expired) with the actions each state allows, trips priced per minute
 * and charged to the wallet, trunk/seat/horn commands, parking zones, identity documents and the
 * extra user data the providers need (one provider asks for them before booking: what is missing
 * goes with the vehicle's booking action as profile requirements); a company profile asks its
 * booking breaks before booking, by the profile's id.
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

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class MobilityApi {

    static final int RESERVED = 1, STARTED = 2, PAUSED = 3, FINISHED = 4, CANCELLED = 5, EXPIRED = -1;
    private static final long HOLD_MS = 15 * 60000;

    private MobilityApi() {}

    static void routes(BackendStub s, Store st) {
        String m = "/api/*/mobility";
        s.on("POST", m + "/vehicles", true, c -> {
            double la1 = Math.min(c.body("lat1").asDouble(), c.body("lat2").asDouble()), la2 = Math.max(c.body("lat1").asDouble(), c.body("lat2").asDouble());
            double lo1 = Math.min(c.body("lon1").asDouble(), c.body("lon2").asDouble()), lo2 = Math.max(c.body("lon1").asDouble(), c.body("lon2").asDouble());
            ArrayNode l = MAPPER.createArrayNode();
            for (JsonNode v : free(st, c.body("lat").asDouble(), c.body("lon").asDouble(), Double.MAX_VALUE)) {
                double la = v.path("lat").asDouble(), lo = v.path("lon").asDouble();
                if (la >= la1 && la <= la2 && lo >= lo1 && lo <= lo2) l.add(view(v, c.body("lat").asDouble(), c.body("lon").asDouble()));
            }
            return json("vehicles", l);
        });
        s.on("GET", m + "/vehicles/*", true, c -> {
            JsonNode v = st.seedById("vehicles", "idInternal", c.arg(1));
            if (v == null) return c.fail(404, "No such vehicle");
            expire(st);
            ObjectNode vv = view(v, c.queryDouble("userLat", v.path("lat").asDouble()), c.queryDouble("userLon", v.path("lon").asDouble()));
            ObjectNode book = action("bookVehicle", "Book").put("askBookingBreaks", !profileBreaks(c.user, (long) c.queryDouble("idPaymentProfile", 0)).isEmpty());
            if (NEEDS_PROFILE.equals(v.path("provider").asText()))
                book.set("userProfileRequirements", missing(st, c.user, (long) c.queryDouble("idPaymentProfile", 0)));
            vv.set("actions", v.has("bookedBy") ? MAPPER.createArrayNode() : array(book));
            return json("vehicle", vv);
        });
        s.on("POST", m + "/bookings/create/*", true, c -> {
            expire(st);
            ObjectNode v = (ObjectNode) st.seedById("vehicles", "idInternal", c.body("idVehicle").asText());
            if (v == null) return c.fail(404, "No such vehicle");
            if (v.has("bookedBy")) return c.fail(409, "This vehicle is no longer available");
            for (ObjectNode b : Store.owned(st.mobilityBookings, c.uid()))
                if (b.path("status").asInt() >= RESERVED && b.path("status").asInt() <= PAUSED) return c.fail(409, "You already have a booking in progress");
            if (st.balance.getOrDefault(c.uid(), 0.0) < 0) return c.fail(402, "Pay your pending debt first");
            if (NEEDS_PROFILE.equals(v.path("provider").asText()) && !missing(st, c.user, c.argLong(1)).isEmpty()) return c.fail(403, "Complete your profile to drive shared vehicles");
            long id = st.id(), now = System.currentTimeMillis();
            double walk = dist(c.body("userLat").asDouble(), c.body("userLon").asDouble(), v.path("lat").asDouble(), v.path("lon").asDouble());
            ObjectNode b = json("id", id, "idUser", c.uid(), "idVehicle", v.path("idInternal").asText(), "provider", v.path("provider").asText(),
                    "vehicleBrand", v.path("manufacturer").asText() + " " + v.path("model").asText(), "vehicleSign", v.path("sign").asText(),
                    "helmets", v.path("helmets").asInt(), "idTravelProgram", c.body("idTravelProgram").asLong(Store.TP_MOBILITY), "idUserPaymentProfile", c.argLong(1),
                    "paymentMethodDescription", st.profileName(c.user, c.argLong(1)), "timeInitBooking", now, "timeValidUntil", now + HOLD_MS,
                    "walkingDistance", BackendStub.km(walk), "timeEstimatedArrival", (int) (walk / 1.4), "perMinute", v.path("perMinute").asDouble(),
                    "bookingBreaks", c.body("bookingBreaks"));
            v.put("bookedBy", id);
            st.mobilityBookings.put(id, b);
            return state(b, v, RESERVED, "Vehicle reserved", "You have 15 minutes to reach it");
        });
        s.on("GET", m + "/bookings/active", true, c -> {
            expire(st);
            List<ObjectNode> l = new ArrayList<>();
            for (ObjectNode b : Store.owned(st.mobilityBookings, c.uid()))
                if (b.path("status").asInt() >= RESERVED && b.path("status").asInt() <= PAUSED) l.add(b);
            return json("bookings", all(l));
        });
        s.on("GET", m + "/bookings/*", true, c -> {
            expire(st);
            ObjectNode b = Store.ownedBy(st.mobilityBookings, c.argLong(1), c.uid());
            if (b == null) return c.fail(404, "No such booking");
            JsonNode v = st.seedById("vehicles", "idInternal", b.path("idVehicle").asText());
            b.put("walkingDistance", BackendStub.km(dist(c.queryDouble("userLat", v.path("lat").asDouble()), c.queryDouble("userLon", v.path("lon").asDouble()),
                    v.path("lat").asDouble(), v.path("lon").asDouble())));
            return json("title", b.path("statusTitle").asText(null), "mobilityBooking", b);
        });
        s.on("PUT", m + "/bookings/*/start", true, c -> change(st, c, (b, v) -> {
            if (b.path("status").asInt() != RESERVED) return c.fail(400, "The trip cannot start now");
            if (c.body("userLat").isNumber() && dist(c.body("userLat").asDouble(), c.body("userLon").asDouble(), v.path("lat").asDouble(), v.path("lon").asDouble()) > 200)
                return c.fail(400, "Get closer to the vehicle to start");
            b.put("timeStart", System.currentTimeMillis()).put("originVehicleLat", v.path("lat").asDouble()).put("originVehicleLon", v.path("lon").asDouble())
                    .put("initialAddress", String.format(java.util.Locale.US, "%.5f, %.5f", v.path("lat").asDouble(), v.path("lon").asDouble()));
            return state(b, v, STARTED, "Trip started", "Drive safely");
        }));
        s.on("PUT", m + "/bookings/*/pause", true, c -> change(st, c, (b, v) ->
                b.path("status").asInt() != STARTED ? c.fail(400, "Only a running trip can be paused") : state(b, v, PAUSED, "Trip paused", "The vehicle stays booked for you")));
        s.on("PUT", m + "/bookings/*/resume", true, c -> change(st, c, (b, v) ->
                b.path("status").asInt() != PAUSED ? c.fail(400, "Only a paused trip can be resumed") : state(b, v, STARTED, "Trip resumed", "Drive safely")));
        s.on("PUT", m + "/bookings/*/finish", true, c -> change(st, c, (b, v) -> {
            int s0 = b.path("status").asInt();
            if (s0 != STARTED && s0 != PAUSED) return c.fail(400, "There is no trip to finish");
            JsonNode at = c.user.path("lastGeoEvent");
            double lat = at.path("lat").asDouble(v.path("lat").asDouble()), lon = at.path("lon").asDouble(v.path("lon").asDouble());
            long now = System.currentTimeMillis();
            double metres = dist(b.path("originVehicleLat").asDouble(), b.path("originVehicleLon").asDouble(), lat, lon) * 1.3;
            int mins = (int) Math.max(1, Math.ceil((now - b.path("timeStart").asLong()) / 60000.0));
            double price = BackendStub.round2(mins * b.path("perMinute").asDouble());
            v.put("lat", lat).put("lon", lon).put("fuel", Math.max(0, v.path("fuel").asDouble() - metres / 1000 * 0.5)).remove("bookedBy");
            b.put("timeEndBooking", now).put("destinationVehicleLat", lat).put("destinationVehicleLon", lon).put("roadDistance", metres)
                    .put("displayRoadDistance", BackendStub.km(metres)).put("roadTime", mins).put("displayRoadTime", mins + " min")
                    .put("displayFinishPrice", money(price)).put("cost", price);
            st.walletMove(c.uid(), -price, b.path("provider").asText() + " " + b.path("vehicleSign").asText(), 3, b.path("id").asLong());
            return state(b, v, FINISHED, "Trip finished", mins + " min, " + money(price));
        }));
        s.on("DELETE", m + "/bookings/*", true, c -> change(st, c, (b, v) -> {
            if (b.path("status").asInt() != RESERVED) return c.fail(400, "Only a reservation can be cancelled");
            v.remove("bookedBy");
            return state(b, v, CANCELLED, "Booking cancelled", null);
        }));
        for (String cmd : new String[]{"openTrunk", "openSeat"})
            s.on("PUT", m + "/bookings/*/" + cmd, true, c -> change(st, c, (b, v) -> {
                int s0 = b.path("status").asInt();
                if (s0 < RESERVED || s0 > PAUSED) return c.fail(400, "The booking is not in progress");
                if (cmd.equals("openSeat") && v.path("helmets").asInt() == 0) return c.fail(400, "This vehicle has no seat box");
                b.withArray("commands").add(json("command", cmd, "ts", System.currentTimeMillis()));
                return state(b, v, s0, cmd.equals("openTrunk") ? "Trunk open" : "Seat open", null);
            }));
        s.on("PUT", m + "/bookings/*/findVehicle", true, c -> change(st, c, (b, v) -> {
            if (b.path("status").asInt() < RESERVED || b.path("status").asInt() > PAUSED) return c.fail(400, "The booking is not in progress");
            b.withArray("commands").add(json("command", "findVehicle", "ts", System.currentTimeMillis()));
            return null;
        }));
        s.on("GET", m + "/bookings/*/breaks", true, c -> {
            ObjectNode b = Store.ownedBy(st.mobilityBookings, c.argLong(1), c.uid());
            // a new booking asks by its payment profile: that company's breaks
            if (b == null && st.profile(c.user, c.argLong(1)) != null) return json("bookingBreaks", profileBreaks(c.user, c.argLong(1)));
            return b == null ? c.fail(404, "No such booking") : json("bookingBreaks", ParkingApi.breaks(c, b.path("bookingBreaks")));
        });
        s.on("GET", m + "/parkingZones/*", true, c -> json("encodedGeoAreas", "ES".equalsIgnoreCase(c.arg(1)) ? array(zone(st)) : MAPPER.createArrayNode()));
        // V2 is asked per vehicle (the zones where its provider lets it be left) or per country
        s.on("GET", m + "/parkingZonesV2/*", true, c -> json("geoAreaList", "ES".equalsIgnoreCase(c.arg(1))
                || st.seedById("vehicles", "idInternal", c.arg(1)) != null ? array(json("idGeoArea", 1, "canPark", true,
                "encodedGeoArea", array(zone(st)), "stroke_DEFAULT", "#2E7D32", "stroke_WIDTH_DEFAULT", "2", "stroke_OPACITY_DEFAULT", "0.8",
                "fill_DEFAULT", "#A5D6A7", "fill_OPACITY_DEFAULT", "0.3")) : MAPPER.createArrayNode()));
        s.on("POST", m + "/users/*/documents", true, c -> {
            if (c.argLong(1) != c.uid()) return c.fail(403, "Documents can only be sent for yourself");
            if (c.body("fileFront").asText("").isEmpty() || c.body("number").asText("").isEmpty()) return c.fail(400, "The document number and a photo are needed");
            c.user.withArray("documents").add(json("id", st.id(), "type", c.body("type").asText(null), "subType", c.body("subType").asText(null),
                    "number", c.body("number").asText(), "firstName", c.body("firstName").asText(null), "lastName", c.body("lastName").asText(null),
                    "dateExpiration", ParkingApi.time(c.body("dateExpiration").asText(null) + " 00:00", 0), "dateIssued", ParkingApi.time(c.body("dateIssued").asText(null) + " 00:00", 0),
                    "dateCreated", System.currentTimeMillis(), "status", "pending", "statusDescription", "Under review"));
            return null;
        });
        s.on("PUT", "/api/*/mobility/extraUserInfo", true, c -> {
            for (String k : new String[]{"addressCity", "addressStreet", "addressHouseNumber", "addressZipCode", "mobileNumber", "identityCard", "identityCardType", "birthDate"})
                if (c.body(k).isTextual()) c.user.put(k, c.body(k).asText());
            if (c.body("prefixMobileNumber").isTextual()) c.user.put("mobileNumberPrefix", c.body("prefixMobileNumber").asText().replace("+", ""));
            return null;
        });
    }

    /** The provider that asks its drivers for their terms, papers and a card, and the id of its terms. */
    static final String NEEDS_PROFILE = "Muving";
    static final long PROVIDER_TERMS = 3;

    /** What the providers need of a driver and the user has not given yet, in the order they ask for it. */
    static ArrayNode missing(Store st, ObjectNode u, long idProfile) {
        ArrayNode r = MAPPER.createArrayNode();
        if (!UserApi.accepted(u, PROVIDER_TERMS)) r.add(json("type", "terms", "idTerms", PROVIDER_TERMS));
        for (String doc : new String[]{"identityCard", "drivingLicense"}) {
            boolean has = false;
            for (JsonNode d : u.withArray("documents")) has |= doc.equals(d.path("type").asText());
            if (!has) r.add(json("type", doc));
        }
        if (u.path("addressStreet").asText("").isEmpty()) r.add(json("type", "addressField"));
        if (u.path("birthDate").asText("").isEmpty()) r.add(json("type", "birthDate"));
        if (u.path("identityCard").asText("").isEmpty()) r.add(json("type", "identityCardNumber"));
        ObjectNode p = st.profile(u, idProfile);
        if (p != null && p.path("idCompany").asLong() == 0 && p.path("idCard").asLong() <= 0) r.add(json("type", "creditCard"));
        return r;
    }

    /** The booking breaks the company of a payment profile asks for (none for the personal one). */
    static ArrayNode profileBreaks(ObjectNode u, long idProfile) {
        ArrayNode l = MAPPER.createArrayNode();
        for (JsonNode au : u.withArray("authorizations")) if (au.path("id").asLong() == idProfile) l.addAll((ArrayNode) au.path("bookingBreaks"));
        return l;
    }

    interface Change { Object run(ObjectNode booking, ObjectNode vehicle) throws Exception; }

    private static Object change(Store st, Call c, Change ch) throws Exception {
        expire(st);
        ObjectNode b = Store.ownedBy(st.mobilityBookings, c.argLong(1), c.uid());
        return b == null ? c.fail(404, "No such booking") : ch.run(b, (ObjectNode) st.seedById("vehicles", "idInternal", b.path("idVehicle").asText()));
    }

    /** Sets the booking's state, vehicle data and the actions the state allows. */
    private static ObjectNode state(ObjectNode b, JsonNode v, int status, String title, String subtitle) {
        boolean moto = v.path("helmets").asInt() > 0;
        String box = moto ? "openSeat" : "openTrunk";
        ArrayNode acts = switch (status) {
            case RESERVED -> array(action("start", "Start"), action("cancel", "Cancel"), action("findVehicle", "Honk"), action(box, "Open box"));
            case STARTED -> array(action("pause", "Pause"), action("finish", "Finish"), action(box, "Open box"));
            case PAUSED -> array(action("restart", "Resume"), action("finish", "Finish"));
            default -> MAPPER.createArrayNode();
        };
        b.put("status", status).put("statusTitle", title).put("vehicleLat", v.path("lat").asDouble()).put("vehicleLon", v.path("lon").asDouble())
                .put("fuelStatePercentage", v.path("fuel").asDouble()).put("displayFuelStatePercentage", Math.round(v.path("fuel").asDouble()) + "%")
                .put("availableKms", Math.round(v.path("fuel").asDouble() * 2) + " km");
        b.set("actionList", acts);
        return json("title", title, "subtitle", subtitle, "mobilityBooking", b);
    }

    /** Reservations not started within 15 minutes expire and free their vehicle. */
    private static void expire(Store st) {
        long now = System.currentTimeMillis();
        for (ObjectNode b : st.mobilityBookings.values())
            if (b.path("status").asInt() == RESERVED && now > b.path("timeValidUntil").asLong()) {
                JsonNode v = st.seedById("vehicles", "idInternal", b.path("idVehicle").asText());
                ((ObjectNode) v).remove("bookedBy");
                state(b, v, EXPIRED, "Reservation expired", null);
            }
    }

    /** Unbooked vehicles within maxMetres of the point, nearest first. */
    static List<JsonNode> free(Store st, double lat, double lon, double maxMetres) {
        expire(st);
        List<JsonNode> l = new ArrayList<>();
        for (JsonNode v : st.seed("vehicles"))
            if (!v.has("bookedBy") && dist(lat, lon, v.path("lat").asDouble(), v.path("lon").asDouble()) <= maxMetres) l.add(v);
        l.sort(Comparator.comparingDouble(v -> dist(lat, lon, v.path("lat").asDouble(), v.path("lon").asDouble())));
        return l;
    }

    static double tripPrice(JsonNode v, double metres) {
        return BackendStub.round2(Math.ceil(metres / 7.0 / 60) * v.path("perMinute").asDouble());
    }

    static ObjectNode view(JsonNode v, double lat, double lon) {
        double m = dist(lat, lon, v.path("lat").asDouble(), v.path("lon").asDouble());
        return json("idInternal", v.path("idInternal").asText(), "provider", v.path("provider").asText(), "manufacturer", v.path("manufacturer").asText(),
                "model", v.path("model").asText(), "sign", v.path("sign").asText(), "lat", v.path("lat").asDouble(), "lon", v.path("lon").asDouble(),
                "fuelStatePercentage", (float) v.path("fuel").asDouble(), "availableKms", Math.round(v.path("fuel").asDouble() * 2) + " km",
                "helmets", v.path("helmets").asInt(), "walkingDistance", BackendStub.km(m), "walkingTime", BackendStub.minutes(m / 1.4),
                "walkingTimeInSeconds", (int) (m / 1.4), "distanceMeters", (float) m, "displayPrice", money(v.path("perMinute").asDouble()) + "/min",
                "description", v.path("manufacturer").asText() + " " + v.path("model").asText() + " · " + Math.round(v.path("fuel").asDouble()) + "% battery");
    }

    /** The on-street zone as a 16-sided polygon. */
    private static String zone(Store st) {
        JsonNode z = st.seed.path("onstreet");
        double[] pts = new double[34];
        double r = z.path("radius").asDouble() / 111320.0;
        for (int i = 0; i <= 16; i++) {
            double ang = 2 * Math.PI * i / 16;
            pts[2 * i] = z.path("lat").asDouble() + r * Math.sin(ang);
            pts[2 * i + 1] = z.path("lon").asDouble() + r * Math.cos(ang) / Math.cos(Math.toRadians(z.path("lat").asDouble()));
        }
        return BackendStub.polyline(pts);
    }
}
