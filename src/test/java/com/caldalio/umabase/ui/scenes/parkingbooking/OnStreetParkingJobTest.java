/*
 * Checks on-street parking on the company profile in two Robolectric runs. The first expects a
 * refusal toast outside the regulated area, then inside it answers the project break and expects
 * the app to open an on-street web page through a view intent, whose uuid query parameter keys the
 * breaks the booking manager cached. The second opens the in-app booking page, checks its URL
 * carries the user's API token, books through the API as the page would, and checks that back
 * returns home with the booking in the drawer.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.app.Dialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.ui.scenes.common.StdHomeScene3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** On-street (regulated) parking: can I park here, its booking breaks by UUID, then the operator's page. */
@RunWith(RobolectricTestRunner.class)
public class OnStreetParkingJobTest {

    @Test
    public void parksOnTheStreetInTheRegulatedZoneOnly() throws Exception {
        TestApp.bluetoothOn();
        TestApp app = TestApp.newUser("street@example.com", c -> {
            TestApp.at(c, 40.4936, -3.5668); // at the airport
            TestApp.api(c, "POST", "api/v1/user/authorizations", "{\"codeAuthorization\":\"ACME2024\"}");
        });
        app.waitScene(StdHomeScene3.class);
        app.click("Personal");
        app.click("Acme Corp");

        // Out of the regulated zone: not here
        app.click("Street parking");
        // The toast is compared to the string resource, and the home scene must stay shown
        // afterwards.
        app.until("the refusal", () -> app.activity.getString(R.string.onstreetparking_error_notavailablehere).equals(TestApp.toast()));
        app.waitScene(StdHomeScene3.class);

        // In the city centre: the company's project is asked for this parking session, then its page opens
        TestApp.at(app.controller, 40.4170, -3.7040);
        StdHomeScene3 home = (StdHomeScene3) app.scene();
        home.findViewById(R.id.bookingmap3_btn_mylocation).performClick(); // the home map follows, its pickup too
        // The 0.0005 degree tolerance is about 55 m of latitude, so the pickup must have followed
        // the new position rather than stayed at the airport.
        app.until("the pickup here", () -> home.getParkingLocation() != null && Math.abs(home.getParkingLocation().getLatitude() - 40.4170) < 0.0005);
        app.click("Street parking");
        UUIDParkingBookingBreaksScene bs = app.waitScene(UUIDParkingBookingBreaksScene.class);
        // Continue turns enabled once the breaks have loaded, so the fields are clicked only after
        // that.
        app.until("its breaks", () -> bs.findViewById(R.id.parkinbookingbreaks_btn_continue).isEnabled());
        ViewGroup breaks = bs.findViewById(R.id.parkinbookingbreaks_container);
        for (int i = 0; i < breaks.getChildCount(); i++) if (breaks.getChildAt(i) instanceof EditText) breaks.getChildAt(i).performClick();
        // The latest dialog is the search opened by the last field click.
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.bbsearch_et_search)).setText("research");
        TestApp.pick((ListView) search.findViewById(R.id.bbsearch_list), "Research Lab");
        bs.findViewById(R.id.parkinbookingbreaks_btn_continue).performClick();
        app.waitScene(StdHomeScene3.class);
        // The page opens as an ACTION_VIEW intent, read here from Robolectric's record of started
        // activities.
        Intent web = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        Uri page = web.getData();
        assertTrue(page.toString(), page.getPath().endsWith("/web/parking/onstreet"));
        // The uuid in the URL is the key under which the breaks chosen above were cached, the
        // chosen project first.
        assertEquals("PRJ3", app.controller.getParkingBookingManager().getCachedBookingBreaksByUUID(page.getQueryParameter("uuid"))[0].getValue()); // Research Lab's key
    }

    @Test
    public void booksAParkingInTheWebPage() throws Exception {
        TestApp.bluetoothOn();
        TestApp app = TestApp.newUser("webparker@example.com", c -> {
            TestApp.at(c, 40.4168, -3.7038);
            TestApp.api(c, "POST", "api/v1/user/authorizations", "{\"codeAuthorization\":\"ACME2024\"}");
        });
        app.waitScene(StdHomeScene3.class);
        app.click("Personal");
        app.click("Acme Corp");
        app.click("Parking web");
        NewParkingBookingWebScene scene = app.waitScene(NewParkingBookingWebScene.class);
        WebView web = scene.findViewById(R.id.newparkingbookingweb_web);
        // Robolectric's WebView shadow records the last URL passed to loadUrl.
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/web/parking/newBooking", url.getPath());
        // The t query parameter carries the current user's API token.
        assertEquals(app.controller.getCommonBookingManager().getCurrentUserAPIAuthToken(), url.getQueryParameter("t"));
        // The page itself is fetched from the server the URL names, to check it lists the company
        // and a parking.
        String page = new String(new URL(url.toString()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("Acme Corp") && page.contains("Old Town Square Parking"));

        // The page books (on the server) and ends on its last page; back leaves it, home, with the booking listed
        TestApp.api(app.controller, "POST", "api/v1/parking/bookings", "{\"idParking\":\"P2\",\"dateInitValue\":\"01/01/2030 10:00\",\"dateEndValue\":\"01/01/2030 12:00\"}");
        // Loads the page's last step, marked with navHint=endOK.
        web.loadUrl(url.buildUpon().path("/web/parking/booked").appendQueryParameter("navHint", "endOK").build().toString());
        // Robolectric's WebView does not call its client on loadUrl, so onPageStarted is invoked
        // by hand with the new URL for the scene to react to it.
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        TestApp.idle();
        // A back key on the last page leaves the web scene for home.
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.waitScene(StdHomeScene3.class);
        app.openDrawer();
        app.until("the booking in the drawer", () -> TestApp.findText(app.root(), "Old Town Square Parking") != null);
    }
}
