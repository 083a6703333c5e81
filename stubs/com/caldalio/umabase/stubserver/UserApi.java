/*
 * Backend stand-in, common/user area: auth (Basic -> token), sign-up and user data, phone and
 * mobile validation codes (sent to the Store outbox), passwords, company authorizations, cards and
 * payment profiles, favourite addresses, wallet and debt, promos, terms, user documents, address
 * search, the grouped booking history and the bare config endpoints, and the web authorisation of
 * a company profile that needs one.
 */
package com.caldalio.umabase.stubserver;

import static com.caldalio.umabase.stubserver.BackendStub.MAPPER;
import static com.caldalio.umabase.stubserver.BackendStub.array;
import static com.caldalio.umabase.stubserver.BackendStub.all;
import static com.caldalio.umabase.stubserver.BackendStub.money;
import static com.caldalio.umabase.stubserver.BackendStub.json;

import com.caldalio.umabase.stubserver.BackendStub.Call;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class UserApi {

    private UserApi() {}

    static void routes(BackendStub s, Store st) {
        // ---- auth and user ----
        s.on("POST", "/api/*/auth", false, c -> {
            String cred = BackendStub.basicUser(c);
            int i = cred == null ? -1 : cred.indexOf(':');
            ObjectNode u = i < 0 ? null : st.userByEmail(cred.substring(0, i));
            if (u == null || !st.passwords.get(u.path("id").asLong()).equals(cred.substring(i + 1)))
                return c.fail(401, "Wrong e-mail or password");
            return json("token", st.newToken(u.path("id").asLong()), "permissions", MAPPER.createArrayNode());
        });
        s.on("GET", "/api/*/user", true, c -> json("user", st.userView(c.user)));
        s.on("POST", "/api/*/user/create", false, c -> {
            String email = c.body("emailUser").asText(""), pass = c.body("password").asText("");
            if (!email.contains("@") || pass.length() < 4) return c.fail(400, "E-mail and a password of 4 or more characters are needed");
            if (st.userByEmail(email) != null) return c.fail(409, "There is already an account with this e-mail");
            ObjectNode u = st.newUser(c.body, pass);
            if (st.verifiedPhones.remove(phone(c.body("mobileNumberPrefix").asText(), c.body("mobileNumber").asText()))) u.put("isMobileNumberVerified", true);
            if (c.body("authorizationCode").isTextual()) linkCompany(st, c, u, c.body("authorizationCode").asText());
            return json("user", st.userView(u));
        });
        s.on("PUT", "/api/*/user/update", true, c -> {
            for (Iterator<Map.Entry<String, JsonNode>> it = c.body.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> e = it.next();
                String k = e.getKey();
                if (!e.getValue().isValueNode() || e.getValue().isNull() || k.equals("id") || k.equals("password")
                        || k.equals("isMobileNumberVerified") || k.equals("emailUser") && st.userByEmail(e.getValue().asText()) != null) continue;
                if ((k.equals("mobileNumber") || k.equals("mobileNumberPrefix")) && !e.getValue().asText().equals(c.user.path(k).asText()))
                    c.user.put("isMobileNumberVerified", false);
                c.user.set(k, e.getValue());
            }
            return json("user", st.userView(c.user));
        });
        s.on("PUT", "/api/*/user/acceptAds/*", true, c -> { c.user.put("isAcceptedAd", Boolean.parseBoolean(c.arg(1))); return null; });
        s.on("GET", "/api/*/user/validation/*/send", true, c -> {
            String code = st.code();
            st.mobileCodes.put(c.uid(), code);
            st.send(phone(c.user.path("mobileNumberPrefix").asText(), c.user.path("mobileNumber").asText()), "Your validation code is " + code);
            return null;
        });
        s.on("GET", "/api/*/user/validation/*/check", true, c -> {
            String code = st.mobileCodes.get(c.uid());
            if (code == null || !code.equals(c.query("codeValidationMobileNumber"))) return c.fail(400, "The code is not right");
            st.mobileCodes.remove(c.uid());
            c.user.put("isMobileNumberVerified", true);
            return null;
        });
        s.on("POST", "/api/*/user/authorizations", true, c ->
                linkCompany(st, c, c.user, c.body("codeAuthorization").asText()) == null ? c.fail(404, "Unknown authorization code") : null);
        s.on("GET", "/api/*/user/authorizations/resend", true, c -> {
            String email = c.query("authorizationEmail");
            for (JsonNode co : st.seed("companies"))
                if (email != null && email.toLowerCase(Locale.ROOT).endsWith("@" + co.path("domain").asText())) {
                    st.send(email, "Your " + co.path("name").asText() + " authorization code is " + co.path("code").asText());
                    return null;
                }
            return c.fail(404, "No company uses this e-mail domain");
        });
        s.on("GET", "/api/*/user/deeplinkAuth", true, c -> {
            int before = c.user.withArray("profiles").size();
            ObjectNode p = linkCompany(st, c, c.user, c.query("authorizationCode"));
            if (p == null) return c.fail(404, "Unknown authorization code");
            if (c.user.withArray("profiles").size() == before) c.code = 204;
            return json("idUserPaymentProfile", p.path("id").asLong(), "requiredCard", false);
        });
        s.on("GET", "/api/*/user/passwordRecovery", false, c -> {
            ObjectNode u = st.userByEmail(String.valueOf(c.query("email")));
            if (u == null) return c.fail(404, "There is no account with this e-mail");
            String pass = "tmp" + st.code();
            st.passwords.put(u.path("id").asLong(), Store.passHash(pass));
            st.send(u.path("emailUser").asText(), "Your new password is " + pass);
            return null;
        });
        s.on("PUT", "/api/*/user/password", true, c -> {
            if (!st.passwords.get(c.uid()).equals(c.body("oldPassword").asText())) return c.fail(400, "The current password is not right");
            if (c.body("newPassword").asText("").length() < 4) return c.fail(400, "The new password is too short");
            st.passwords.put(c.uid(), c.body("newPassword").asText());
            return null;
        });
        s.on("DELETE", "/api/*/user/pushToken", true, c -> { c.user.remove("deviceTokenAndroid"); return null; });
        s.on("GET", "/api/*/user/documents", true, c -> json("documents", documents(c.user)));
        s.on("POST", "/api/*/user/delete", true, c -> {
            if (!c.user.path("emailUser").asText().equalsIgnoreCase(c.body("emailUser").asText())
                    || !st.passwords.get(c.uid()).equals(c.body("password").asText())) return c.fail(400, "Wrong e-mail or password");
            long uid = c.uid();
            st.users.remove(uid);
            st.tokens.values().removeIf(v -> v == uid);
            return null;
        });
        s.on("POST", "/api/*/user/geoEvent", true, c -> { c.user.set("lastGeoEvent", c.body); return null; });
        s.on("POST", "/api/*/phone/sendCode", false, c -> {
            String to = phone(c.body("prefixNumber").asText(), c.body("mobileNumber").asText()), code = st.code();
            st.phoneCodes.put(to, code);
            st.send(to, "Your validation code is " + code);
            return json("mobileNumberValidation", json("prefixMobileNumber", c.body("prefixNumber").asText(),
                    "mobileNumber", c.body("mobileNumber").asText(), "smsSentResult", "sent"));
        });
        s.on("POST", "/api/*/phone/validateCode", false, c -> {
            String to = phone(c.body("prefixNumber").asText(), c.body("mobileNumber").asText());
            if (!c.body("validationCode").asText().equals(st.phoneCodes.get(to))) return c.fail(400, "The code is not right");
            st.phoneCodes.remove(to);
            for (ObjectNode u : st.users.values())
                if (phone(u.path("mobileNumberPrefix").asText(), u.path("mobileNumber").asText()).equals(to))
                    return json("userEmail", u.path("emailUser").asText());
            st.verifiedPhones.add(to);
            return json();
        });

        // ---- cards and payment profiles ----
        s.on("POST", "/api/*/cards", true, c -> {
            String tok = c.body("cardToken").asText(""), num = tok.isEmpty() ? c.body("cardNumber").asText("").replaceAll("\\D", "") : c.body("cardId").asText(tok);
            if (tok.isEmpty() && (!luhn(num) || c.body("year").asInt() * 12 + c.body("month").asInt() < expiryNow()) || num.length() < 4)
                return c.fail(400, "The card is not valid");
            String brand = !tok.isEmpty() ? "Card" : num.startsWith("4") ? "Visa" : num.startsWith("3") ? "Amex" : "Mastercard";
            int pm = brand.equals("Visa") ? 13 : brand.equals("Amex") ? 14 : 12;
            long id = st.id();
            String hint = num.substring(num.length() - 4);
            ObjectNode card = json("id", id, "type", "card", "cardId", "card_" + id, "hint", hint, "brand", brand,
                    "alias", c.body("alias").asText(brand), "idUser", c.uid(), "name", c.body("name").asText(null));
            c.user.withArray("cards").add(card);
            for (JsonNode p : c.user.withArray("profiles"))
                if (p.path("idCompany").asLong() == 0)
                    ((ObjectNode) p).withArray("paymentMethods").add(json("id", pm, "name", brand + " ****" + hint,
                            "description", c.body("alias").asText(brand), "idCard", id, "isDefault", false));
            return json("card", card);
        });
        s.on("DELETE", "/api/*/cards/*", true, c -> {
            long id = c.argLong(1);
            if (!removeWhere(c.user.withArray("cards"), "id", id)) return c.fail(404, "No such card");
            for (JsonNode p : c.user.withArray("profiles")) {
                removeWhere(((ObjectNode) p).withArray("paymentMethods"), "idCard", id);
                if (p.path("idCard").asLong() == id) ((ObjectNode) p).put("idCard", 0).put("paymentMethod", 11);
            }
            return null;
        });
        s.on("GET", "/api/*/cards/conditions", true, c -> json("prefixNumbers", array("2", "3", "4", "5")));
        s.on("PUT", "/api/*/paymentProfiles/*", true, c -> {
            ObjectNode p = st.profile(c.user, c.argLong(1));
            if (p == null) return c.fail(404, "No such payment profile");
            JsonNode chosen = null;
            for (JsonNode m : p.withArray("paymentMethods")) {
                boolean it = m.path("id").asInt() == c.body("id").asInt() && m.path("idCard").asLong() == c.body("idCard").asLong();
                ((ObjectNode) m).put("isDefault", it);
                if (it) chosen = m;
            }
            if (chosen == null) return c.fail(400, "This payment method is not in the profile");
            p.put("paymentMethod", chosen.path("id").asInt()).put("idCard", chosen.path("idCard").asLong()).put("status", 1);
            c.top.set("profile", p);
            return null;
        });
        s.on("GET", "/api/*/paymentProfiles/*/details", true, c -> {
            ObjectNode p = st.profile(c.user, c.argLong(1));
            if (p == null) return c.fail(404, "No such payment profile");
            double b = st.balance.getOrDefault(c.uid(), 0.0);
            ObjectNode d = p.deepCopy().put("walletBalance", money(b)).put("walletAvailableBalance", money(Math.max(0, b)))
                    .put("walletCurrency", "EUR").put("walletRechargeable", true);
            d.set("walletAmountOptions", array(10.0, 20.0, 50.0));
            return json("availableBalance", d);
        });
        s.on("PUT", "/api/*/paymentProfiles/*/lastUsed", true, c -> {
            if (st.profile(c.user, c.argLong(1)) == null) return c.fail(404, "No such payment profile");
            c.user.put("lastUsedProfile", c.argLong(1));
            return null;
        });

        // ---- favourites ----
        s.on("POST", "/api/*/favourites", true, c -> {
            if (!c.body("addressField").isTextual()) return c.fail(400, "An address is needed");
            ObjectNode f = BackendStub.copy(c.body).put("id", (int) st.id()).put("idUser", (int) c.uid());
            c.user.withArray("favourites").add(f);
            return null;
        });
        s.on("DELETE", "/api/*/favourites/*", true, c -> removeWhere(c.user.withArray("favourites"), "id", c.argLong(1)) ? null : c.fail(404, "No such address"));

        // ---- promos, terms ----
        s.on("GET", "/api/*/promos/*", true, c -> json("promos", c.user.withArray("promos"), "referralInfo", json("referralCode", "REF" + c.uid(),
                "titleForSharingReferralCode", "Invite a friend", "textForSharingReferralCode", "Sign up with my code REF" + c.uid(),
                "instructions", "Your friend gets credit on the first trip", "subject", "An invitation")));
        s.on("POST", "/api/*/promos/redeem/*", true, c -> {
            String code = c.arg(1).trim().toUpperCase(Locale.ROOT);
            JsonNode amount = st.seed.path("promos").path(code);
            if (amount.isMissingNode()) return c.fail(404, "This promo code does not exist");
            for (JsonNode p : c.user.withArray("promos")) if (p.path("name").asText().equals(code)) return c.fail(409, "This promo code was already used");
            c.user.withArray("promos").add(json("id", st.id(), "name", code, "description", money(amount.asDouble()) + " credit", "type", "credit"));
            st.walletMove(c.uid(), amount.asDouble(), "Promo " + code, 0, null);
            return null;
        });
        s.on("GET", "/api/*/tos/*", true, c -> {
            long termsId = termsOf(st, c.user, c.argLong(1));
            return json("terms", json("id", termsId, "templateURL", c.base() + "web/tos/" + termsId, "termsLink", c.base() + "web/tos/" + termsId,
                    "privacyPolicyLink", c.base() + "web/privacy", "needAccept", !accepted(c.user, termsId)));
        });
        s.on("POST", "/api/*/tos/*", true, c -> { accept(c.user, termsOf(st, c.user, c.argLong(1))); return null; });
        s.on("POST", "/web/tos/*", true, c -> { accept(c.user, c.argLong(0)); return null; });
        s.on("GET", "/web/tos/*", false, c -> html(c, "Terms of use " + c.arg(0), "<p>These are the terms of use number " + c.arg(0) + ".</p>"));
        // a company profile's web authorisation: its page, the answers (redirected to the end marker the app waits for)
        s.on("GET", "/web/authorize/*", false, c -> html(c, "Authorise", "<p>" + st.profileName(st.users.get(c.argLong(0) / 10), c.argLong(0))
                + " asks you to authorise this app.</p><a href=\"" + c.argLong(0) + "/yes\">Authorise</a> <a href=\"" + c.argLong(0) + "/no\">Decline</a>"));
        s.on("GET", "/web/authorize/*/*", false, c -> {
            ObjectNode p = st.profile(st.users.get(c.argLong(0) / 10), c.argLong(0));
            boolean yes = p != null && c.arg(1).equals("yes");
            if (yes) p.put("status", 1).remove("authorizationValidatorUrl");
            c.redirect = c.base() + "web/authorize/done?navHint=" + (yes ? "endOK&navMessage=" + p.path("title").asText() + "%20authorised" : "endKO&navMessage=Authorisation%20declined");
            return null;
        });
        s.on("GET", "/web/authorize/done", false, c -> html(c, "Done", "<p>You can go back to the app.</p>"));
        s.on("GET", "/web/privacy", false, c -> html(c, "Privacy policy", "<p>Your data is kept on this machine only.</p>"));
        s.on("GET", "/web/faq", false, c -> html(c, "Frequently asked questions", "<p>Bookings, payments and your account.</p>"));

        // ---- wallet ----
        s.on("POST", "/api/*/wallet/validatePayment", true, c -> {
            ObjectNode pp = st.profile(c.user, c.body("idUserPaymentProfile").asLong());
            if (pp != null && pp.path("idCompany").asLong() > 0) // billed to the company, not to the wallet
                return json("validatePayment", json("validated", true, "amountToCharge", money(0), "amountToChargeCents", 0, "currency", "EUR",
                        "statusText", "Billed to " + pp.path("title").asText(), "paymentDescription", pp.path("title").asText()));
            return json("validatePayment", validatePayment(st, c.uid(), c.body("amountToValidate").asDouble()));
        });
        s.on("POST", "/api/*/wallet/*/load", true, c -> {
            double amount = c.body("amount").asDouble();
            if (amount <= 0) return c.fail(400, "The amount must be positive");
            if (c.user.withArray("cards").isEmpty()) return c.fail(400, "Add a bank card to load the wallet");
            st.walletMove(c.uid(), amount, "Wallet top-up", 0, null);
            return null;
        });
        s.on("GET", "/api/*/wallet/*/movements", true, c -> {
            int page = (int) c.queryDouble("pageNumber", 0), per = (int) c.queryDouble("resultsPerPage", 20);
            List<ObjectNode> moves = new ArrayList<>(st.movements.getOrDefault(c.uid(), List.of()));
            moves.sort(Comparator.comparingLong((ObjectNode n) -> n.path("ts").asLong()).reversed());
            int from = Math.min(moves.size(), page * per), to = Math.min(moves.size(), from + per);
            Map<String, ObjectNode> days = new LinkedHashMap<>();
            SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.US), hour = new SimpleDateFormat("HH:mm", Locale.US);
            for (ObjectNode m : moves.subList(from, to)) {
                Date d = new Date(m.path("ts").asLong());
                ObjectNode g = days.computeIfAbsent(day.format(d), k -> json("day", k, "amountCents", 0, "movements", MAPPER.createArrayNode()));
                g.put("amountCents", g.path("amountCents").asInt() + (int) Math.round(m.path("amount").asDouble() * 100));
                g.put("amountFormatted", money(g.path("amountCents").asInt() / 100.0));
                g.withArray("movements").add(m.deepCopy().put("hourCreated", hour.format(d)));
            }
            return json("id", c.uid(), "balance", (int) Math.round(st.balance.getOrDefault(c.uid(), 0.0) * 100), "currency", "EUR",
                    "movements", all(days.values()), "hasMoreResults", to < moves.size());
        });
        s.on("POST", "/api/*/wallet/*/payDebt", true, c -> {
            double b = st.balance.getOrDefault(c.uid(), 0.0);
            if (b >= 0) return c.fail(404, "There is no debt to pay");
            if (c.user.withArray("cards").isEmpty()) return c.fail(400, "Add a bank card to pay the debt");
            st.walletMove(c.uid(), -b, "Debt paid by card", 0, null);
            return null;
        });

        // ---- history, address search, geo ----
        s.on("POST", "/api/*/bookings/grouped", true, c -> groupedHistory(st, c));
        s.on("GET", "/api/*/geo/suggestedAddresses", true, c -> json("suggestedAddresses",
                searchAddresses(st, c.user, c.query("q"), c.queryDouble("lat", 0), c.queryDouble("lon", 0))));
        s.on("POST", "/api/*/geo/geocoding", true, c -> json("suggestedAddresses",
                searchAddresses(st, c.user, c.body("query").asText(), c.body("lat").asDouble(), c.body("lon").asDouble())));
        s.on("GET", "/api/*/geo/pois", true, c -> {
            ArrayNode pois = MAPPER.createArrayNode();
            for (JsonNode sa : searchAddresses(st, c.user, c.query("q"), c.queryDouble("lat", 0), c.queryDouble("lon", 0)))
                if (sa.has("idPoi")) pois.add(json("id", sa.path("idPoi").asInt(), "type", 1, "name", sa.path("name").asText(),
                        "lat", sa.path("lat").asDouble(), "lon", sa.path("lon").asDouble(), "addressField", sa.path("addressField").asText()));
            return json("pois", pois);
        });
        s.on("GET", "/api/*/geo/route/*", true, c -> json("routePoints", BackendStub.polyline(c.queryDouble("originLat", 0), c.queryDouble("originLon", 0),
                c.queryDouble("destinationLat", 0), c.queryDouble("destinationLon", 0))));
        s.on("GET", "/api/*/ping", false, c -> null);
        s.on("GET", "/api/*/bookingBreaks/projects", true, c -> {
            String k = c.query("keyword") == null ? "" : c.query("keyword").toLowerCase(Locale.ROOT);
            boolean strict = "STRICT".equals(c.query("seekType"));
            ArrayNode l = MAPPER.createArrayNode();
            long id = 0;
            for (JsonNode p : st.seed.path("projects")) {
                String t = p.asText().toLowerCase(Locale.ROOT);
                id++;
                if (strict ? t.equals(k) : t.contains(k))
                    l.add(json("id", id, "keyProject", "PRJ" + id, "title", p.asText(), "keywords", t));
            }
            return json("projectBeanList", l);
        });

        // ---- bare config ----
        s.on("GET", "/config/*/appVersions", false, c -> { c.bare = true; return st.appVersions; });
        s.on("GET", "/config/maintenance", false, c -> { c.bare = true; return all(st.maintenance); });
        s.on("GET", "/config/geocoding", false, c -> { c.bare = true; return json("placesActive", false); });
        s.on("GET", "/config/transitSupplierTypes", false, c -> { c.bare = true; return json("supplierTypes", TransitApi.supplierTypes(st, c)); });
        s.on("GET", "/config/qoobVehicleModels", false, c -> { c.bare = true; return st.seed.path("qoobModels"); });
    }

    /** The identity card and the driving licence: the last one sent of each, or one to send (no id). */
    static ArrayNode documents(ObjectNode u) {
        ArrayNode out = MAPPER.createArrayNode();
        for (String[] t : new String[][]{{"identityCard", "Identity card"}, {"drivingLicense", "Driving licence"}}) {
            ObjectNode last = null;
            for (JsonNode d : u.withArray("documents")) if (t[0].equals(d.path("type").asText())) last = ((ObjectNode) d).deepCopy();
            out.add(last != null ? last.put("typeDescription", t[1])
                    : json("type", t[0], "typeDescription", t[1], "status", "missing", "statusDescription", "Not sent yet"));
        }
        return out;
    }

    static String phone(String prefix, String number) { return "+" + prefix.replace("+", "") + number; }

    static boolean luhn(String n) {
        if (n.length() < 12) return false;
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static int expiryNow() {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        return cal.get(java.util.Calendar.YEAR) * 12 + cal.get(java.util.Calendar.MONTH) + 1;
    }

    static boolean removeWhere(ArrayNode arr, String key, long id) {
        for (int i = 0; i < arr.size(); i++) if (arr.get(i).path(key).asLong() == id) { arr.remove(i); return true; }
        return false;
    }

    /** Links the company of an authorization code: an authorization and a company payment profile. */
    static ObjectNode linkCompany(Store st, Call c, ObjectNode u, String code) {
        JsonNode co = st.seedById("companies", "code", code == null ? "" : code.trim().toUpperCase(Locale.ROOT));
        if (co == null) return null;
        long uid = u.path("id").asLong(), pid = uid * 10 + 2;
        ObjectNode existing = st.profile(u, pid);
        if (existing != null) return existing;
        String filter = c.base() + "api/" + c.arg(0) + "/bookingBreaks/projects";
        u.withArray("authorizations").add(json("id", pid, "alias", co.path("name").asText(), "status", 1, "paymentMethodType", 50,
                "idPaymentAccount", co.path("id").asLong(), "dateValidFrom", System.currentTimeMillis(), "updatedAt", System.currentTimeMillis(),
                "bookingBreaks", array(json("id", 1, "title", "Project", "order", 1, "mandatory", 1, "type", "URL", "filter", filter))));
        ObjectNode tp = Store.tp(co.path("taxiTp").asLong(Store.TP_TRANSFER), "transfer", "Business taxi");
        tp.set("termsRequired", array(co.path("termsId").asLong()));
        boolean webAuth = co.path("webAuth").asBoolean();
        ObjectNode p = json("id", pid, "title", co.path("name").asText(), "description", "Company account", "status", webAuth ? 0 : 1,
                "authorizationValidatorUrl", webAuth ? c.base() + "web/authorize/" + pid : null,
                "paymentMethod", 50, "idCompany", co.path("id").asLong(),
                "paymentMethods", array(json("id", 50, "name", "Company account", "isDefault", true)),
                "travelPrograms", array(tp, Store.tp(Store.TP_PARKING, "parkingBooking", "Business parking"), Store.tp(Store.TP_ROUTES, "routeTracking", "Business routes").set("termsRequired", array(co.path("termsId").asLong())),
                        Store.tp(7, "onstreetExternal", "Street parking"), Store.tp(8, "url", "Parking web").put("linkType", 11).put("link", c.base()),
                        Store.tp(Store.TP_MOBILITY, "freeFloat", "Business vehicles")));
        u.withArray("profiles").add(p);
        return p;
    }

    /** The terms of a payment profile; an id that is no profile of the user is a terms id itself (a provider's). */
    static long termsOf(Store st, ObjectNode u, long profileId) {
        ObjectNode p = st.profile(u, profileId);
        if (p == null && profileId > 1) return profileId;
        if (p != null && p.path("idCompany").asLong() > 0) {
            JsonNode co = st.seedById("companies", "id", p.path("idCompany").asText());
            if (co != null) return co.path("termsId").asLong();
        }
        return 1;
    }

    static boolean accepted(ObjectNode u, long termsId) {
        for (JsonNode t : u.withArray("accepted")) if (t.asLong() == termsId) return true;
        return false;
    }

    static void accept(ObjectNode u, long termsId) { if (!accepted(u, termsId)) u.withArray("accepted").add(termsId); }

    static Object html(Call c, String title, String body) {
        c.raw = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        c.rawType = "text/html";
        return null;
    }

    static ObjectNode validatePayment(Store st, long uid, double amount) {
        double b = st.balance.getOrDefault(uid, 0.0), charge = Math.max(0, amount - Math.max(0, b));
        return json("validated", charge == 0, "balanceAmount", b, "balanceAmountCents", (int) Math.round(b * 100), "balance", money(b),
                "currency", "EUR", "amountToCharge", money(charge), "amountToChargeCents", (int) Math.round(charge * 100),
                "statusText", charge == 0 ? "Paid from your wallet" : "Load " + money(charge) + " into your wallet",
                "amountOptions", array(10.0, 20.0, 50.0), "amountOptionsDecimal", array(10.0, 20.0, 50.0), "paymentDescription", "Wallet");
    }

    /** Favourites, seeded places and addresses of past bookings matching the query, nearest first. */
    static ArrayNode searchAddresses(Store st, ObjectNode u, String q, double lat, double lon) {
        String k = q == null ? "" : q.toLowerCase(Locale.ROOT).trim();
        List<ObjectNode> found = new ArrayList<>();
        for (JsonNode f : u.withArray("favourites"))
            if ((f.path("alias").asText() + " " + f.path("addressField").asText()).toLowerCase(Locale.ROOT).contains(k))
                found.add(json("addressField", f.path("addressField").asText(), "name", f.path("alias").asText(null),
                        "lat", f.path("lat").asDouble(), "lon", f.path("lon").asDouble(), "idUser", u.path("id").asLong()));
        if (!k.isEmpty()) {
            for (JsonNode p : st.seed.path("parkings"))
                if ((p.path("parkingName").asText() + " " + p.path("address").asText()).toLowerCase(Locale.ROOT).contains(k))
                    found.add(json("addressField", p.path("address").asText(), "name", p.path("parkingName").asText(),
                            "lat", p.path("lat").asDouble(), "lon", p.path("lon").asDouble(), "idPoi", p.path("idParking").asInt()));
            for (JsonNode p : st.seed.path("stops"))
                if (p.path("stopName").asText().toLowerCase(Locale.ROOT).contains(k))
                    found.add(json("addressField", p.path("stopName").asText(), "name", p.path("stopName").asText(),
                            "lat", p.path("lat").asDouble(), "lon", p.path("lon").asDouble(), "idPoi", 100 + Integer.parseInt(p.path("idStop").asText().substring(1))));
        }
        for (ObjectNode b : Store.owned(st.transfer, u.path("id").asLong()))
            for (String end : new String[]{"origin", "destination"}) {
                JsonNode ad = b.path(end);
                String text = ad.path("addressField").asText("");
                boolean dup = found.stream().anyMatch(x -> x.path("addressField").asText().equals(text));
                if (!text.isEmpty() && !dup && text.toLowerCase(Locale.ROOT).contains(k))
                    found.add(json("addressField", text, "lat", ad.path("lat").asDouble(), "lon", ad.path("lon").asDouble()));
            }
        if (lat != 0 || lon != 0) found.sort(Comparator.comparingDouble(n -> BackendStub.dist(lat, lon, n.path("lat").asDouble(), n.path("lon").asDouble())));
        return all(found);
    }

    /** One line per booking of each family, newest first, after the last ids the app already has. */
    private static Object groupedHistory(Store st, Call c) {
        JsonNode f = c.body("bookingFilter");
        int count = c.body("bookingCount").asInt(20);
        List<ObjectNode> lines = new ArrayList<>();
        long uid = c.uid();
        for (ObjectNode b : Store.owned(st.transfer, uid))
            if (b.path("status").asInt() != 5)
                lines.add(line(1, b.path("id").asLong(), b.path("created").asLong(), "Taxi to " + b.path("destination").path("addressField").asText("-"),
                        b.path("priceCustomerTotalFormatted").asText(null), st.profileName(c.user, b.path("idUserPaymentProfile").asLong())));
        for (ObjectNode b : Store.owned(st.parkingBookings, uid))
            lines.add(line(2, b.path("id").asLong(), b.path("dateInit").asLong(), b.path("parkingName").asText(),
                    b.path("priceFormatted").asText(null), st.profileName(c.user, b.path("idUserPaymentProfile").asLong())));
        for (ObjectNode b : Store.owned(st.mobilityBookings, uid))
            lines.add(line(3, b.path("id").asLong(), b.path("timeInitBooking").asLong(), b.path("provider").asText() + " " + b.path("vehicleSign").asText(),
                    b.path("displayFinishPrice").asText(null), st.profileName(c.user, b.path("idUserPaymentProfile").asLong())));
        for (ObjectNode t : Store.owned(st.tickets, uid))
            lines.add(line(4, t.path("id").asLong(), t.path("timeInitBooking").asLong(), t.path("title").asText(),
                    t.path("displayPrice").asText(null), st.profileName(c.user, t.path("idUserPaymentProfile").asLong())));
        String[] lastKeys = {null, "carHailingLastId", "parkingLastId", "mobilityLastId", "transportLastId"};
        lines.removeIf(l -> {
            JsonNode last = f.path(lastKeys[l.path("family").asInt()]);
            return last.isNumber() && l.path("idBooking").asLong() >= last.asLong();
        });
        lines.sort(Comparator.comparingLong((ObjectNode l) -> l.path("timeStamp").asLong()).reversed());
        Map<String, ObjectNode> periods = new LinkedHashMap<>();
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        for (ObjectNode l : lines.subList(0, Math.min(count, lines.size())))
            periods.computeIfAbsent(day.format(new Date(l.path("timeStamp").asLong())), d -> json("date", d, "bookingList", MAPPER.createArrayNode()))
                    .withArray("bookingList").add(l);
        return json("bookingHistory", all(periods.values()));
    }

    private static ObjectNode line(int family, long id, long ts, String title, String price, String profile) {
        return json("family", family, "idBooking", id, "timeStamp", ts, "title", title, "priceFormatted", price, "pendingPrice", price == null,
                "profileDescription", profile, "timeServiceStart", new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date(ts)));
    }
}
