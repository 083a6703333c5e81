package com.caldalio.umabase.ui.scenes.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.callbacks.user.SignUpProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.ValidateUserProcessCallback;
import com.caldalio.umabase.controller.managers.*;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.services.ControllerService;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.UINavigationController;
import com.caldalio.umabase.ui.UIController;
import com.caldalio.umabase.ui.managers.*;
import com.caldalio.umabase.ui.navmenu.NavMenuController;
import com.caldalio.umabase.ui.scenes.Scene;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * Test side only: what AppController._init and TakseeUIController.onAppReady build after a passed
 * signature check (that check stays in force in the app), with a new signed-up, validated user on
 * the backend stand-in, and MainActivity showing the home scene. Kept small until the shared
 * harness lands.
 */
final class AppBehindCheck {
    final Context ctx = RuntimeEnvironment.getApplication();
    AppController ac;
    ActivityController<MainActivity> activity;
    TakseeUIController tuic;

    interface Step { void run(AppBehindCheck app) throws Exception; }

    static AppBehindCheck start(String email) throws Exception { return start(email, a -> {}); }

    /** before: what the new user did before this launch (e.g. bookings made on the backend). */
    static AppBehindCheck start(String email, Step before) throws Exception {
        AppBehindCheck a = new AppBehindCheck();
        BackendStub.start();
        a.buildController();
        a.signUp(email);
        before.run(a);
        a.startUi();
        a.refreshAsInit();
        return a;
    }

    private void buildController() throws Exception {
        set(AppController.class, null, "instance", null);
        ac = AppController.getInstance(ctx);
        ServiceConfigManager cm = new ServiceConfigManager(); set(ac, "configManager", cm); cm.init(ac);
        ScheduleManager.preinit(ac);
        VibratorManager vm = new VibratorManager(); set(ac, "vibratorManager", vm); vm.init(ctx);
        UsageStatsManager um = new UsageStatsManager(); set(ac, "usageStatsManager", um); um.init(ac);
        GeoCoderManager gm = new GeoCoderManager(); set(ac, "geoCoderManager", gm); gm.init(ac);
        LocationManager lm = new LocationManager(); set(ac, "locationManager", lm); lm.init(ac);
        PersistenceManager pm = new PersistenceManager(); set(ac, "persistenceManager", pm); pm.init(ac);
        DeviceBatteryManager dm = new DeviceBatteryManager(); set(ac, "deviceBatteryManager", dm); dm.init(ac);
        CommonBookingManager cbm = new CommonBookingManager(); set(ac, "commonBookingManager", cbm); cbm.init(ac);
        TransferBookingManager tbm = new TransferBookingManager(); set(ac, "transferBookingManager", tbm); tbm.init(ac, cbm.getClient());
        ParkingBookingManager pbm = new ParkingBookingManager(); set(ac, "parkingBookingManager", pbm); pbm.init(ac);
        IntercomManager im = new IntercomManager(); set(ac, "intercomManager", im); im.init(ac);
        BTManager bt = new BTManager(); set(ac, "btManager", bt); bt.init(ac);
        TransitManager tm = new TransitManager(); set(ac, "transitManager", tm); tm.init(ac);
        MobilityManager mm = new MobilityManager(); set(ac, "mobilityManager", mm); mm.init(ac);
        DriverTrackingManager dtm = new DriverTrackingManager(); set(ac, "driverTrackingManager", dtm); dtm.init(ac);
        set(ac, "lruSearchableBBreakValues", new HashMap<>());
    }

