package com.caldalio.umabase.ui.scenes.parkingbooking;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.callbacks.user.SignUpProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.ValidateUserProcessCallback;
import com.caldalio.umabase.controller.managers.CommonBookingManager;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.Scene;
import com.fasterxml.jackson.databind.JsonNode;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The parking/Qoob job tests' start on the shared harness (TestApp: behind the signature check): a new
 * user signed up on the backend stand-in, at a position, on a phone with Bluetooth LE; plus the few
 * steps these tests take on screen (waits, taps, rows, toasts, the drawer).
 */
public final class ParkingAppStart {

    public final AppController controller;
    public TakseeUIController tuic;
    public MainActivity activity;

    private ParkingAppStart(AppController c, TakseeUIController t, MainActivity a) {
        controller = c;
        tuic = t;
        activity = a;
    }

    public interface Step { void run(ParkingAppStart app) throws Exception; }

    /**
     * A new user (email) signed up and validated, optionally linked to a company by its authorization
     * code, who did `before` on the backend before this launch, at the given position.
     */
    public static ParkingAppStart start(String email, double lat, double lon, String companyCode, Step before) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A phone with Bluetooth LE, switched on, the app allowed to use it
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        AppController c = TestApp.start(); // the shared harness: what _init builds after a passed check
        CommonBookingManager cbm = c.getCommonBookingManager();

        // A new user signs up and confirms the code the backend sent to the phone
        User u = new User();
        u.setEmail(email);
        u.setName("Ana");
        u.setSurname("Test");
        u.setPhonePrefix("+34");
        String phone = "7" + String.format("%08d", Math.abs(email.hashCode()) % 100000000);
        u.setPhone(phone);
        set(c, "user", u);
        cbm.setCurrentUserPassword("secret99", true);
        String[] err = {"none"};
        cbm.processUserSignup(new SignUpProcessCallback() {
            public void onSignupOk(User user) { err[0] = null; }
            public void onSignupError(String e, boolean created) { err[0] = e; }
        }, app, null);
        assertNull(err[0]);
        if (!u.isValidated()) {
            cbm.processValidateUser(new ValidateUserProcessCallback() {
                public void onValidateUserOk(User user) { err[0] = null; }
                public void onValidateUserError(String e) { err[0] = e; }
            }, app, BackendStub.get().store().lastMessageTo("+34" + phone).replaceAll("\\D", ""));
            assertNull(err[0]);
        }
        if (companyCode != null) assertNull(cbm.getClient().processLinkAuthorization(app, u, companyCode));
        ParkingAppStart s = new ParkingAppStart(c, null, null);
        before.run(s);
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        c.getLocationManager().onLocationChanged(l);

        s.activity = TestApp.open();
        s.tuic = TestApp.ui(s.activity);
        idle();
        return s;
    }

    /** A call straight to the backend stand-in with the user's token (what the user did elsewhere): its response. */
    public JsonNode api(String method, String path, String json) {
        return TestApp.api(controller, method, "api/v1/" + path, json);
    }

    public Scene scene() throws Exception { return (Scene) get(tuic, "currentScene"); }

    public static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Idles the main looper until the condition holds (the app's own threads need time). */
    public static void await(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    public <T extends Scene> T awaitScene(Class<T> type) throws Exception {
        await(type.getSimpleName() + " (on " + scene().getClass().getSimpleName() + ", toast " + lastToast() + ")", () -> { try { return type.isInstance(scene()); } catch (Exception e) { return false; } });
        return type.cast(scene());
    }

    /** The first visible view under root whose text contains the given text. */
    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    /** The position of the list's first row showing the text, or -1. */
    public static int rowOf(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getCount(); i++) if (findText(list.getAdapter().getView(i, null, list), text) != null) return i;
        return -1;
    }

    /** Waits for a row of the list showing the text, then taps it as a user would. */
    public static void tapRow(AdapterView<?> list, String text) {
        int[] pos = {-1};
        await("a row with " + text, () -> (pos[0] = rowOf(list, text)) >= 0);
        list.performItemClick(list.getAdapter().getView(pos[0], null, list), pos[0], list.getItemIdAtPosition(pos[0]));
        idle();
    }

    /** Taps the clickable view around the first visible text (a row, a button). */
    public void tap(String text) {
        await("a view with " + text, () -> findText(root(), text) != null);
        View v = findText(root(), text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** The text of the last toast shown. */
    public static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(com.caldalio.umabase.R.id.toast2_txt)).getText().toString();
    }

    /** Accepts the confirmation dialog on screen (its button ignores taps in its first 900 ms). */
    public static void confirm() {
        long t = System.currentTimeMillis() + 950; // wall-clock time, as the dialog reads it
        while (System.currentTimeMillis() < t) idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens or closes the drawer without its animation (Robolectric draws no frames to run it). */
    public void drawer(boolean open) throws Exception {
        androidx.drawerlayout.widget.DrawerLayout dl = (androidx.drawerlayout.widget.DrawerLayout) get(get(activity, "navMenuController"), "navDrawerLayout");
        if (open) dl.openDrawer(android.view.Gravity.START, false); else dl.closeDrawer(android.view.Gravity.START, false);
        idle();
    }

    /** Taps a drawer item; its action runs once the drawer has closed. */
    public void drawerTap(String text) throws Exception {
        drawer(true);
        tap(text);
        drawer(false);
    }

    /** Taps the row of a RecyclerView showing the text (rows there take touches, not clicks). */
    public void touchRow(String text) {
        await("row " + text, () -> findText(root(), text) != null);
        View row = findText(root(), text);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        View rv = (View) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    public View root() { return activity.getWindow().getDecorView(); }

    public static Object get(Object o, String name) throws Exception {
        Field f = field(o.getClass(), name);
        return f.get(o);
    }

    static void set(Object o, String name, Object v) throws Exception { set(o.getClass(), o, name, v); }

    static void set(Class<?> c, Object o, String name, Object v) throws Exception { field(c, name).set(o, v); }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (Class<?> k = c; k != null; k = k.getSuperclass())
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) { /* up */ }
        throw new NoSuchFieldException(name);
    }
}
