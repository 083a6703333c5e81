/*
 * Drives the app as a transit rider under Robolectric: the constructor fixes the local clock near
 * midday, turns on Bluetooth LE, starts and logs in the app, runs the caller's setup, grants
 * location and camera, sets a location fix and opens the main activity on the home state. The
 * helpers find visible text in the view tree, tap or touch it and wait for UI states, and each
 * action ends with a short settle wait. done must run after each test to close the app, stop the
 * backend stub and restore the saved time zone.
 */
package com.caldalio.umabase.ui.transit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/** A transit rider on the app: logged in, standing at Main Square, with the local time at midday (buses run 06:00-24:00). */
final class Rider {

    final AppController controller;
    final MainActivity activity;
    final TakseeUIController tuic;
    /**
     * The default zone from before the constructor shifted it; static so that the static done can
     * restore it.
     */
    private static TimeZone zone;

    Rider() {
        this(c -> { });
    }

    /** before: what the rider did before opening the app (on the server, with the app's session). */
    Rider(java.util.function.Consumer<AppController> before) {
        zone = TimeZone.getDefault();
        // The current UTC hour, since epoch milliseconds count from UTC midnight.
        int h = (int) (System.currentTimeMillis() / 3600000 % 24);
        // An offset of 12 - h sets the local hour to 12: at 15:20 UTC h is 15 and the zone is
        // GMT-03:00, and at 00:10 it is GMT+12:00; %+03d writes a sign and two digits.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - h)));
        // a phone with Bluetooth LE, switched on
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Bluetooth is set up before the app starts so the app sees an enabled, LE-capable adapter
        // from its first check.
        controller = TestApp.start();
        TestApp.login(controller);
        // Runs after login, with the app's session, but before the activity opens, so server-side
        // setup such as bought tickets is already there when the screens first load.
        before.accept(controller);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers get the same fix, so whichever one the app asks gives the same point.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(40.4162);
            l.setLongitude(-3.7046);
            l.setAccuracy(10);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).simulateLocation(l);
        }
        activity = TestApp.open();
        tuic = TestApp.ui(activity);
        assertTrue(TestApp.waitFor(20000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
    }

    static void done() {
        TestApp.close();
        BackendStub.stop();
        // Null when no Rider was built, in which case the zone was never changed.
        if (zone != null) TimeZone.setDefault(zone);
    }

    /** Taps the travel program "Public transport" on the home panel; the map opens on the stop nearest to the rider. */
    void openTransitMap() {
        tap("Public transport");
        waitState(TakseeUIController.STATE_TRANSIT_HOMEMAP);
        waitShown("Central Station - University");
    }

    View root() {
        return activity.getWindow().getDecorView();
    }

    String screen() {
        StringBuilder b = new StringBuilder();
        TestApp.texts(root(), b);
        return b.toString();
    }

    boolean shows(String text) {
        return find(root(), text) != null;
    }

    /**
     * Polls for up to 10 s; on failure the message describes the activity, showing what was on
     * screen instead.
     */
    void waitShown(String text) {
        assertTrue("no \"" + text + "\" on " + TestApp.describe(activity), TestApp.waitFor(10000, () -> shows(text)));
    }

    void waitState(int state) {
        assertTrue("state " + state + " expected: " + TestApp.describe(activity), TestApp.waitFor(10000, () -> tuic.getCurrentStateId() == state));
        // After the state is reached, a short wait lets the new scene lay out its views before the
        // caller looks for them.
        TestApp.waitFor(300, () -> false);
    }

    /** Taps the shown text (its clickable row or button). */
    void tap(String text) {
        View v = find(root(), text);
        assertNotNull("no \"" + text + "\" on " + TestApp.describe(activity), v);
        while (!v.isClickable() && !(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
        if (v.getParent() instanceof androidx.recyclerview.widget.RecyclerView && !v.isClickable()) { // a list row: its list reads the touch
            // Row bounds are relative to the list, so this touches the row's centre in the list's
            // own coordinates.
            touch((View) v.getParent(), v.getLeft() + v.getWidth() / 2f, v.getTop() + v.getHeight() / 2f);
            return;
        }
        v.performClick();
        TestApp.waitFor(300, () -> false);
    }

    /** The shown ticket of the tickets list with this title. */
    View ticket(String title) {
        ViewGroup list = activity.findViewById(R.id.transittitletickets_content);
        // Only the list's current children are searched, and the first one containing the title
        // wins.
        for (int i = 0; i < list.getChildCount(); i++) if (find(list.getChildAt(i), title) != null) return list.getChildAt(i);
        throw new AssertionError("no ticket " + title + " on " + TestApp.describe(activity));
    }

    /** Taps a button of one ticket. */
    void tap(View ticket, String text) {
        View v = find(ticket, text);
        assertNotNull("no \"" + text + "\" on " + TestApp.describe(activity), v);
        v.performClick();
        TestApp.waitFor(300, () -> false);
    }

    /** The device's back key. */
    void back() {
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        TestApp.waitFor(300, () -> false);
    }

    /** A finger tap at a point of a view (for views that read touches: maps, lists). */
    static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart in event time, make a plain tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.waitFor(300, () -> false);
    }

    static String toast() {
        if (ShadowToast.getLatestToast() == null) return null;
        StringBuilder b = new StringBuilder();
        texts(ShadowToast.getLatestToast().getView(), b);
        // Prefers the texts inside the toast's view and falls back to its plain text; null when no
        // toast has been shown.
        return b.length() > 0 ? b.toString() : ShadowToast.getTextOfLatestToast();
    }

    private static void texts(View v, StringBuilder b) {
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }

    static View find(View v, String text) {
        // Hidden views and their subtrees are skipped, so only text a rider could see matches, and
        // the match is exact after trimming.
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    static View first(View v, Class<?> type) {
        // Unlike find, this does not check visibility.
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = first(((ViewGroup) v).getChildAt(i), type);
                if (r != null) return r;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            // getDeclaredField searches only the object's own runtime class, so a field inherited
            // from a superclass is not found and ends as IllegalStateException.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
