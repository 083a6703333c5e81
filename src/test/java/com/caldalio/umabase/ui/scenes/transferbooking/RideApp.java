package com.caldalio.umabase.ui.scenes.transferbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.callbacks.user.SignUpProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.ValidateUserProcessCallback;
import com.caldalio.umabase.controller.managers.CommonBookingManager;
import com.caldalio.umabase.controller.managers.LocationManager;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.services.ControllerService;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.UIController;
import com.caldalio.umabase.ui.UINavigationController;
import com.caldalio.umabase.ui.navmenu.NavMenuController;
import com.caldalio.umabase.ui.scenes.Scene;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app from MainActivity, begun behind the signature check: test code sets up what
 * AppController._init and TakseeUIController.asyncInit/onAppReady build after a passed check; a new
 * user signs up and confirms the code the backend stand-in sent. (Kept small until the shared
 * harness lands.)
 */
final class RideApp {

    final ActivityController<MainActivity> activity;
    final TakseeUIController ui;
    final AppController app;
    final ControllerService service;

    RideApp() throws Exception {
        BackendStub.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        set(AppController.class, null, "instance", null);
        activity = Robolectric.buildActivity(MainActivity.class).create();
        ui = (TakseeUIController) get(activity.get(), "uiController");
        app = AppController.getInstance(activity.get(), ui);
        // the managers _init creates after a passed check, in its order
        String[][] mgrs = {{"configManager", "ServiceConfigManager"}, {"vibratorManager", "VibratorManager"},
                {"usageStatsManager", "UsageStatsManager"}, {"geoCoderManager", "GeoCoderManager"}, {"locationManager", "LocationManager"},
                {"persistenceManager", "PersistenceManager"}, {"deviceBatteryManager", "DeviceBatteryManager"},
                {"commonBookingManager", "CommonBookingManager"}, {"transferBookingManager", "TransferBookingManager"},
                {"parkingBookingManager", "ParkingBookingManager"}, {"intercomManager", "IntercomManager"}, {"btManager", "BTManager"},
                {"transitManager", "TransitManager"}, {"mobilityManager", "MobilityManager"}, {"driverTrackingManager", "DriverTrackingManager"}};
        for (String[] m : mgrs) {
            Class<?> c = Class.forName("com.caldalio.umabase.controller.managers." + m[1]);
            Object mgr = c.getDeclaredConstructor().newInstance();
            set(AppController.class, app, m[0], mgr);
            if (m[1].equals("VibratorManager")) c.getMethod("init", Context.class).invoke(mgr, activity.get());
            else if (m[1].equals("TransferBookingManager")) {
                for (Method x : c.getMethods())
                    if (x.getName().equals("init") && x.getParameterCount() == 2) x.invoke(mgr, app, app.getCommonBookingManager().getClient());
            } else c.getMethod("init", AppController.class).invoke(mgr, app);
        }
        set(AppController.class, app, "lruSearchableBBreakValues", new HashMap<>());
        // what asyncInit sets up
        set(TakseeUIController.class, ui, "appController", app);
        set(TakseeUIController.class, ui, "navigationController", new UINavigationController(ui));
        for (String[] m : new String[][]{{"uiConfigManager", "UIConfigManager"}, {"overlayManager", "UIOverlayManager"}, {"soundManager", "SoundManager"}}) {
            Class<?> c = Class.forName("com.caldalio.umabase.ui.managers." + m[1]);
            Object mgr = c.getDeclaredConstructor().newInstance();
            set(TakseeUIController.class, ui, m[0], mgr);
            c.getMethod("init", TakseeUIController.class).invoke(mgr, ui);
        }
        set(UIController.class, ui, "uiCreated", true);
        set(TakseeUIController.class, ui, "serviceReady", true);
        Intent si = new Intent(activity.get(), ControllerService.class);
        service = Robolectric.buildService(ControllerService.class, si).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity.get(), ControllerService.class), service.onBind(si));
        activity.start().resume().visible();
        idle();
        Location l = new Location(android.location.LocationManager.GPS_PROVIDER); // the phone stands in Madrid
        l.setLatitude(40.4200);
        l.setLongitude(-3.7050);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        ((LocationManager) get(app, "locationManager")).onLocationChanged(l);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // past the 800 ms between logins
        signUp();
        // what onAppReady does after a passed check, on a clean start
        ui.runOnUIThread(() -> {
            ((NavMenuController) get(ui, "navMenuController")).preInit();
            call(ui, "changeState", new Class[]{int.class, HashMap.class, boolean.class}, 1, null, true);
        });
        idle();
    }

    private void signUp() throws Exception {
        CommonBookingManager cbm = app.getCommonBookingManager();
        long n = System.nanoTime() % 100000000L;
        User u = new User();
        u.setEmail("rider" + n + "@example.com");
        u.setName("Ana");
        u.setSurname("Rider");
        u.setPhonePrefix("+34");
        u.setPhone("6" + String.format("%08d", n));
        set(AppController.class, app, "user", u);
        cbm.setCurrentUserPassword("secret12", false);
        List<Object[]> res = new ArrayList<>();
        cbm.processUserSignup(record(SignUpProcessCallback.class, res), activity.get(), null);
        assertEquals("onSignupOk", res.get(0)[0]);
        String sms = BackendStub.get().store().lastMessageTo("+34" + u.getPhone());
        cbm.processValidateUser(record(ValidateUserProcessCallback.class, res), activity.get(), sms.replaceAll("\\D", ""));
        assertEquals("onValidateUserOk", res.get(1)[0]);
        assertTrue(app.getCurrentUser().getId() > 0);
    }

    /** A taxi booked by the app's booking code (the planner's first product) from the home's booking; pickupTS 0 = as soon as possible. */
    com.caldalio.umabase.model.booking.Booking bookRide(String from, double fLat, double fLon, String to, double tLat, double tLon, long pickupTS) throws Exception {
        com.caldalio.umabase.model.booking.Booking home = ui.getCurrentBooking(), b = ui.startNewBooking(); // the home keeps its own
        b.setPaymentProfileId(home.getPaymentProfileId());
        b.setTravelProgramId(home.getTravelProgramId());
        b.setPickup(new com.caldalio.umabase.model.booking.BookingAddress(from, fLat, fLon));
        b.setDestination(new com.caldalio.umabase.model.booking.BookingAddress(to, tLat, tLon));
        b.setPickupTS(pickupTS);
        CommonBookingManager cbm = app.getCommonBookingManager();
        com.caldalio.umabase.model.planner.PlannerRequest r = new com.caldalio.umabase.model.planner.PlannerRequest(b, b.getPaymentProfileId(), null, cbm.nextCurrentPlannerRequestId());
        r.setReqTypeFast();
        List<Object[]> res = new ArrayList<>();
        cbm.getPlanning(activity.get(), r, record(com.caldalio.umabase.controller.callbacks.planner.PlannerCallback.class, res));
        until("the planner", () -> !res.isEmpty());
        assertEquals("onPlannerOK", res.get(0)[0]);
        com.caldalio.umabase.model.booking.ProductType pt = ((com.caldalio.umabase.model.planner.PlannerItemsByType) res.get(0)[1])
                .getTransferSections().get(0).getProductTypes().get(0).getProductType();
        b.setProductTypes(new com.caldalio.umabase.model.booking.ProductType[]{pt});
        b.setSelectedProductTypeId(pt.getId());
        app.getTransferBookingManager().processBooking(record(com.caldalio.umabase.controller.callbacks.carbookings.BookingProcessCallback.class, res), activity.get());
        assertEquals("onBookingOK", res.get(1)[0]);
        ui.runOnUIThread(() -> ui.onNewBookingConfirmedOK(b)); // as the summary does: the detail opens
        untilState(13);
        return b;
    }

    Scene scene() {
        return (Scene) get(ui, "currentScene");
    }

    int state() {
        return (Integer) get(ui, "state");
    }

    View root() {
        return activity.get().getWindow().getDecorView();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until cond holds (the app's own threads answer meanwhile). */
    void until(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (cond.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; scene " + scene() + " " + texts());
            Thread.sleep(20);
        }
    }

    void untilState(int s) throws Exception {
        until("state " + s + " (now " + state() + ")", () -> state() == s);
    }

    /** The shown views whose text contains s. */
    List<View> withText(String s) {
        List<View> l = new ArrayList<>();
        find(root(), s, l);
        return l;
    }

    private static void find(View v, String s, List<View> l) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s) && v.isShown()) l.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), s, l);
    }

    /** The shown texts, for failure messages. */
    String texts() {
        StringBuilder b = new StringBuilder();
        for (View v : withText("")) b.append('[').append(((TextView) v).getText()).append(']');
        return b.toString();
    }

    boolean shows(String s) {
        return !withText(s).isEmpty();
    }

    void click(int id) {
        View v = root().findViewById(id);
        assertTrue("view " + v + " shown", v != null && v.isShown());
        v.performClick();
        idle();
    }

    void clickText(String s) {
        List<View> l = withText(s);
        assertTrue("a view showing '" + s + "'", !l.isEmpty());
        View v = l.get(0);
        while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        (v == null ? l.get(0) : v).performClick();
        idle();
    }

    /** Taps the row of list listId that shows s. */
    void clickItem(int listId, String s) {
        android.widget.AdapterView<?> l = (android.widget.AdapterView<?>) root().findViewById(listId);
        for (int i = 0; i < l.getChildCount(); i++) {
            List<View> found = new ArrayList<>();
            find(l.getChildAt(i), s, found);
            if (!found.isEmpty()) {
                int pos = l.getFirstVisiblePosition() + i;
                l.performItemClick(l.getChildAt(i), pos, l.getItemIdAtPosition(pos));
                idle();
                return;
            }
        }
        throw new AssertionError("no row showing '" + s + "': " + texts());
    }

    void type(int id, String text) {
        TextView t = (TextView) root().findViewById(id);
        t.setText(text);
        t.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** The dialog on screen (the last shown). */
    android.app.AlertDialog dialog() {
        return (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the dialog on screen (DialogInterface.BUTTON_POSITIVE ...). */
    void dialogButton(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    CharSequence dialogMessage() {
        android.app.AlertDialog d = dialog();
        TextView m = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
        return m == null ? null : m.getText();
    }

    Intent peekStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Taps the view showing s inside root (a popup or dialog), or its clickable parent. */
    void clickIn(View root, String s) {
        List<View> l = new ArrayList<>();
        collect(root, s, l);
        assertTrue("a view showing '" + s + "'", !l.isEmpty());
        View v = l.get(0);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        (v == null ? l.get(0) : v).performClick();
        idle();
    }

    private static void collect(View v, String s, List<View> l) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) l.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), s, l);
    }

    /** The next screen the app asked Android to open (dialer, share sheet, calendar). */
    Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts of the last toast shown. */
    String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null) return "";
        if (t.getView() == null) return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return ((TextView) t.getView().findViewById(R.id.toast2_txt)).getText().toString();
    }

    /** A finger tap on the row of a touch-driven list that shows s. */
    void tapRow(int listId, String s) {
        ViewGroup l = (ViewGroup) root().findViewById(listId);
        for (int i = 0; i < l.getChildCount(); i++) {
            View c = l.getChildAt(i);
            List<View> found = new ArrayList<>();
            find(c, s, found);
            if (!found.isEmpty()) {
                float x = (c.getLeft() + c.getRight()) / 2f, y = (c.getTop() + c.getBottom()) / 2f;
                long t = android.os.SystemClock.uptimeMillis();
                l.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                l.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
                idle();
                return;
            }
        }
        throw new AssertionError("no row showing '" + s + "': " + texts());
    }

    /** A finger tap on the map of the scene at a place (the Maps stand-in hands it to the marker there). */
    void tapMap(com.google.android.gms.maps.MapView mv, com.google.android.gms.maps.GoogleMap map, double lat, double lon) {
        android.graphics.Point p = map.getProjection().toScreenLocation(new com.google.android.gms.maps.model.LatLng(lat, lon));
        long t = android.os.SystemClock.uptimeMillis();
        mv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, p.x, p.y, 0));
        idle();
    }

    @SuppressWarnings("unchecked")
    static <T> T record(Class<T> cb, List<Object[]> into) {
        return (T) Proxy.newProxyInstance(cb.getClassLoader(), new Class[]{cb}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : "cb";
            Object[] r = new Object[1 + (a == null ? 0 : a.length)];
            r[0] = m.getName();
            if (a != null) System.arraycopy(a, 0, r, 1, a.length);
            into.add(r);
            return null;
        });
    }

    static Object get(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // up
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new RuntimeException("no field " + name);
    }

    static void set(Class<?> c, Object o, String name, Object v) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, v);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(Object o, String name, Class<?>[] types, Object... args) {
        try {
            Method m = o.getClass().getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(o, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
