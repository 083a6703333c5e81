package com.caldalio.umabase;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.activities.BaseActivity;
import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.callbacks.user.LoginProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.SignUpProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.ValidateUserProcessCallback;
import com.caldalio.umabase.controller.managers.BTManager;
import com.caldalio.umabase.controller.managers.BookingRefresher;
import com.caldalio.umabase.controller.managers.CommonBookingManager;
import com.caldalio.umabase.controller.managers.DeviceBatteryManager;
import com.caldalio.umabase.controller.managers.DriverTrackingManager;
import com.caldalio.umabase.controller.managers.GeoCoderManager;
import com.caldalio.umabase.controller.managers.IntercomManager;
import com.caldalio.umabase.controller.managers.LocationManager;
import com.caldalio.umabase.controller.managers.MobilityManager;
import com.caldalio.umabase.controller.managers.ParkingBookingManager;
import com.caldalio.umabase.controller.managers.PersistenceManager;
import com.caldalio.umabase.controller.managers.ScheduleManager;
import com.caldalio.umabase.controller.managers.ServiceConfigManager;
import com.caldalio.umabase.controller.managers.TransferBookingManager;
import com.caldalio.umabase.controller.managers.TransitManager;
import com.caldalio.umabase.controller.managers.UsageStatsManager;
import com.caldalio.umabase.controller.managers.VibratorManager;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.services.ControllerService;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.UIController;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.stripe.android.Stripe;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Test code only: starts the app behind the APK signature check. AppController._checkApkSign fails
 * for this build (as it must), so AppController._init builds nothing; start() builds the
 * controller instance and runs the same manager creation sequence as the body of _init after a
 * passed check. The app then runs on it: MainActivity / TakseeUIController attach to it through
 * AppController.getInstance, and ControllerService finds it when it binds. The check that
 * TakseeUIController.onAppReady makes is met the same way (behindCheck).
 */
public final class TestApp {

    /** A new user's app on screen (newUser): the controller, the launched MainActivity and its UI controller. */
    public final AppController controller;
    public final ActivityController<MainActivity> launch;
    public final MainActivity activity;
    public final TakseeUIController tuic;

    private TestApp(AppController controller, ActivityController<MainActivity> launch) {
        this.controller = controller;
        this.launch = launch;
        this.activity = launch.get();
        this.tuic = ui(activity);
    }

    /** Starts the backend stand-in (fresh data) and the controller as _init builds it. */
    public static AppController start() {
        close(); // the previous test's app first, before the backend forgets its users
        BackendStub.stop();
        BackendStub.start();
        Stripe.issueTokensForTests = false; // the billing stand-in answers unpaid unless this test says otherwise
        // a phone has been on for a while (the API client logs in at most once per 800 ms of uptime)
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        return controller();
    }

    /** Closes the controller as the app does when nothing is attached, and builds it again. */
    public static AppController restart() {
        close();
        return controller();
    }

