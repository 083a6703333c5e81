/*
 * Drives MainActivity through the states of TakseeUIController to pick the pickup and the
 * destination on the map. The test grants location permission and feeds a GPS fix before the
 * activity opens, so the map starts where the phone is. The drag helper turns a coordinate into a
 * point on the screen through the map's projection and swipes it to the centre of the view, where
 * the address label reads the place under the pin. The @Config qualifiers fix the screen size, so
 * the map view has a known width and height.
 */
package com.caldalio.umabase.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Picking the pickup and the destination on the map: the map is dragged until the place sits under the pin. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AddressOnMapJobTest {

    @After
    public void tearDown() {
        TestApp.close();
        // Stops the stub backend after each test.
        BackendStub.stop();
    }

    @Test
    public void pickupAndDestinationPickedOnTheMap() {
        AppController c = TestApp.start();
        TestApp.login(c);
        // Granted before the fix is simulated and the activity opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.4162);
        here.setLongitude(-3.7046);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A recent fix accurate to 10 m, given to the enabled GPS provider.
        shadowOf(lm).simulateLocation(here);
        MainActivity a = TestApp.open();
        TakseeUIController tuic = TestApp.ui(a);
        // The home state can take a while after a fresh start and login, hence the 20 s wait.
        assertTrue(TestApp.waitFor(20000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));

        Ui.tap(a, R.id.bookingmap3_panel_markerinfo);
        assertTrue(TestApp.waitFor(5000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_STD_ADDRESSSELECTOR));
        Ui.tapText(a, a.getString(R.string.addressselection_searchOnMap));
        // describe(a) is the failure message, so a timeout reports what the screen showed.
        assertTrue(TestApp.describe(a), TestApp.waitFor(5000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_SEARCH_ON_MAP));
        TextView address = a.findViewById(R.id.selectaddressonmap_txt_address);
        // the map opens where the phone is: the parking round the corner is the address under the pin
        assertTrue(TestApp.describe(a), TestApp.waitFor(10000, () -> address.getText().toString().equals("Main Square 5, 28005")));
        drag(a, 40.4066, -3.6892);
        assertTrue(TestApp.describe(a), TestApp.waitFor(10000, () -> address.getText().toString().equals("Station Square 1, 28012")));
        Ui.tap(a, R.id.selectaddressonmap_btn_confirm);
        assertTrue(TestApp.waitFor(5000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        // After confirmation, the home panel shows the picked address as the pickup.
        assertEquals("Station Square 1, 28012", ((TextView) a.findViewById(R.id.bookingmap3_txt_markerinfo_address)).getText().toString());

        // the destination: the campus, which opens the planner from the station
        Ui.tap(a, R.id.bookingmap3_panel_dest);
        Ui.tapText(a, a.getString(R.string.addressselection_searchOnMap));
        assertTrue(TestApp.waitFor(5000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_SEARCH_ON_MAP));
        TextView destination = a.findViewById(R.id.selectaddressonmap_txt_address);
        // The test only waits for some address here, because it does not check where the
        // destination map opens.
        assertTrue(TestApp.waitFor(10000, () -> destination.getText().length() > 0));
        drag(a, 40.4469, -3.7278);
        assertTrue(TestApp.describe(a), TestApp.waitFor(10000, () -> destination.getText().toString().equals("Campus Avenue 20, 28040")));
        Ui.tap(a, R.id.selectaddressonmap_btn_confirm);
        assertTrue(TestApp.waitFor(5000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_PLANNER));
        // The planner lists both addresses and a vehicle option once its data arrives.
        assertTrue(TestApp.describe(a), TestApp.waitFor(10000, () -> Ui.find(a.getWindow().getDecorView(), "Station Square 1, 28012") != null
                && Ui.find(a.getWindow().getDecorView(), "Campus Avenue 20, 28040") != null && Ui.find(a.getWindow().getDecorView(), "Taxi XL") != null));
    }

    /** Drags the map so that the point now at (lat, lon) comes under the pin at the map's centre. */
    private static void drag(MainActivity a, double lat, double lon) {
        MapView view = a.findViewById(R.id.selectaddressonmap_map);
        // TestApp.get reads MapView's private map field to reach its projection.
        GoogleMap map = (GoogleMap) TestApp.get(MapView.class, view, "map");
        Point from = map.getProjection().toScreenLocation(new LatLng(lat, lon));
        // Float halves keep the steps below in float arithmetic, so they are not truncated.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        // Five moves 16 ms apart, each covering one fifth of the way: from (100, 300) to the
        // centre (205, 400), the first move goes to (121, 320).
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, from.x + (cx - from.x) * i / 5, from.y + (cy - from.y) * i / 5, 0));
        // Lifting the finger at the centre leaves the dragged place under the pin.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, cx, cy, 0));
        // The condition is never true, so this just waits 100 ms for the map to settle before the
        // caller polls.
        TestApp.waitFor(100, () -> false);
    }
}
