package com.caldalio.umabase.ui.scenes.mobility;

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
final class AppStart {

    final ActivityController<MainActivity> activity;
    final TakseeUIController ui;
    final AppController app;

    AppStart(double lat, double lon) throws Exception {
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
        activity.start().resume().visible();
        idle();
        moveTo(lat, lon);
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

    /** The phone's GPS reports this position. */
    void moveTo(double lat, double lon) {
        Location l = new Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        android.location.LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
        idle();
    }

    Scene scene() {
        return (Scene) get(ui, "currentScene");
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until cond holds (the app's own threads answer meanwhile). */
    void until(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            idle();
            if (cond.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting; scene " + scene().getClass().getSimpleName() + " texts " + texts() + " toast " + toast());
            Thread.sleep(20);
        }
    }

    /** The shown views whose text contains s. */
    static List<View> withText(View root, String s) {
        List<View> l = new ArrayList<>();
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(s) && (root.isShown() || root.getWindowToken() == null && root.getVisibility() == View.VISIBLE)) l.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) l.addAll(withText(((ViewGroup) root).getChildAt(i), s));
        return l;
    }

    /** Every shown text, for failure messages. */
    String texts() {
        StringBuilder b = new StringBuilder();
        for (View v : withText(root(), "")) b.append('|').append(((TextView) v).getText());
        return b.toString();
    }

    /** Clicks the first shown view (or its nearest clickable parent) with the text, in the window or a popup. */
    void click(String text) {
        List<View> l = withText(root(), text);
        android.widget.PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (l.isEmpty() && pw != null && pw.isShowing()) l = withText(pw.getContentView(), text);
        if (l.isEmpty()) throw new AssertionError("no \"" + text + "\" among " + texts());
        View v = l.get(0);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** The text of the last toast shown. */
    static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() == null) return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        StringBuilder b = new StringBuilder();
        for (View v : withText(t.getView(), "")) b.append(((TextView) v).getText());
        return b.toString();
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
