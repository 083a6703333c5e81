/*
 * Backend stand-in, planner area: for an origin and destination it offers taxi products (priced
 * from the distance, with a pre-booked service), parkings near the destination (priced for the
 * stay), public-transport plans between the stops nearest to both ends, and shared vehicles within
 * walking distance of the origin, limited to the services of the chosen payment profile. Also
 * Google's reverse geocoder, answered from the stored parkings' addresses.
 */
package com.caldalio.umabase.stubserver;

import static com.caldalio.umabase.stubserver.BackendStub.MAPPER;
import static com.caldalio.umabase.stubserver.BackendStub.array;
import static com.caldalio.umabase.stubserver.BackendStub.dist;
import static com.caldalio.umabase.stubserver.BackendStub.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashSet;
import java.util.Set;

final class PlannerApi {

    private PlannerApi() {}

    static void routes(BackendStub s, Store st) {
        // Google's reverse geocoder (google.hosts points here): the address of the nearest stored parking within 500 m
        s.on("GET", "/maps/api/geocode/json", false, c -> {
            c.bare = true;
            // No API key is read here, and a missing latlng only leads to ZERO_RESULTS, whereas
            // Google's service answers such requests with REQUEST_DENIED or INVALID_REQUEST.
            String[] ll = String.valueOf(c.query("latlng")).split(",");
            JsonNode near = null;
            double best = 500;
            // Unlike Google's geocoder, which can return several results for any location, this
            // stub searches only the seeded parkings and returns at most one result: the nearest
            // parking within 500 m. The address is built from that parking's address and postal
            // code, and the result type is always street_address.
            for (JsonNode p : ll.length == 2 ? st.seed("parkings") : java.util.List.<JsonNode>of()) {
                double m = dist(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]), p.path("lat").asDouble(), p.path("lon").asDouble());
                if (m < best) { best = m; near = p; }
            }
            if (near == null) return json("status", "ZERO_RESULTS", "results", array());
            return json("status", "OK", "results", array(json("formatted_address", near.path("address").asText() + ", " + near.path("postalCode").asText(),
                    "types", array("street_address"), "geometry", json("location", json("lat", near.path("lat"), "lng", near.path("lon"))))));
        });
        s.on("POST", "/api/*/planner", true, c -> {
            JsonNode req = c.body, from = req.path("origin"), to = req.path("destination");
            if (!from.isObject()) return c.fail(400, "An origin is needed");
            ObjectNode prof = st.profile(c.user, req.path("idProfile").asLong());
            if (prof == null) prof = (ObjectNode) c.user.withArray("profiles").get(0);
            Set<String> kinds = new HashSet<>();
            prof.withArray("travelPrograms").forEach(t -> kinds.add(t.path("type").asText()));
            boolean hasTo = to.isObject();
            ObjectNode opts = MAPPER.createObjectNode();
            if (kinds.contains("transfer")) {
                ObjectNode b = TransferApi.prebook(st, c, json("origin", from, "destination", hasTo ? to : null, "asap", req.path("asap").asBoolean(true),
                        "timeBookingStart", req.path("timeStart").asText(null), "idUserPaymentProfile", prof.path("id").asLong(),
                        "paymentMethod", prof.path("paymentMethod").asInt(), "idUser", c.uid()));
                opts.set("carHailing", json("service", b, "carHailingSections", array(json("title", "Taxi", "productTypes", TransferApi.products(b)))));
            }
            if (kinds.contains("parkingBooking")) {
                JsonNode at = hasTo ? to : from;
                ArrayNode list = MAPPER.createArrayNode();
                for (JsonNode p : ParkingApi.nearby(st, at.path("lat").asDouble(), at.path("lon").asDouble(), 5000)) {
                    double m = dist(at.path("lat").asDouble(), at.path("lon").asDouble(), p.path("lat").asDouble(), p.path("lon").asDouble());
                    list.add(json("title", p.path("parkingName").asText(), "subtitle", BackendStub.km(m) + (hasTo ? " from your destination" : " from you"),
                            "fare", BackendStub.money(ParkingApi.price(p, 2)), "priceDescription", "2 h", "description", p.path("address").asText(),
                            "tripTime", BackendStub.minutes(m / 1.4) + " walking",
                            "action", BackendStub.action("nativeAPI", "Book").put("extraInfo", p.path("id").asText()).put("deepLink", "parking/" + p.path("id").asText())));
                }
                if (!list.isEmpty())
                    opts.set("parkingSections", json("title", "Parking", "parkings", list.get(0), "parkingList", list));
            }
            if (kinds.contains("publicTransport") && hasTo) {
                ArrayNode plans = TransitApi.plans(st, from, to);
                if (!plans.isEmpty()) opts.set("publicTransportSection", json("title", "Public transport", "travelPlanList", plans));
            }
            if (kinds.contains("freeFloat")) {
                ArrayNode vs = MAPPER.createArrayNode();
                for (JsonNode v : MobilityApi.free(st, from.path("lat").asDouble(), from.path("lon").asDouble(), 1500)) {
                    ObjectNode vv = MobilityApi.view(v, from.path("lat").asDouble(), from.path("lon").asDouble());
                    vv.put("idTravelProgram", Store.TP_MOBILITY);
                    if (hasTo) vv.put("displayPrice", BackendStub.money(MobilityApi.tripPrice(v, dist(from, to) * 1.3)));
                    vs.add(vv);
                }
                if (!vs.isEmpty()) opts.set("vehicleSections", array(json("title", "Shared vehicles", "vehicles", vs)));
            }
            return json("plannerOptions", opts);
        });
    }
}
