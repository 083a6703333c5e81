/*
 * Backend stand-in, transfer (taxi) area: pre-booking with product types priced from the trip
 * distance, confirmation (dispatch assigns a taxi), edition, cancellation, active and historic
 * lists, details, taxi tracking (the taxi moves towards the pickup as time passes), shared-ride
 * matching, share text and events, pre-cancel reasons, driver calls and ratings.
 * Status codes follow the app: 5 validated, 10 requested, 20 assigned, 30 finished, -20 cancelled.
 */
package com.caldalio.umabase.stubserver;

import static com.caldalio.umabase.stubserver.BackendStub.MAPPER;
import static com.caldalio.umabase.stubserver.BackendStub.array;
import static com.caldalio.umabase.stubserver.BackendStub.all;
import static com.caldalio.umabase.stubserver.BackendStub.dist;
import static com.caldalio.umabase.stubserver.BackendStub.money;
import static com.caldalio.umabase.stubserver.BackendStub.json;

import com.caldalio.umabase.stubserver.BackendStub.Call;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class TransferApi {

    /** Dispatch codes as the app reads them: taxi on its way to the pickup, customer on board, ride done. */
    static final int ON_THE_WAY = 2000, ON_BOARD = 2500, DONE = 3000;
    static final int VALIDATED = 5, REQUESTED = 10, ASSIGNED = 20, FINISHED = 30, CANCELLED = -20;
    private static final double CENTER_LAT = 40.4168, CENTER_LON = -3.7038, TAXI_MS = 8.3; // 30 km/h
    private static final int CASH = 11;
    private static final double[] STATION = {40.4066, -3.6908};
    private static final String[][] PRODUCTS = {{"1", "Taxi", "1.0"}, {"2", "Taxi XL", "1.35"}, {"3", "Eco taxi", "0.95"}};

    private TransferApi() {}

    static void routes(BackendStub s, Store st) {
        String bk = "/api/*/transfer/bookings";
        s.on("POST", bk, true, c -> {
            ObjectNode b = prebook(st, c, c.body("booking"));
            return json("service", b, "productTypes", products(b), "fleets", array(json("id", 1, "nameLong", "City Taxi Fleet",
                    "timeServiceStart", b.path("timeBookingStart").asText(null), "isDispatch", true)));
        });
        s.on("PUT", bk + "/*", true, c -> {
            ObjectNode b = Store.ownedBy(st.transfer, c.argLong(1), c.uid());
            if (b == null) return c.fail(404, "There is no service unborn with this id");
            JsonNode req = c.body("booking");
            int status = req.path("status").asInt();
            if (status == CANCELLED) {
                refresh(st, b);
                if (b.path("status").asInt() == FINISHED || b.path("status").asInt() < 0) return c.fail(400, "This booking can no longer be cancelled");
                b.put("status", CANCELLED).put("statusText", "Cancelled").put("cancellationReasonCode", req.path("cancellationReasonCode").asText(null));
                addMessages(b, c.body("messages"));
                return json("service", b);
            }
            if (b.path("status").asInt() != VALIDATED) return c.fail(400, "This booking was already confirmed");
            if (st.balance.getOrDefault(c.uid(), 0.0) < 0) return c.fail(402, "Pay your pending debt before booking");
            long pp = req.path("idUserPaymentProfile").asLong(b.path("idUserPaymentProfile").asLong());
            if (pp > 0 && st.profile(c.user, pp) == null) return c.fail(400, "Unknown payment profile");
            merge(b, req);
            addMessages(b, c.body("messages"));
            price(b);
            // Dispatch: the nearest free taxi of the fleet is sent from 1.5 km north of the pickup.
            long now = System.currentTimeMillis(), n = st.id();
            b.put("status", ASSIGNED).put("statusText", "Driver assigned").put("statusDispatch", ON_THE_WAY).put("idSupplierService", "EXT" + b.path("id").asLong())
                    .put("idSupplierFleet", 1).put("idSupplierTaxi", "T" + n).put("supplierTaxiDescription", "Toyota Prius · " + (1000 + n % 9000) + " TXI")
                    .put("phoneNumberTaxiDriver", "+34600" + (100000 + n % 900000)).put("phoneNumberSupplier", "+34910000000")
                    .put("canRequestCallFromDriver", true).put("assignedAt", now)
                    .put("taxiLat", b.path("origin").path("lat").asDouble() + 0.0135).put("taxiLon", b.path("origin").path("lon").asDouble());
            if (b.path("asap").asBoolean(false)) b.put("timeBookingStartTimestamp", now + (long) (1500 / TAXI_MS * 1000));
            return json("service", b);
        });
        s.on("PUT", bk + "/*/edit", true, c -> {
            ObjectNode b = Store.ownedBy(st.transfer, c.argLong(1), c.uid());
            if (b == null) return c.fail(404, "No such booking");
            refresh(st, b);
            int status = b.path("status").asInt();
            if (status != REQUESTED && status != ASSIGNED) return c.fail(400, "This booking can no longer be changed");
            merge(b, c.body("booking"));
            addMessages(b, c.body("messages"));
            price(b);
            return json("service", b);
        });
        s.on("GET", bk + "/active", true, c -> lists(st, c, false));
        s.on("GET", bk + "/historic", true, c -> lists(st, c, true));
        BackendStub.Handler details = c -> {
            ObjectNode b = Store.ownedBy(st.transfer, c.argLong(c.args.size() - 1), c.uid());
            if (b == null) return c.fail(404, "No such booking");
            refresh(st, b);
            ObjectNode d = b.deepCopy();
            d.set("fleet", json("id", 1, "fleetName", "City Taxi Fleet", "fleetLongName", "City Taxi Fleet", "phoneNumberDialed", "+34910000000",
                    "timeCancelPermittedMinutes", 2, "idExternal", b.path("idSupplierFleet").asInt(1), "timeZone", "Europe/Madrid"));
            return json("service", d);
        };
        s.on("GET", bk + "/*", true, details);
        s.on("GET", bk + "/historic/*", true, details);
        s.on("GET", "/api/*/transfer/taxiTracking", true, c -> {
            ObjectNode b = Store.ownedBy(st.transfer, (long) c.queryDouble("idService", 0), c.uid());
            if (b == null) return c.fail(404, "No such booking");
            refresh(st, b);
            if (!b.has("assignedAt")) return c.fail(404, "No taxi assigned yet");
            double[] p = taxiPosition(b);
            JsonNode to = p[3] == 0 ? b.path("origin") : b.path("destination");
            double left = dist(p[0], p[1], to.path("lat").asDouble(), to.path("lon").asDouble());
            return json("coords", json("lat", p[0], "lng", p[1], "bearing", p[2], "eta", BackendStub.minutes(left / TAXI_MS),
                    "estimatedDistance", BackendStub.km(left), "routeWayPoints", BackendStub.polyline(p[0], p[1], to.path("lat").asDouble(), to.path("lon").asDouble())));
        });
        s.on("POST", bk + "/compatible", true, c -> {
            ArrayNode l = MAPPER.createArrayNode();
            JsonNode mine = c.body;
            for (ObjectNode b : st.transfer.values()) {
                refresh(st, b);
                if (b.path("idUser").asLong() != c.uid() && b.path("shared").asBoolean(false) && b.path("status").asInt() == ASSIGNED
                        && dist(b.path("origin"), mine.path("origin")) < 1000 && dist(b.path("destination"), mine.path("destination")) < 1000)
                    l.add(b);
            }
            return json("services", l);
        });
        s.on("GET", bk + "/*/shareText", true, c -> {
            ObjectNode b = Store.ownedBy(st.transfer, c.argLong(1), c.uid());
            if (b == null) return c.fail(404, "No such booking");
            return json("text", "I'm taking a taxi from " + b.path("origin").path("addressField").asText("?") + " to "
                    + b.path("destination").path("addressField").asText("?") + " at " + b.path("timeBookingStart").asText("now")
                    + (b.has("supplierTaxiDescription") ? ". Car: " + b.path("supplierTaxiDescription").asText() : "") + ".");
        });
        s.on("GET", bk + "/*/preCancel", true, c -> {
            ObjectNode b = Store.ownedBy(st.transfer, c.argLong(1), c.uid());
            if (b == null) return c.fail(404, "No such booking");
            refresh(st, b);
            boolean late = b.has("assignedAt") && System.currentTimeMillis() - b.path("assignedAt").asLong() > 120000;
            return json("message", late ? "The driver is already on the way: a cancellation fee of " + money(3) + " applies." : "You can cancel this booking for free.",
                    "cancelList", array(json("value", "WAIT", "description", "The taxi takes too long"), json("value", "PLANS", "description", "My plans changed"),
                            json("value", "OTHER", "description", "Other reason")));
        });
        s.on("POST", bk + "/*/callDriver", true, c -> {
            ObjectNode b = Store.ownedBy(st.transfer, c.argLong(1), c.uid());
            if (b == null || b.path("status").asInt() != ASSIGNED) return c.fail(404, "There is no driver to call");
            b.put("callRequested", System.currentTimeMillis());
            return json("message", "The driver will call you at " + c.user.path("mobileNumber").asText("your phone") + " shortly.");
        });
        s.on("POST", bk + "/*/share/*", true, c -> {
            ObjectNode b = Store.ownedBy(st.transfer, c.argLong(1), c.uid());
            if (b == null) return c.fail(404, "No such booking");
            b.withArray("shareEvents").add(json("type", c.arg(2), "ts", System.currentTimeMillis()));
            return null;
        });
        s.on("POST", "/api/*/transfer/ratings", true, c -> {
            ObjectNode b = Store.ownedBy(st.transfer, c.body("idBooking").asLong(), c.uid());
            if (b == null) return c.fail(404, "No such booking");
            int score = c.body("score").asInt();
            if (score < 1 || score > 5) return c.fail(400, "The score goes from 1 to 5");
            ObjectNode r = BackendStub.copy(c.body).put("id", st.id()).put("idUser", c.uid());
            st.ratings.put(r.path("id").asLong(), r);
            b.put("ratingScore", score);
            return r;
        });
    }

    /** A validated (status 5) booking made from what the app sent. */
    static ObjectNode prebook(Store st, Call c, JsonNode req) {
        ObjectNode b = BackendStub.copy(req);
        b.put("id", st.id()).put("idUser", c.uid()).put("status", VALIDATED).put("statusText", "Validated")
                .put("created", System.currentTimeMillis()).put("timeZone", "Europe/Madrid").put("entryChannel", 12);
        if (b.path("idSelectedProductType").asLong() == 0) b.put("idSelectedProductType", Long.parseLong(PRODUCTS[0][0])); // the first until one is chosen
        for (JsonNode au : c.user.withArray("authorizations")) // a company profile: its authorization and the breaks it asks for
            if (au.path("id").asLong() == b.path("idUserPaymentProfile").asLong())
                b.put("idAuthorization", au.path("id").asLong()).set("bookingBreaks", au.path("bookingBreaks"));
        if (!b.path("asap").asBoolean(false) && b.hasNonNull("timeBookingStart")) {
            try {
                b.put("timeBookingStartTimestamp", new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).parse(b.path("timeBookingStart").asText()).getTime());
            } catch (Exception e) {
                b.put("asap", true);
            }
        } else b.put("asap", true);
        st.transfer.put(b.path("id").asLong(), b);
        return b;
    }

    static double tripMetres(JsonNode b) {
        JsonNode d = b.path("destination");
        return d.isObject() ? dist(b.path("origin"), d) * 1.3 : 0;
    }

    static double fare(double metres, double factor) { return BackendStub.round2((2.5 + 1.1 * metres / 1000) * factor); }

    /** Product types for the trip: price from the distance, ETA from the distance to the taxi rank in the centre. */
    static ArrayNode products(JsonNode b) {
        double m = tripMetres(b);
        double eta = 120 + dist(CENTER_LAT, CENTER_LON, b.path("origin").path("lat").asDouble(), b.path("origin").path("lon").asDouble()) / TAXI_MS;
        ArrayNode l = MAPPER.createArrayNode();
        boolean cash = b.path("paymentMethod").asInt() == CASH; // paid to the driver: nothing to hold on the wallet
        for (String[] p : PRODUCTS) {
            double f = fare(m, Double.parseDouble(p[2]));
            ObjectNode pt = json("id", Long.parseLong(p[0]), "name", p[1], "available", true, "price", m > 0 ? money(f) : "Taximeter",
                    "amountToValidate", cash ? 0 : f, "eta", BackendStub.minutes(eta), "priceDescription", m > 0 ? BackendStub.km(m) + " estimated" : "Price on the meter",
                    "description", p[1] + " for up to " + (p[0].equals("2") ? 6 : 4) + " passengers");
            if (p[0].equals("2")) // the large taxi asks for the luggage (one choice) and offers extras
                pt.set("taxiFeaturesUserConfig", json("notification", json("message", "Tell the driver what to expect", "color", "FFF3E0"),
                        "featureConfig", array(json("title", "Luggage", "multiselect", false, "mandatory", true,
                                        "features", array(json("idTaxiFeature", 1, "name", "Hand luggage"), json("idTaxiFeature", 2, "name", "Large suitcases"))),
                                json("title", "Extras", "multiselect", true, "mandatory", false,
                                        "features", array(json("idTaxiFeature", 3, "name", "Child seat"), json("idTaxiFeature", 4, "name", "Pet friendly"))))));
            // At the station the fleet picks up only at its ranks: the passenger chooses one.
            if (dist(b.path("origin").path("lat").asDouble(), b.path("origin").path("lon").asDouble(), STATION[0], STATION[1]) < 400)
                pt.set("poiFleetList", array(json("idPoi", 901, "poiName", "Taxi rank, north exit", "description", "Follow the yellow signs to the north exit",
                                "pickupLat", STATION[0] + 0.0009, "pickupLon", STATION[1], "askFlightNumber", false),
                        json("idPoi", 902, "poiName", "Taxi rank, south exit", "description", "Leave by the south exit, the rank is on the left",
                                "pickupLat", STATION[0] - 0.0009, "pickupLon", STATION[1], "askFlightNumber", false)));
            l.add(pt);
        }
        return l;
    }

    private static void price(ObjectNode b) {
        long pt = b.path("idSelectedProductType").asLong(1);
        double factor = 1;
        for (String[] p : PRODUCTS) if (Long.parseLong(p[0]) == pt) factor = Double.parseDouble(p[2]);
        double f = fare(tripMetres(b), factor);
        b.put("priceCustomerTotal", String.valueOf(f)).put("priceCustomerTotalFormatted", money(f));
    }

    private static void merge(ObjectNode b, JsonNode req) {
        for (String k : new String[]{"origin", "destination", "idSelectedProductType", "idUserPaymentProfile", "idSelectedTravelProgram", "paymentMethod",
                "idCard", "idAuthorization", "asap", "timeBookingStart", "passengerName", "phoneNumberPassenger", "flightNumber", "bookingBreaks", "shared", "taxiFeaturesUserConfig"})
            if (req.hasNonNull(k) && !(req.get(k).isNumber() && req.get(k).asLong() == 0 && k.startsWith("id"))) b.set(k, req.get(k));
    }

    private static void addMessages(ObjectNode b, JsonNode msgs) {
        if (msgs.isArray()) msgs.forEach(m -> b.withArray("messages").add(m));
    }

    /** Where the taxi is now: {lat, lon, bearing, leg} with leg 0 going to the pickup, 1 going to the destination. */
    private static double[] taxiPosition(JsonNode b) {
        double now = System.currentTimeMillis();
        double pickup = b.path("timeBookingStartTimestamp").asDouble(b.path("assignedAt").asDouble());
        double sLat = b.path("taxiLat").asDouble(), sLon = b.path("taxiLon").asDouble();
        JsonNode o = b.path("origin"), d = b.path("destination").isObject() ? b.path("destination") : o;
        double[] from, to;
        double f;
        if (now < pickup) {
            from = new double[]{sLat, sLon};
            to = new double[]{o.path("lat").asDouble(), o.path("lon").asDouble()};
            f = (now - b.path("assignedAt").asDouble()) / Math.max(1, pickup - b.path("assignedAt").asDouble());
        } else {
            from = new double[]{o.path("lat").asDouble(), o.path("lon").asDouble()};
            to = new double[]{d.path("lat").asDouble(), d.path("lon").asDouble()};
            f = (now - pickup) / 1000 / Math.max(1, tripMetres(b) / TAXI_MS);
        }
        f = Math.max(0, Math.min(1, f));
        double bearing = (Math.toDegrees(Math.atan2(to[1] - from[1], to[0] - from[0])) + 360) % 360;
        return new double[]{from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f, bearing, now < pickup ? 0 : 1};
    }

    /** An assigned booking is finished once the taxi has driven the whole trip. */
    static void refresh(Store st, ObjectNode b) {
        if (b.path("status").asInt() != ASSIGNED) return;
        double pickup = b.path("timeBookingStartTimestamp").asDouble(b.path("assignedAt").asDouble()), now = System.currentTimeMillis();
        if (now > pickup + tripMetres(b) / TAXI_MS * 1000 + 60000)
            b.put("status", FINISHED).put("statusText", "Finished").put("statusDispatch", DONE).put("canRequestCallFromDriver", false)
                    .put("ratingScore", -1); // still to be rated
        else if (now >= pickup) b.put("statusText", "On board").put("statusDispatch", ON_BOARD);
    }

    private static Object lists(Store st, Call c, boolean historic) {
        List<ObjectNode> l = new ArrayList<>(), pending = new ArrayList<>();
        for (ObjectNode b : Store.owned(st.transfer, c.uid())) {
            refresh(st, b);
            int s = b.path("status").asInt();
            if (s == VALIDATED) continue;
            if (historic == (s == FINISHED || s < 0)) l.add(b);
            if (s == FINISHED && b.path("ratingScore").asInt() <= 0) pending.add(b);
        }
        l.sort((x, y) -> Long.compare(y.path("created").asLong(), x.path("created").asLong()));
        return json("services", all(l), "pendingRatings", "true".equals(c.query("getPendingRatings")) ? all(pending) : null);
    }
}
