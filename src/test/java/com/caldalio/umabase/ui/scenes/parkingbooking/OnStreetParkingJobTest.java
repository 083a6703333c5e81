package com.caldalio.umabase.ui.scenes.parkingbooking;

import static com.caldalio.umabase.ui.scenes.parkingbooking.ParkingAppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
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
        ParkingAppStart app = ParkingAppStart.start("street@example.com", 40.4936, -3.5668, "ACME2024", a -> {}); // at the airport
        app.awaitScene(StdHomeScene3.class);
        app.tap("Personal");
        app.tap("Acme Corp");

        // Out of the regulated zone: not here
        app.tap("Street parking");
        await("the refusal", () -> app.activity.getString(R.string.onstreetparking_error_notavailablehere).equals(ParkingAppStart.lastToast()));
        app.awaitScene(StdHomeScene3.class);

        // In the city centre: the company's project is asked for this parking session, then its page opens
        Location here = new Location("gps");
        here.setLatitude(40.4170);
        here.setLongitude(-3.7040);
        here.setTime(System.currentTimeMillis());
        app.controller.getLocationManager().onLocationChanged(here);
        app.tap("Street parking");
        UUIDParkingBookingBreaksScene bs = app.awaitScene(UUIDParkingBookingBreaksScene.class);
        await("its breaks", () -> bs.findViewById(R.id.parkinbookingbreaks_btn_continue).isEnabled());
        ViewGroup breaks = (ViewGroup) bs.findViewById(R.id.parkinbookingbreaks_container);
        for (int i = 0; i < breaks.getChildCount(); i++) if (breaks.getChildAt(i) instanceof EditText) breaks.getChildAt(i).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.bbsearch_et_search)).setText("research");
        ParkingAppStart.tapRow((ListView) search.findViewById(R.id.bbsearch_list), "Research Lab");
        bs.findViewById(R.id.parkinbookingbreaks_btn_continue).performClick();
        app.awaitScene(StdHomeScene3.class);
        Intent web = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        Uri page = web.getData();
        assertTrue(page.toString(), page.getPath().endsWith("/web/parking/onstreet"));
        assertEquals("PRJ3", app.controller.getParkingBookingManager().getCachedBookingBreaksByUUID(page.getQueryParameter("uuid"))[0].getValue()); // Research Lab's key
    }

    @Test
    public void booksAParkingInTheWebPage() throws Exception {
        ParkingAppStart app = ParkingAppStart.start("webparker@example.com", 40.4168, -3.7038, "ACME2024", a -> {});
        app.awaitScene(StdHomeScene3.class);
        app.tap("Personal");
        app.tap("Acme Corp");
        app.tap("Parking web");
        NewParkingBookingWebScene scene = app.awaitScene(NewParkingBookingWebScene.class);
        WebView web = scene.findViewById(R.id.newparkingbookingweb_web);
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/web/parking/newBooking", url.getPath());
        assertEquals(app.controller.getCommonBookingManager().getCurrentUserAPIAuthToken(), url.getQueryParameter("t"));
        String page = new String(new URL(url.toString()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("Acme Corp") && page.contains("Old Town Square Parking"));

        // The page books (on the server) and ends on its last page; back leaves it, home, with the booking listed
        app.api("POST", "parking/bookings", "{\"idParking\":\"P2\",\"dateInitValue\":\"01/01/2030 10:00\",\"dateEndValue\":\"01/01/2030 12:00\"}");
        web.loadUrl(url.buildUpon().path("/web/parking/booked").appendQueryParameter("navHint", "endOK").build().toString());
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        ParkingAppStart.idle();
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.awaitScene(StdHomeScene3.class);
        app.drawer(true);
        await("the booking in the drawer", () -> ParkingAppStart.findText(app.root(), "Old Town Square Parking") != null);
    }
}
