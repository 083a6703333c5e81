/*
 * Tests the common API client through the booking manager that owns its token and password,
 * against the stub backend. setUp rebuilds the AppController singleton and sets the fields its
 * init would fill by reflection, so each test starts with no token and only the demo user's hashed
 * password. The tests cover a login followed by a token-authenticated read, the headers and body
 * of a raw request to a throwaway local HTTP server, renewing a rejected token with one retry, and
 * turning error codes into return values.
 */
package com.caldalio.umabase.apiclient.impl.t;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.caldalio.umabase.apiclient.ICommonClient;
import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.SimpleResponseBean;
import com.caldalio.umabase.apiclient.impl.t.responseparsers.DefaultResponseBeanParser;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.managers.CommonBookingManager;
import com.caldalio.umabase.controller.managers.PersistenceManager;
import com.caldalio.umabase.controller.managers.UsageStatsManager;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.stubserver.BackendStub;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The common client as CommonBookingManager uses it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TCommonClientTest {

    private Context ctx;
    private AppController controller;
    private CommonBookingManager cbm;
    /**
     * The client handed out by cbm after the password is stored; one test casts it to
     * TBaseAPIClient to reach _processRequest directly.
     */
    private ICommonClient client;
    /**
     * The same User object placed in the controller; processRefreshUserData fills in its id, name
     * and payment profiles in place.
     */
    private User user;

    @Before
    public void setUp() throws Exception {
        BackendStub.start(); // kept running: a restart would leave dead keep-alive sockets in the JVM's pool
        ctx = RuntimeEnvironment.getApplication();
        set(null, "instance", null);
        controller = AppController.getInstance(ctx);
        assertNull(controller.getCommonBookingManager()); // the signature check refused: no managers
        // What _init builds after a passed check, as far as the client uses it
        PersistenceManager pm = new PersistenceManager();
        set(controller, "persistenceManager", pm);
        pm.init(controller);
        UsageStatsManager usm = new UsageStatsManager();
        set(controller, "usageStatsManager", usm);
        usm.init(controller);
        cbm = new CommonBookingManager();
        set(controller, "commonBookingManager", cbm);
        cbm.init(controller);
        user = new User();
        user.setEmail("demo@example.com"); // the stand-in's demo account
        user.setPhonePrefix("+34");
        set(controller, "user", user);
        cbm.setCurrentUserPassword("demo1234", true); // stored as the app stores it: its hash
        client = cbm.getClient();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // past the 800 ms between logins
    }

    @Test
    public void logsInWithBasicThenReadsTheUserWithItsToken() throws Exception {
        // A null result means no error: the client had no token yet, so it logged in with the
        // stored credentials and then fetched the user with the token it received.
        assertNull(client.processRefreshUserData(user, ctx, false));
        // The token from that login is kept in the booking manager, not in the client.
        assertNotNull(cbm.getCurrentUserAPIAuthToken());
        assertTrue(user.getId() > 0);
        assertEquals("Demo", user.getName());
        assertEquals("+34", user.getPhonePrefix());
        PaymentProfile pp = user.getPaymentProfiles()[0];
        assertEquals("Personal", pp.getName());
        assertEquals("Cash", pp.getProfilePaymentMethods()[0].getName());
    }

    @Test
    public void requestCarriesTheHeadersTokenAndBody() throws Exception {
        Map<String, String> seen = new HashMap<>();
        HttpServer srv = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The handler records each request header under a lower-cased name, keeping only the first
        // value, so the checks below don't depend on how the server capitalises names.
        srv.createContext("/", ex -> {
            ex.getRequestHeaders().forEach((k, v) -> seen.put(k.toLowerCase(), v.get(0)));
            seen.put("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The smallest reply that DefaultResponseBeanParser turns into a SimpleResponseBean;
            // its length is passed as the Content-Length.
            byte[] r = "{\"meta\":{\"code\":200}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, r.length);
            ex.getResponseBody().write(r);
            ex.close();
        });
        srv.start();
        try {
            // Stored directly, without a login, so the Authorization header must carry exactly
            // this value after the "Token " prefix.
            cbm.storeCurrentUserAPIAuthToken("3f2a-77b0");
            TRequest r = TRequest.newPostRequest("http://127.0.0.1:" + srv.getAddress().getPort() + "/x",
                    "{\"a\":1}".getBytes(StandardCharsets.UTF_8), new DefaultResponseBeanParser(SimpleResponseBean.class));
            // The handler filled seen before sending its reply, so seen is complete once this call
            // returns.
            Object res = ((TBaseAPIClient) client)._processRequest(r, new HashMap<>());
            assertEquals(200, ((SimpleResponseBean) res).meta.code);
        } finally {
            // Stopped in finally so the port is released even when the call or its assertion
            // fails.
            srv.stop(0);
        }
        assertEquals("Token 3f2a-77b0", seen.get("authorization"));
        assertEquals("application/json", seen.get("content-type"));
        assertEquals("8", seen.get("apilevel"));
        assertEquals("android", seen.get("device-os"));
        assertNotNull(seen.get("accept-language"));
        // Only presence is checked, because these values depend on the build and the device.
        assertTrue(seen.containsKey("app-version") && seen.containsKey("deviceid"));
        assertEquals("{\"a\":1}", seen.get("body"));
    }

    @Test
    public void unknownTokenIsRenewedOnceAndTheRetryKeepsItsBody() throws Exception {
        cbm.storeCurrentUserAPIAuthToken("00000000-0000-0000-0000-000000000000"); // the server answers 401
        String pass = cbm._getCurrentUserPassword();
        assertNull(client.processChangeUserPassword(user, controller, pass, "newpass99"));
        // The booking manager's stored password follows the change.
        assertEquals("newpass99", cbm._getCurrentUserPassword());
        // the server took the new password from the retried body: changing it back needs it
        assertNull(client.processChangeUserPassword(user, controller, "newpass99", pass));
    }

    @Test
    public void metaErrorCodesMapToResults() throws Exception {
        // 409 on sign-up: the server's message, flagged as a conflict
        assertArrayEquals(new String[]{"There is already an account with this e-mail", "true"},
                client.requestUserCreation(user, ctx, null));
        // another non-2xx code: the server's errorMessage is what the user sees
        assertEquals("This promo code does not exist", client.processRedeemPromoCode(ctx, "NOPE"));
    }

    private static void set(Object target, String field, Object value) throws Exception {
        // getDeclaredField only finds fields declared in AppController itself, not in a
        // superclass; a null target is used for static fields.
        Field f = AppController.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}