    /** The AppController with its managers, in the order and with the calls of _init's body. */
    public static AppController controller() {
        close();
        Context context = RuntimeEnvironment.getApplication();
        try {
            Constructor<AppController> k = AppController.class.getDeclaredConstructor(Context.class);
            k.setAccessible(true);
            final AppController c = k.newInstance(context);
            set(AppController.class, null, "instance", c);

            set(c, "configManager", new ServiceConfigManager()).init(c);
            ScheduleManager.preinit(c);
            set(c, "vibratorManager", new VibratorManager()).init(context);
            UsageStatsManager usm = set(c, "usageStatsManager", new UsageStatsManager());
            usm.init(c);
            usm.setEnableTracking("true".equals(c.getString(R.string.usageTracking_enabled)));
            set(c, "geoCoderManager", new GeoCoderManager()).init(c);
            set(c, "locationManager", new LocationManager()).init(c);
            PersistenceManager pm = set(c, "persistenceManager", new PersistenceManager());
            pm.init(c);
            set(c, "deviceBatteryManager", new DeviceBatteryManager()).init(c);
            try {
                set(c, "user", pm.loadCurrentUser());
            } catch (Throwable t) {
                // as _init: a stored user that cannot be loaded leaves no user
            }
            final CommonBookingManager cbm = set(c, "commonBookingManager", new CommonBookingManager());
            cbm.init(c);
            set(c, "transferBookingManager", new TransferBookingManager()).init(c, cbm.getClient());
            set(c, "parkingBookingManager", new ParkingBookingManager()).init(c);
            IntercomManager im = set(c, "intercomManager", new IntercomManager());
            im.init(c);
            set(c, "btManager", new BTManager()).init(c);
            set(c, "transitManager", new TransitManager()).init(c);
            set(c, "mobilityManager", new MobilityManager()).init(c);
            set(c, "driverTrackingManager", new DriverTrackingManager()).init(c);
            HashMap<String, ArrayList<String>> lru = null;
            try {
                lru = pm.loadRecentlyUsedSearchableBBreaksValues();
            } catch (Throwable t) {
                // as _init
            }
            set(c, "lruSearchableBBreakValues", lru != null ? lru : new HashMap<String, ArrayList<String>>(2));
            User user = c.getCurrentUser();
            if (user != null && user.getId() > 0) {
                im.onLogin(user);
            }
            ScheduleManager.init(context);
            set(c, "bookingRefresher", new BookingRefresher(c)).start();
            if (c.getString(R.string.custom_fcm_senderID).length() > 0 && user != null && user.getId() != 0) {
                c._restartGCM();
            }
            if (user != null && user.getId() > 0) {
                AsyncUtils.execute(() -> cbm.refreshRemoteUserData((error, u) -> {
                    if (error == null) cbm.checkForPaymentDebt();
                }));
            }
            try {
                if (user != null && cbm.getFavoriteAddresses().size() > 0) cbm._uploadOldFavAddressesToServer();
            } catch (Throwable t) {
                // as _init
            }
            return c;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Closes the running controller (as AppController._close) and clears what a fresh process
     * would not have: the static singletons that hold the previous test's application.
     */
    public static void close() {
        AppController c = (AppController) get(AppController.class, null, "instance");
        if (c != null) {
            call(c, "_close");
            // its process is gone: threads of it still running find no user to log out (a logout
            // would delete data in its closed database, and that crash would reach the next app)
            set(AppController.class, c, "user", null);
        }
        set(AppController.class, null, "instance", null);
        set(RemoteFilesCache.class, null, "instance", null);
        ((java.util.Map<?, ?>) get(FileProvider.class, null, "sCache")).clear(); // the roots it resolved: that test's sandbox folders
        ((Timer) get(ScheduleManager.class, null, "timer")).cancel();
        set(ScheduleManager.class, null, "timer", new Timer("ScheduleManager Timer", true));
        set(ScheduleManager.class, null, "prefs", null);
        set(ScheduleManager.class, null, "tasks", new HashMap<>(2));
        set(ScheduleManager.class, null, "persistentIds", new ArrayList<>(0));
        set(ScheduleManager.class, null, "listeners", new LinkedList<>());
        for (String f : new String[]{"service", "shareRouteService", "recordRouteService", "recordDriverRouteServiceConnection",
                "uploadPendingRoutesService", "uploadPendingRoutesServiceConnection"}) {
            set(TakseeUIController.class, null, f, null);
        }
    }

    /** Logs the seed user in through the app (CommonBookingManager → the backend stand-in). */
    public static User login(AppController c) {
        final String[] error = {"no answer"};
        c.getCommonBookingManager().processUserLogin(new LoginProcessCallback() {
            public void onLoginOK(User user) { error[0] = null; }
            public void onLoginError(String err) { error[0] = err; }
        }, c.getContext(), AppController.USERID_EMAIL, "demo@example.com", "demo1234", null, true);
        if (error[0] != null) throw new AssertionError("login failed: " + error[0]);
        return c.getCurrentUser();
    }

    /**
     * What Android does when a component binds a service: the service is created and its onBind
     * binder handed to whoever binds it (Robolectric's bindService only delivers a registered one).
     */
    public static <S extends Service> S bindable(Class<S> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        S svc = Robolectric.buildService(type, intent).create().get();
        IBinder binder = svc.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
        return svc;
    }

    /** MainActivity as the launcher starts it (setup() runs it up to resumed and visible), its ControllerService bindable. */
    public static ActivityController<MainActivity> launcher() {
        bindable(ControllerService.class);
        return Robolectric.buildActivity(MainActivity.class);
    }

    /** MainActivity launched behind the signature check (see behindCheck). */
    public static MainActivity open() {
        MainActivity activity = launcher().setup().get();
        behindCheck(activity);
        return activity;
    }

    /**
     * TakseeUIController.onAppReady runs the signature check too (on a thread of its own): it fails
     * here as in the app, and asks MainActivity to finish. Behind the check the app goes on, so
     * once that request has come it is withdrawn.
     */
    public static void behindCheck(MainActivity activity) {
        if (!waitFor(20000, activity::isFinishing)) throw new AssertionError("the app did not get ready");
        shadowOf(activity).resetIsFinishing();
    }

    public static TakseeUIController ui(BaseActivity activity) {
        return (TakseeUIController) get(BaseActivity.class, activity, "uiController");
    }

    public static Object scene(TakseeUIController tuic) {
        return get(UIController.class, tuic, "currentScene");
    }

    /** Which scene is on screen and the texts it shows (the visible text views, in layout order). */
    public static String describe(BaseActivity activity) {
        TakseeUIController tuic = ui(activity);
        Object scene = scene(tuic);
        StringBuilder b = new StringBuilder();
        b.append("Scene on screen: ").append(scene == null ? "none" : scene.getClass().getSimpleName())
                .append(" (state ").append(tuic.getCurrentStateId()).append(", ")
                .append(tuic._getStateDebugName(tuic.getCurrentStateId())).append(")\n");
        b.append("Texts:\n");
        texts(activity.getWindow().getDecorView(), b);
        return b.toString();
    }

    public static void texts(View v, StringBuilder b) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 || !(v instanceof EditText) ? t.getText() : t.getHint();
            if (s != null && s.toString().trim().length() > 0) {
                b.append("  ").append(s.toString().trim().replace("\n", " / "));
                if (v instanceof EditText) b.append("   [field]");
                else if (v instanceof Button || v.isClickable()) b.append("   [button]");
                b.append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), b);
        }
    }

    /**
     * Runs the main looper (the app posts there from its threads), its clock following the time
     * that really passes, until the condition holds.
     */
    public static boolean waitFor(long timeoutMs, BooleanSupplier condition) {
        long start = System.currentTimeMillis(), last = start;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.getAsBoolean()) return true;
            if (now - start > timeoutMs) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * A new user's app: the backend stand-in fresh, the controller as _init builds it, the user signed
     * up with this email and confirmed with the code the backend "sent"; then before (what the user
     * did before this launch, e.g. with the app's session on the backend, or where the phone is), then
     * MainActivity launched behind the check. As at the end of _init for a stored user (the app
     * attaches its UI before _init), the user's data is refreshed and a payment debt looked for.
     */
    public static TestApp newUser(String email, Consumer<AppController> before) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppController c = start();
        signUp(c, email);
        before.accept(c);
        ActivityController<MainActivity> launch = launcher().setup();
        behindCheck(launch.get());
        TestApp app = new TestApp(c, launch);
        CommonBookingManager cbm = c.getCommonBookingManager();
        boolean[] refreshed = {false};
        AsyncUtils.execute(() -> cbm.refreshRemoteUserData((error, u) -> {
            if (error == null) cbm.checkForPaymentDebt();
            refreshed[0] = true;
        }));
        app.until("the app started", () -> refreshed[0] && app.state() != TakseeUIController.STATE_INITIALIZING);
        return app;
    }

    /** A new user signs up through the app and confirms the code the backend stand-in sent to the phone. */
    public static User signUp(AppController c, String email) {
        User u = new User();
        u.setEmail(email);
        u.setName("Ana");
        u.setSurname("Test");
        u.setPhonePrefix("+34");
        u.setPhone("6" + String.format("%08d", Math.abs(email.hashCode()) % 100000000));
        set(c, "user", u);
        CommonBookingManager cbm = c.getCommonBookingManager();
        cbm.setCurrentUserPassword("secret99", true);
        List<Object[]> calls = new ArrayList<>();
        cbm.processUserSignup(recorder(SignUpProcessCallback.class, calls), c.getContext(), null);
        if (find(calls, "onSignupOk") == null) throw new AssertionError("sign-up failed: " + Arrays.toString(calls.get(0)));
        if (!u.isValidated()) {
            String sms = BackendStub.get().store().lastMessageTo("+34" + u.getPhone());
            cbm.processValidateUser(recorder(ValidateUserProcessCallback.class, calls), c.getContext(), sms.replaceAll("\\D", ""));
            if (find(calls, "onValidateUserOk") == null) throw new AssertionError("code refused: " + Arrays.toString(calls.get(1)));
        }
        return c.getCurrentUser();
    }

    /** The phone's GPS fix here: handed to the app's location manager, and kept as the last known one. */
    public static void at(AppController c, double lat, double lon) {
        Location l = new Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        android.location.LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class);
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, l);
        c.getLocationManager().onLocationChanged(l);
    }

    /** A phone with Bluetooth LE, switched on, the app allowed to use it. */
    public static void bluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    public Scene scene() {
        return (Scene) scene(tuic);
    }

    public int state() {
        return tuic.getCurrentStateId();
    }

    public View root() {
        return activity.getWindow().getDecorView();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** waitFor with a failure that tells what was awaited, the scene, its texts and the last toast. */
    public void until(String what, BooleanSupplier condition) {
        if (!waitFor(20000, condition)) throw new AssertionError("timed out waiting for " + what + "\n" + describe(activity) + "Toast: " + toast());
    }

    public <T extends Scene> T waitScene(Class<T> type) {
        until(type.getSimpleName(), () -> type.isInstance(scene()));
        return type.cast(scene());
    }

    public void waitState(int id) {
        until("state " + id, () -> state() == id);
    }

    /** The text views under root whose text contains s, each visible with all its parents up to root. */
    public static List<TextView> withText(View root, String s) {
        List<TextView> l = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return l;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(s)) l.add((TextView) root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) l.addAll(withText(((ViewGroup) root).getChildAt(i), s));
        return l;
    }

    public static TextView findText(View root, String s) {
        List<TextView> l = withText(root, s);
        return l.isEmpty() ? null : l.get(0);
    }

    public boolean shows(String s) {
        return findText(root(), s) != null;
    }

    /** Taps the view showing text (in the window, else in the popup or dialog on top): what takes the tap around it. */
    public void click(String text) {
        View[] v = {null};
        until("\"" + text + "\" to tap", () -> (v[0] = tappable(text)) != null && v[0].isEnabled());
        v[0].performClick();
        idle();
    }

    private View tappable(String text) {
        List<View> roots = new ArrayList<>();
        roots.add(root());
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (pw != null && pw.isShowing()) roots.add(pw.getContentView());
        Dialog d = dialogShowing();
        if (d != null) roots.add(d.getWindow().getDecorView());
        for (View r : roots) {
            TextView t = findText(r, text);
            if (t == null) continue;
            for (View v = t; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
                if (v.hasOnClickListeners() || v instanceof CompoundButton) return v;
            for (View v = t; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
                if (v.isClickable()) return v;
            return t;
        }
        return null;
    }

    /** Taps the view with this id once it is shown. */
    public void click(int id) {
        until("view " + activity.getResources().getResourceEntryName(id) + " to tap", () -> root().findViewById(id) != null && root().findViewById(id).isShown());
        root().findViewById(id).performClick();
        idle();
    }

    public void type(int id, String text) {
        ((TextView) root().findViewById(id)).setText(text);
        idle();
    }

    /** A finger tap (down, up) at x, y of the view. */
    public static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A finger tap on the row of a RecyclerView that shows text (rows there take touches, not clicks). */
    public void touchRow(String text) {
        until("a row showing " + text, () -> findText(root(), text) != null);
        View row = findText(root(), text);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        touch((View) row.getParent(), row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    /** Picks the row of the list that shows text, once the list has it. */
    public static void pick(AdapterView<?> list, String text) {
        int[] pos = {-1};
        if (!waitFor(20000, () -> (pos[0] = rowOf(list, text)) >= 0)) throw new AssertionError("no row showing " + text);
        list.performItemClick(list.getAdapter().getView(pos[0], null, list), pos[0], list.getItemIdAtPosition(pos[0]));
        idle();
    }

    /** The position of the list's first row showing text, or -1. */
    public static int rowOf(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getCount(); i++) if (findText(list.getAdapter().getView(i, null, list), text) != null) return i;
        return -1;
    }

    /** The back key, as the activity receives it. */
    public void back() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        if (!activity.onKeyDown(down.getKeyCode(), down)) activity.onBackPressed();
        idle();
    }

    /** Opens the drawer without its animation (Robolectric draws no frames to run it). */
    public void openDrawer() {
        ((DrawerLayout) activity.findViewById(R.id.root_drawerLayout)).openDrawer(Gravity.START, false);
        idle();
    }

    /** Taps a drawer item; its action runs once the drawer has closed. */
    public void drawer(String item) {
        openDrawer();
        click(item);
        ((DrawerLayout) activity.findViewById(R.id.root_drawerLayout)).closeDrawer(Gravity.START, false);
        idle();
    }

    /** The text of the app's last toast (its own toast layout, or a plain one), "" if none. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return "";
        if (t.getView() == null) return ShadowToast.getTextOfLatestToast();
        TextView tv = t.getView().findViewById(R.id.toast2_txt);
        return tv != null ? tv.getText().toString() : withText(t.getView(), "").get(0).getText().toString();
    }

    private static Dialog dialogShowing() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) return shown.get(i);
        return null;
    }

    /** The dialog on screen that shows text, once it is there (the app's threads post some). */
    public Dialog dialog(String text) {
        until("a dialog showing " + text, () -> dialogShowing() != null && findText(dialogShowing().getWindow().getDecorView(), text) != null);
        return dialogShowing();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE ...) of the dialog that shows text. */
    public void press(String text, int which) {
        Dialog d = dialog(text);
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((androidx.appcompat.app.AlertDialog) d).getButton(which)).performClick();
        idle();
    }

    /**
     * Accepts the app's confirmation on screen. Its accept button ignores taps for a second after it
     * is shown (by the wall clock): the tap comes a second after the dialog was first seen.
     */
    public void confirm() {
        Dialog d = dialog("");
        waitFor(1050, () -> false);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * A call to the backend stand-in with the app's session token, for what happens on the server
     * outside this app (a booking made by phone, a ticket bought earlier).
     */
    public static JsonNode api(AppController c, String method, String path, String json) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + BackendStub.get().port() + "/" + path).openConnection();
            conn.setRequestMethod(method);
            conn.setRequestProperty("Authorization", "Token " + c.getCommonBookingManager().getCurrentUserAPIAuthToken());
            conn.setRequestProperty("Content-Type", "application/json");
            if (json != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = conn.getInputStream()) {
                return new ObjectMapper().readTree(in).path("response");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An implementation of a callback interface that records each call (method name, then the
     * arguments) and answers false / 0 / null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T recorder(Class<T> type, final List<Object[]> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : "recorder";
            }
            Object[] call = new Object[(args == null ? 0 : args.length) + 1];
            call[0] = m.getName();
            if (args != null) System.arraycopy(args, 0, call, 1, args.length);
            calls.add(call);
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return Boolean.FALSE;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            return null;
        });
    }

    public static Object[] find(List<Object[]> calls, String method) {
        synchronized (calls) {
            for (Object[] call : calls) if (call[0].equals(method)) return call;
        }
        return null;
    }

    private static <T> T set(Object target, String field, T value) {
        set(target.getClass(), target, field, value);
        return value;
    }

    private static void set(Class<?> type, Object target, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A field of target, declared in its class or a superclass. */
    public static Object get(Object target, String field) {
        for (Class<?> c = target.getClass(); ; c = c.getSuperclass()) {
            try {
                c.getDeclaredField(field);
                return get(c, target, field);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw new IllegalStateException(e);
            }
        }
    }

    public static Object get(Class<?> type, Object target, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void call(Object target, String method) {
        try {
            java.lang.reflect.Method m = target.getClass().getDeclaredMethod(method);
            m.setAccessible(true);
            m.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