    /** A new user signs up and confirms the code the backend sent to the phone. */
    private void signUp(String email) throws Exception {
        User u = new User();
        u.setEmail(email);
        u.setName("Ana");
        u.setSurname("Test");
        u.setPhonePrefix("+34");
        String phone = "6" + String.format("%08d", Math.abs(email.hashCode()) % 100000000);
        u.setPhone(phone);
        set(ac, "user", u);
        CommonBookingManager cbm = ac.getCommonBookingManager();
        cbm.setCurrentUserPassword("secret99", true);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1)); // past the 800 ms between logins
        String[] err = {"none"};
        cbm.processUserSignup(new SignUpProcessCallback() {
            public void onSignupOk(User user) { err[0] = null; }
            public void onSignupError(String e, boolean created) { err[0] = e; }
        }, ctx, null);
        assertTrue(String.valueOf(err[0]), err[0] == null);
        if (!u.isValidated()) {
            String sms = BackendStub.get().store().lastMessageTo("+34" + phone);
            cbm.processValidateUser(new ValidateUserProcessCallback() {
                public void onValidateUserOk(User user) { err[0] = null; }
                public void onValidateUserError(String e) { err[0] = e; }
            }, ctx, sms.replaceAll("\\D", ""));
            assertTrue(String.valueOf(err[0]), err[0] == null);
        }
    }

    /** The end of _init for a stored user: the user's data refreshed, then a payment debt looked for. */
    private void refreshAsInit() throws Exception {
        CommonBookingManager cbm = ac.getCommonBookingManager();
        Thread t = new Thread(() -> cbm.refreshRemoteUserData(new com.caldalio.umabase.controller.callbacks.user.RefreshUserDataCallback() {
            public void onUserDataRefreshed(String error, User user) { if (error == null) cbm.checkForPaymentDebt(); }
        }));
        t.start();
        t.join(10000);
        idle();
    }

    private void startUi() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null);
        tuic = (TakseeUIController) get(activity.get(), "uiController");
        // asyncInit's work, then onAppReady's after its signature check
        set(TakseeUIController.class, tuic, "navigationController", new UINavigationController(tuic));
        set(TakseeUIController.class, tuic, "appController", AppController.getInstance(ctx, tuic));
        UIConfigManager ucm = new UIConfigManager(); set(TakseeUIController.class, tuic, "uiConfigManager", ucm); ucm.init(tuic);
        UIOverlayManager om = new UIOverlayManager(); set(TakseeUIController.class, tuic, "overlayManager", om); om.init(tuic);
        SoundManager sm = new SoundManager(); set(TakseeUIController.class, tuic, "soundManager", sm); sm.init(tuic);
        ServiceController<ControllerService> sc = Robolectric.buildService(ControllerService.class).create().startCommand(0, 1);
        set(TakseeUIController.class, tuic, "serviceReady", true);
        set(UIController.class, tuic, "uiCreated", true);
        tuic.onServiceConnected(new ComponentName(ctx, ControllerService.class), sc.get().onBind(null));
        activity.resume().visible();
        ((NavMenuController) get(activity.get(), "navMenuController")).preInit();
        java.lang.reflect.Method home = TakseeUIController.class.getDeclaredMethod("changeState", int.class, HashMap.class, boolean.class);
        home.setAccessible(true);
        home.invoke(tuic, 1, null, true);
        idle();
    }

    /** Test data straight on the backend stand-in, with the signed-up user's token. */
    com.fasterxml.jackson.databind.JsonNode api(String method, String path, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + BackendStub.get().port() + "/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Token " + ac.getCommonBookingManager().getCurrentUserAPIAuthToken());
        if (json != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        return new com.fasterxml.jackson.databind.ObjectMapper().readTree(c.getInputStream());
    }

    void idle() { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); }

    /** Idles the main looper until the condition holds (the app's own threads need time). */
    void until(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what + " (scene " + scene() + ") texts: " + texts(root(), new StringBuilder()) + " toast: " + toast());
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    Scene scene() {
        try { return (Scene) get(tuic, UIController.class, "currentScene"); } catch (Exception e) { throw new RuntimeException(e); }
    }

    <T extends Scene> T waitScene(Class<T> type) {
        until(type.getSimpleName(), () -> type.isInstance(scene()));
        return type.cast(scene());
    }

    /** The first visible TextView under root whose text contains s, or null. */
    static TextView findText(View root, String s) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(s)) return (TextView) root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), s);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Clicks the view with this id in the current screen and idles. */
    void click(int id) {
        until("view " + id, () -> root().findViewById(id) != null && root().findViewById(id).isShown());
        root().findViewById(id).performClick();
        idle();
    }

    /** Clicks a button of the dialog on screen that shows text (an android.app.AlertDialog). */
    void dialogButton(String text, int which) {
        until("a dialog with " + text, () -> {
            android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView(), new StringBuilder(), false).toString().contains(text);
        });
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    /** The back key, as the activity receives it. */
    void back() {
        android.view.KeyEvent down = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        if (!activity.get().onKeyDown(down.getKeyCode(), down)) activity.get().onBackPressed();
        idle();
    }

    void type(int id, String text) {
        ((TextView) root().findViewById(id)).setText(text);
        idle();
    }

    /** Clicks the visible view showing text s (or its clickable parent) and idles. */
    void click(String s) {
        until("text " + s, () -> shows(s));
        View v = findText(root(), s);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** The texts of the last toast shown (the app's toasts carry their own view). */
    static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null) return "";
        return t.getView() == null ? org.robolectric.shadows.ShadowToast.getTextOfLatestToast() : texts(t.getView(), new StringBuilder(), false).toString();
    }

    static StringBuilder texts(View v, StringBuilder sb) { return texts(v, sb, true); }

    static StringBuilder texts(View v, StringBuilder sb, boolean shownOnly) {
        if (v instanceof TextView && (!shownOnly || v.isShown())) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), sb, shownOnly);
        return sb;
    }

    /** Taps (touch down and up) the list row showing text s, as list rows take touches, not clicks. */
    void tapRow(String s) {
        until("row " + s, () -> shows(s));
        View row = findText(root(), s);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        View rv = (View) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Picks the row of the list listId that shows text s. */
    void listItem(int listId, String s) {
        until("item " + s, () -> root().findViewById(listId) != null && findText(root().findViewById(listId), s) != null);
        android.widget.ListView lv = root().findViewById(listId);
        View row = findText(lv, s);
        while (row.getParent() != lv) row = (View) row.getParent();
        int pos = lv.getPositionForView(row);
        lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
        idle();
    }

    /** The drawer opened and closed without animations (Robolectric draws no frames to run them). */
    void drawer(boolean open) throws Exception {
        androidx.drawerlayout.widget.DrawerLayout dl = (androidx.drawerlayout.widget.DrawerLayout) get(get(activity.get(), "navMenuController"), "navDrawerLayout");
        if (open) dl.openDrawer(android.view.Gravity.START, false); else dl.closeDrawer(android.view.Gravity.START, false);
        idle();
    }

    /** A drawer item: its click closes the drawer, and the action runs once it has closed. */
    void drawerClick(String s) throws Exception {
        click(s);
        drawer(false);
    }

    View root() { return activity.get().getWindow().getDecorView(); }

    boolean shows(String s) { return findText(root(), s) != null; }

    static void set(Object o, String f, Object v) throws Exception { set(o.getClass(), o, f, v); }

    static void set(Class<?> c, Object o, String f, Object v) throws Exception {
        Field fl = c.getDeclaredField(f);
        fl.setAccessible(true);
        fl.set(o, v);
    }

    static Object get(Object o, String f) throws Exception {
        Class<?> c = o.getClass();
        while (true) {
            try { return get(o, c, f); } catch (NoSuchFieldException e) { c = c.getSuperclass(); if (c == null) throw e; }
        }
    }

    static Object get(Object o, Class<?> c, String f) throws Exception {
        Field fl = c.getDeclaredField(f);
        fl.setAccessible(true);
        return fl.get(o);
    }
}
