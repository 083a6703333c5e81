package com.caldalio.umabase.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A company profile that needs a web authorisation: its street parking opens the company's page (on
 * the backend) in the web view; declined, the app goes back; authorised, the street parking goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class WebAuthorizationJobTest {

    @After
    public void tearDown() {
        TestApp.close();
        BackendStub.stop();
    }

    @Test
    public void declinedThenAuthorised() throws Exception {
        // the company code was linked earlier
        AppController first = TestApp.start();
        TestApp.login(first);
        TestApp.api(first, "POST", "api/v1/user/authorizations", "{\"codeAuthorization\":\"GLOBEX7\"}");
        AppController c = TestApp.restart();
        assertTrue(TestApp.waitFor(10000, () -> c.getCurrentUser().getPaymentProfiles().length == 2));
        // the phone is in the town centre
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.4162);
        here.setLongitude(-3.7046);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        MainActivity a = TestApp.open();
        TakseeUIController tuic = TestApp.ui(a);
        assertTrue(TestApp.waitFor(20000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        Ui.tapText(a, "Personal");
        Ui.tapText(a, "Globex");
        Ui.tapText(a, "Street parking");
        assertTrue(TestApp.describe(a), TestApp.waitFor(5000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_WEB_AUTHORIZATION));
        WebView web = a.findViewById(R.id.webauth_web);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.startsWith("http://localhost:" + BackendStub.get().port() + "/"));
        assertTrue(browse(web, page).contains("Globex asks you to authorise this app"));

        // declined: the page's message, back on the map
        browse(web, page + "/no");
        assertTrue(TestApp.describe(a), TestApp.waitFor(5000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        assertEquals("Authorisation declined", Ui.toast());

        // the next try, authorised: the page's message, then street parking
        Ui.tapText(a, "Street parking");
        assertTrue(TestApp.waitFor(5000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_WEB_AUTHORIZATION));
        browse(a.findViewById(R.id.webauth_web), page + "/yes");
        assertEquals("Globex authorised", Ui.toast());
        assertTrue(TestApp.describe(a), TestApp.waitFor(5000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_STD_PARKINGBOOKING_BREAKSBYUUID && Ui.find(a.getWindow().getDecorView(), "Project") != null));
    }

    /** What the web view does with a link on its page: loads it, and tells its client of the page a redirect leads to. */
    private static String browse(WebView web, String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setInstanceFollowRedirects(false);
        if (conn.getResponseCode() == 302) {
            shadowOf(web).getWebViewClient().onPageStarted(web, conn.getHeaderField("Location"), null);
            TestApp.waitFor(100, () -> false);
            return null;
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
