package com.caldalio.umabase.ui.scenes.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.managers.CommonBookingManager;
import com.caldalio.umabase.controller.managers.LocationManager;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.services.ControllerService;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.UINavigationController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the app from MainActivity behind the signature check: what AppController._init and
 * TakseeUIController.asyncInit/onAppReady build after a passed check is set up here, then a new
 * user signs up and confirms the code the backend stand-in "sent".
 */
final class RoutesApp {

    final ActivityController<MainActivity> activity;
    final TakseeUIController ui;
    final AppController app;

    RoutesApp(double lat, double lon) throws Exception {
        BackendStub.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        set(AppController.class, null, "instance", null);
        activity = Robolectric.buildActivity(MainActivity.class).create();
        ui = (TakseeUIController) get(activity.get(), "uiController");
        app = AppController.getInstance(activity.get(), ui);
        // the managers _init creates after a passed check, in its order
        for (String[] m : new String[][]{{"configManager", "ServiceConfigManager"}, {"vibratorManager", "VibratorManager"},
                {"usageStatsManager", "UsageStatsManager"}, {"geoCoderManager", "GeoCoderManager"}, {"locationManager", "LocationManager"},
                {"persistenceManager", "PersistenceManager"}, {"deviceBatteryManager", "DeviceBatteryManager"},
                {"commonBookingManager", "CommonBookingManager"}, {"transferBookingManager", "TransferBookingManager"},
                {"parkingBookingManager", "ParkingBookingManager"}, {"intercomManager", "IntercomManager"}, {"btManager", "BTManager"},
                {"transitManager", "TransitManager"}, {"mobilityManager", "MobilityManager"}, {"driverTrackingManager", "DriverTrackingManager"}}) {
            Class<?> c = Class.forName("com.caldalio.umabase.controller.managers." + m[1]);
            Object mgr = c.getDeclaredConstructor().newInstance();
            set(AppController.class, app, m[0], mgr);
            if (m[0].equals("vibratorManager")) c.getMethod("init", android.content.Context.class).invoke(mgr, activity.get());
            else if (m[0].equals("transferBookingManager")) {
                for (Method x : c.getMethods()) if (x.getName().equals("init") && x.getParameterCount() == 2) x.invoke(mgr, app, app.getCommonBookingManager().getClient());
            } else c.getMethod("init", AppController.class).invoke(mgr, app);
        }
        set(AppController.class, app, "lruSearchableBBreakValues", new java.util.HashMap<>());
        // what asyncInit sets up
        set(TakseeUIController.class, ui, "appController", app);
        set(TakseeUIController.class, ui, "navigationController", new UINavigationController(ui));
        for (String[] m : new String[][]{{"uiConfigManager", "UIConfigManager"}, {"overlayManager", "UIOverlayManager"}, {"soundManager", "SoundManager"}}) {
            Class<?> c = Class.forName("com.caldalio.umabase.ui.managers." + m[1]);
            Object mgr = c.getDeclaredConstructor().newInstance();
            set(TakseeUIController.class, ui, m[0], mgr);
            c.getMethod("init", TakseeUIController.class).invoke(mgr, ui);
        }
        set(com.caldalio.umabase.ui.UIController.class, ui, "uiCreated", true);
        set(TakseeUIController.class, ui, "serviceReady", true); // onAppReady ran (its steps below)
        android.content.Intent si = new android.content.Intent(activity.get(), ControllerService.class);
        ControllerService svc = Robolectric.buildService(ControllerService.class, si).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(activity.get(), ControllerService.class), svc.onBind(si));
        // the route services bind as the system would hand them over
        for (Class<? extends android.app.Service> c : java.util.List.of(com.caldalio.umabase.services.RecordDriverRouteService.class,
                com.caldalio.umabase.services.UploadPendingRoutesService.class, com.caldalio.umabase.services.ShareRouteService.class)) {
            android.content.Intent i = new android.content.Intent(activity.get(), c);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(i,
                    new android.content.ComponentName(activity.get(), c), Robolectric.buildService(c, i).create().get().onBind(i));
        }
        android.provider.Settings.Secure.putInt(activity.get().getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE, 3);
        shadowOf((android.os.PowerManager) activity.get().getSystemService(android.content.Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(activity.get().getPackageName(), true);
        activity.start().resume().visible();
        idle();
        // the phone's position
        Location l = new Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        ((LocationManager) get(app, "locationManager")).onLocationChanged(l);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1)); // past the 800 ms between logins
        signUp();
        // what onAppReady does after a passed check, on a clean start
        idle();
        ui.runOnUIThread(() -> {
            ((com.caldalio.umabase.ui.navmenu.NavMenuController) get(ui, "navMenuController")).preInit();
            call(ui, "changeState", new Class[]{int.class, java.util.HashMap.class, boolean.class}, 1, null, true);
        });
        idle();
    }

    private void signUp() throws Exception {
        CommonBookingManager cbm = app.getCommonBookingManager();
        long n = System.nanoTime() % 100000000L;
        User u = new User();
        u.setEmail("rider" + n + "@example.com");
        u.setName("Rider");
        u.setSurname("New");
        u.setPhonePrefix("+34");
        u.setPhone("6" + String.format("%08d", n));
        set(AppController.class, app, "user", u);
        cbm.setCurrentUserPassword("secret12", false);
        List<Object[]> res = new ArrayList<>();
        cbm.processUserSignup(record(com.caldalio.umabase.controller.callbacks.user.SignUpProcessCallback.class, res), activity.get(), null);
        assertEquals(java.util.Arrays.toString(res.get(0)), "onSignupOk", res.get(0)[0]);
        String sms = BackendStub.get().store().lastMessageTo("+34" + u.getPhone());
        cbm.processValidateUser(record(com.caldalio.umabase.controller.callbacks.user.ValidateUserProcessCallback.class, res), activity.get(),
                sms.replaceAll("\\D", ""));
        assertEquals("onValidateUserOk", res.get(1)[0]);
        assertTrue(app.getCurrentUser().getId() > 0);
    }

    /** Taps the shown view with this text (or its clickable parent). */
    void tap(String text) throws Exception {
        until(() -> !withText(root(), text).isEmpty() && clickable(withText(root(), text).get(0)).isEnabled());
        clickable(withText(root(), text).get(0)).performClick();
        idle();
    }

    /** Taps the list row showing this text (the lists take touches, not clicks). */
    void tapRow(String text) throws Exception {
        until(() -> !withText(root(), text).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000)); // laid out, scene transition done
        View row = withText(root(), text).get(0);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        int[] xy = new int[2];
        row.getLocationInWindow(xy);
        float x = xy[0] + row.getWidth() / 2f, y = xy[1] + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        root().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        root().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static View clickable(View v) {
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }

    /** Accepts the confirmation dialog shown last (its button ignores taps in its first second). */
    void accept() throws InterruptedException {
        Thread.sleep(1100);
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The text of the last toast the app showed. */
    static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(com.caldalio.umabase.R.id.toast2_txt)).getText().toString();
    }

    /** Moves the phone: a GPS fix handed to the app's location manager. */
    void fix(double lat, double lon) {
        Location l = new Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(8);
        l.setTime(System.currentTimeMillis());
        ((LocationManager) get(app, "locationManager")).onLocationChanged(l);
    }

    Scene scene() {
        return (Scene) get(ui, "currentScene");
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until cond holds (the app's own threads answer meanwhile). */
    void until(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (cond.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting; scene " + scene());
            Thread.sleep(20);
        }
    }

    /** The shown views whose text contains s. */
    static List<View> withText(View root, String s) {
        List<View> l = new ArrayList<>();
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(s) && root.isShown()) l.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) l.addAll(withText(((ViewGroup) root).getChildAt(i), s));
        return l;
    }

    View root() {
        return activity.get().getWindow().getDecorView();
    }

    @SuppressWarnings("unchecked")
    static <T> T record(Class<T> type, List<Object[]> into) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, a) -> {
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
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    static void set(Class<?> c, Object o, String name, Object v) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, v);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Object call(Object o, String name, Class<?>[] types, Object... args) {
        try {
            Method m = o.getClass().getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(o, args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
