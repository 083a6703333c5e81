/*
 * Data of the backend stand-in (BackendStub): what the app sent and the stand-in stored (users and
 * passwords, tokens, validation codes, cards, payment profiles, wallets, bookings of every kind,
 * tickets, routes) plus a compact seed (parkings, transit stops, lines and titles, shared vehicles,
 * a company code, one demo user). Messages the real backend would send by SMS or mail go to an
 * outbox that tests can read with lastMessageTo.
 */
package com.caldalio.umabase.stubserver;

import static com.caldalio.umabase.stubserver.BackendStub.MAPPER;
import static com.caldalio.umabase.stubserver.BackendStub.array;
import static com.caldalio.umabase.stubserver.BackendStub.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Store {

    /** Travel program ids of the personal profile, one per kind of service. */
    static final long TP_TRANSFER = 1, TP_PARKING = 2, TP_TRANSIT = 3, TP_MOBILITY = 4, TP_ROUTES = 5, TP_QOOB = 6;

    private static final String SEED = """
        {"parkings":[
          {"id":"P1","idParking":1,"parkingName":"Central Station Parking","address":"Station Square 1","postalCode":"28012","lat":40.4066,"lon":-3.6892,"rate":2.4,"daily":22,"doors":[{"id":11,"beaconSerial":"0a1b2c11","type":1,"name":"Entry gate","color":"#2E7D32"},{"id":12,"beaconSerial":"0a1b2c12","type":2,"name":"Exit gate","color":"#C62828"}]},
          {"id":"P2","idParking":2,"parkingName":"Old Town Square Parking","address":"Main Square 5","postalCode":"28005","lat":40.4155,"lon":-3.7074,"rate":3.1,"daily":30,"doors":[{"id":21,"beaconSerial":"0a1b2c21","type":1,"name":"Pedestrian door","color":"#1565C0"}]},
          {"id":"P3","idParking":3,"parkingName":"University Campus Parking","address":"Campus Avenue 20","postalCode":"28040","lat":40.4469,"lon":-3.7278,"rate":1.6,"daily":12,"doors":[]},
          {"id":"P4","idParking":4,"parkingName":"Airport Long Stay","address":"Terminal Road","postalCode":"28042","lat":40.4936,"lon":-3.5668,"rate":1.2,"daily":14,"doors":[]}],
         "onstreet":{"lat":40.4168,"lon":-3.7038,"radius":3000},
         "stops":[
          {"idStop":"S1","stopName":"Central Station","lat":40.4066,"lon":-3.6908},
          {"idStop":"S2","stopName":"Museum Avenue","lat":40.4125,"lon":-3.6935},
          {"idStop":"S3","stopName":"Main Square","lat":40.4160,"lon":-3.7050},
          {"idStop":"S4","stopName":"Royal Gardens","lat":40.4230,"lon":-3.7120},
          {"idStop":"S5","stopName":"University","lat":40.4460,"lon":-3.7270},
          {"idStop":"S6","stopName":"North Hospital","lat":40.4400,"lon":-3.6900}],
         "lines":[
          {"idLine":"L1","lineLabel":"1","lineName":"Central Station - University","color":"#D32F2F","stops":["S1","S2","S3","S4","S5"],"every":10},
          {"idLine":"L2","lineLabel":"2","lineName":"Main Square - North Hospital","color":"#1976D2","stops":["S3","S2","S6"],"every":15}],
         "titles":[
          {"id":1,"name":"Single ticket","price":1.5,"expirationTicketMinutes":60,"description":"One trip on any line","validations":1},
          {"id":2,"name":"Return ticket","price":2.8,"expirationTicketMinutes":1440,"description":"Two trips on the same day","validations":2},
          {"id":3,"name":"10-trip card","price":12.2,"expirationTicketMinutes":43200,"description":"Ten trips within 30 days","validations":10}],
         "vehicles":[
          {"idInternal":"V1","provider":"Muving Core","manufacturer":"Renault","model":"Zoe","sign":"1234 KLM","lat":40.4172,"lon":-3.7010,"fuel":82,"perMinute":0.26,"helmets":0},
          {"idInternal":"V2","provider":"Muving Core","manufacturer":"Fiat","model":"500e","sign":"5678 NPR","lat":40.4100,"lon":-3.6950,"fuel":45,"perMinute":0.24,"helmets":0},
          {"idInternal":"V3","provider":"Muving","manufacturer":"Silence","model":"S01","sign":"9012 BCD","lat":40.4200,"lon":-3.7080,"fuel":67,"perMinute":0.29,"helmets":2},
          {"idInternal":"V4","provider":"Muving Core","manufacturer":"Renault","model":"Zoe","sign":"3456 FGH","lat":40.4450,"lon":-3.7250,"fuel":91,"perMinute":0.26,"helmets":0}],
         "qoobModels":[{"id":1,"name":"Compact EV","type":"car","voltage":230,"imageUrl":""},{"id":2,"name":"E-scooter","type":"moto","voltage":48,"imageUrl":""}],
         "supplierTypes":[{"type":1,"color":"#D32F2F","busupVisualMode":false}],
         "companies":[{"code":"ACME2024","id":500,"name":"Acme Corp","termsId":2,"domain":"acme.example"},
           {"code":"GLOBEX7","id":501,"name":"Globex","termsId":1,"domain":"globex.example","webAuth":true,"taxiTp":9}],
         "projects":["Marketing","Sales Madrid","Research Lab","Customer Visits"],
         "promos":{"WELCOME5":5.0,"SPRING10":10.0}}
        """;

    private long seq = 1000;
    private final SecureRandom rnd = new SecureRandom();

    final Map<Long, ObjectNode> users = new LinkedHashMap<>();
    final Map<Long, String> passwords = new HashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<Long, String> mobileCodes = new HashMap<>();
    final Map<String, String> phoneCodes = new HashMap<>();
    /** Phones validated before their account exists (the onboarding wizard): sign-up with one is verified. */
    final Set<String> verifiedPhones = new HashSet<>();
    final List<String[]> outbox = new ArrayList<>();
    final Map<Long, Double> balance = new HashMap<>();
    final Map<Long, List<ObjectNode>> movements = new HashMap<>();
    final Map<Long, ObjectNode> transfer = new LinkedHashMap<>(), parkingBookings = new LinkedHashMap<>(),
            tickets = new LinkedHashMap<>(), unborn = new LinkedHashMap<>(), mobilityBookings = new LinkedHashMap<>(),
            routes = new LinkedHashMap<>(), ratings = new LinkedHashMap<>();
    final Map<Long, ArrayNode> tracks = new HashMap<>();
    final List<ObjectNode> maintenance = new ArrayList<>();
    final ObjectNode appVersions = json("currentVersion", 372, "minVersion", 1);
    final ObjectNode seed;

    Store() {
        try {
            seed = (ObjectNode) MAPPER.readTree(SEED);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ObjectNode demo = newUser(json("emailUser", "demo@example.com", "name", "Demo", "surname", "User",
                "mobileNumberPrefix", "34", "mobileNumber", "600000000", "isAcceptedAd", false), passHash("demo1234"));
        demo.put("isMobileNumberVerified", true);
    }

    long id() { return ++seq; }

    /** What the app sends for a typed password (CommonAppCustomization.calculatePassHash: SHA-1, Base64). */
    static String passHash(String plain) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    String code() { return String.format("%04d", rnd.nextInt(10000)); }

    List<JsonNode> seed(String name) {
        List<JsonNode> l = new ArrayList<>();
        seed.path(name).forEach(l::add);
        return l;
    }

    JsonNode seedById(String list, String key, String id) {
        for (JsonNode n : seed.path(list)) if (n.path(key).asText().equals(id)) return n;
        return null;
    }

    /** The last SMS or mail sent to a phone number ("+34600000000") or e-mail address, or null. */
    public synchronized String lastMessageTo(String to) {
        for (int i = outbox.size() - 1; i >= 0; i--) if (outbox.get(i)[0].equalsIgnoreCase(to)) return outbox.get(i)[1];
        return null;
    }

    /** Sets the tracking engine ("builtin", "googleDirections", "telraVio") of the user's route-tracking programs. */
    public synchronized void setTrackingPlatform(String email, String platform) {
        for (JsonNode p : userByEmail(email).withArray("profiles"))
            for (JsonNode tp : p.path("travelPrograms"))
                if (tp.path("type").asText().equals("routeTracking")) ((ObjectNode) tp).put("trackingPlatform", platform);
    }

    /** Makes the user a ticket inspector: their personal profile gets the ticket-check program. */
    public synchronized void makeInspector(String email) {
        ((ArrayNode) userByEmail(email).withArray("profiles").get(0).path("travelPrograms")).add(tp(9, "checkTicketQr", "Ticket check"));
    }

    /** The user's taxi bookings past the pre-booking (what the app confirmed), oldest first, as stored. */
    public synchronized List<JsonNode> transferBookings(long uid) {
        List<JsonNode> l = new ArrayList<>();
        for (ObjectNode b : owned(transfer, uid)) if (b.path("status").asInt() != TransferApi.VALIDATED) l.add(b);
        return l;
    }

    /** Time passes for the user's taxi rides: their dispatch and pickup times move ms into the past. */
    public synchronized void timePasses(long uid, long ms) {
        for (ObjectNode b : owned(transfer, uid))
            for (String k : new String[]{"assignedAt", "timeBookingStartTimestamp", "created"})
                if (b.has(k)) b.put(k, b.path(k).asLong() - ms);
    }

    void send(String to, String text) { outbox.add(new String[]{to, text}); }

    ObjectNode userByToken(String t) {
        Long id = tokens.get(t);
        return id == null ? null : users.get(id);
    }

    ObjectNode userByEmail(String email) {
        for (ObjectNode u : users.values()) if (u.path("emailUser").asText().equalsIgnoreCase(email)) return u;
        return null;
    }

    String newToken(long uid) {
        String t = UUID.randomUUID().toString();
        tokens.put(t, uid);
        return t;
    }

    /** A new user from the sign-up data, with a personal payment profile covering every service. */
    ObjectNode newUser(JsonNode data, String password) {
        long uid = id();
        ObjectNode u = BackendStub.copy(data);
        u.remove("password");
        u.put("id", uid);
        u.put("isMobileNumberVerified", false);
        if (!u.hasNonNull("isAcceptedAd")) u.put("isAcceptedAd", false);
        u.put("idDefaultTravelProgram", TP_TRANSFER);
        u.set("cards", MAPPER.createArrayNode());
        u.set("favourites", MAPPER.createArrayNode());
        u.set("userVehicles", MAPPER.createArrayNode());
        u.set("authorizations", MAPPER.createArrayNode());
        u.set("accepted", array(1L));
        ArrayNode tps = array(tp(TP_TRANSFER, "transfer", "Taxi"), tp(TP_PARKING, "parkingBooking", "Parking"),
                tp(TP_TRANSIT, "publicTransport", "Public transport"), tp(TP_MOBILITY, "freeFloat", "Shared vehicles"),
                tp(TP_ROUTES, "routeTracking", "My routes"), tp(TP_QOOB, "qoob", "Qoob"));
        u.set("profiles", array(json("id", uid * 10 + 1, "title", "Personal", "description", u.path("emailUser").asText(),
                "status", 1, "paymentMethod", 11, "idCompany", 0, "idWallet", uid,
                "paymentMethods", array(json("id", 11, "name", "Cash", "description", "Pay the driver", "isDefault", true)),
                "travelPrograms", tps)));
        users.put(uid, u);
        passwords.put(uid, password);
        balance.put(uid, 0.0);
        movements.put(uid, new ArrayList<>());
        return u;
    }

    static ObjectNode tp(long id, String type, String name) {
        return json("id", id, "type", type, "name", name, "linkType", 0, "termsRequired", MAPPER.createArrayNode());
    }

    /**
     * The user as the app reads it: stored data plus the outstanding wallet debt on each profile;
     * each travel program names only the terms the user has still to accept.
     */
    ObjectNode userView(ObjectNode u) {
        ObjectNode v = u.deepCopy();
        v.remove("accepted");
        double b = balance.getOrDefault(u.path("id").asLong(), 0.0);
        for (JsonNode p : v.withArray("profiles")) {
            if (b < 0) ((ObjectNode) p).set("outstandingDebt", json("amountBalance", -b, "balance", BackendStub.money(-b),
                    "statusText", "Pending payment", "currency", "EUR"));
            for (JsonNode tp : p.path("travelPrograms"))
                if (tp.path("termsRequired") instanceof ArrayNode t)
                    for (int i = t.size() - 1; i >= 0; i--) if (UserApi.accepted(u, t.get(i).asLong())) t.remove(i);
        }
        return v;
    }

    ObjectNode profile(ObjectNode u, long id) {
        for (JsonNode p : u.withArray("profiles")) if (p.path("id").asLong() == id) return (ObjectNode) p;
        return null;
    }

    String profileName(ObjectNode u, long id) {
        ObjectNode p = profile(u, id);
        return p == null ? "Personal" : p.path("title").asText();
    }

    /** Moves money on the user's wallet (negative = charge) and records the movement. */
    void walletMove(long uid, double amount, String title, int family, Long idBooking) {
        balance.merge(uid, amount, Double::sum);
        long now = System.currentTimeMillis();
        movements.computeIfAbsent(uid, k -> new ArrayList<>()).add(json("title", title, "amount", amount,
                "amountFormatted", BackendStub.money(amount), "type", amount >= 0 ? "credit" : "debit",
                "family", family, "idBooking", idBooking, "ts", now));
    }

    static List<ObjectNode> owned(Map<Long, ObjectNode> m, long uid) {
        List<ObjectNode> l = new ArrayList<>();
        for (ObjectNode n : m.values()) if (n.path("idUser").asLong() == uid) l.add(n);
        return l;
    }

    static ObjectNode ownedBy(Map<Long, ObjectNode> m, long id, long uid) {
        ObjectNode n = m.get(id);
        return n != null && n.path("idUser").asLong() == uid ? n : null;
    }
}
