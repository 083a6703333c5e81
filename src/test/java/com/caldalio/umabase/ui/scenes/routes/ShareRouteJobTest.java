package com.caldalio.umabase.ui.scenes.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.callbacks.routes.ProcessNewAutoRouteCallback;
import com.caldalio.umabase.controller.managers.BTManager;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.services.RecordDriverRouteService;
import com.caldalio.umabase.services.ShareRouteService;
import com.caldalio.umabase.services.UploadPendingRoutesService;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A driver shares the route being recorded over BLE; a passenger's scan finds it and joins it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ShareRouteJobTest {

    @After
    public void tearDown() {
        TestApp.close();
        BackendStub.stop();
    }

    @Test
    public void driverSharesTheRouteBeingRecorded() {
        Application app = RuntimeEnvironment.getApplication();
        phone(app);
        AppController c = TestApp.start();
        TestApp.login(c);
        MainActivity a = TestApp.open();
        TakseeUIController tuic = TestApp.ui(a);
        host(RecordDriverRouteService.class);
        host(UploadPendingRoutesService.class);
        ServiceController<ShareRouteService> share = host(ShareRouteService.class);
        TestApp.at(c, 40.4168, -3.7038);
        assertTrue(TestApp.waitFor(20000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        tap(a, "My routes");
        tap(a, "Start route");
        assertTrue(TestApp.waitFor(5000, () -> TestApp.scene(tuic) instanceof ConfirmRouteLocationScene));
        TestApp.at(c, 40.4169, -3.7035);
        tap(a, "Confirm");
        assertTrue(TestApp.describe(a), TestApp.waitFor(10000, () -> c.getDriverTrackingManager().getCurrentRoute() != null
                && c.getDriverTrackingManager().getCurrentRoute().getId() > 0 && find(a, "Add passenger") != null));

        // Bluetooth is off: the app asks to turn it on, and the driver taps again
        tap(a, "Add passenger");
        accept(a.getString(R.string.driverroutetracking_share_enablebt_msg));
        assertTrue(c.getBluetoothManager().isBTEnabled());
        find(a, "Add passenger").performClick();
        start(share);
        // the route is advertised while the driver is asked to keep the phones close
        assertTrue(TestApp.waitFor(5000, () -> shadowOf(adapter().getBluetoothLeAdvertiser()).getAdvertisementRequestCount() == 1));
        assertTrue(c.getBluetoothManager().isSharedRouteAdvertising());
        assertTrue(c.getShareRouteService().isShareAsOwner());
        assertNotNull(shown(a.getWindow().getDecorView(), a.getString(R.string.driverroutetracking_home_addtoroutehelp)));
    }

    @Test
    public void passengerJoinsTheRouteItsScanFinds() {
        Application app = RuntimeEnvironment.getApplication();
        phone(app);
        adapter().enable();
        AppController c = TestApp.start();
        // on the driver's phone: a route being recorded
        User driver = TestApp.login(c);
        List<Object[]> calls = new ArrayList<>();
        DriverRoute r = c.getDriverTrackingManager().createNewAutoRoute(driver.getPaymentProfiles()[0].getId(), 5, "builtin");
        r.setOriginLat(40.4169);
        r.setOriginLon(-3.7035);
        c.getDriverTrackingManager().processNewAutoRoute(c.getContext(), r, TestApp.recorder(ProcessNewAutoRouteCallback.class, calls));
        long routeId = ((DriverRoute) TestApp.find(calls, "onAutoRouteCreationOk")[1]).getId();
        // it advertises the route: an iBeacon (Apple's manufacturer data) of the shared-routes UUID whose major and minor carry the route id
        byte[] uuid = java.nio.ByteBuffer.allocate(16).putLong(BTManager.SHAREDROUTES_SERVICE_ROUTEID_UUID128.getMostSignificantBits())
                .putLong(BTManager.SHAREDROUTES_SERVICE_ROUTEID_UUID128.getLeastSignificantBits()).array();
        java.nio.ByteBuffer air = java.nio.ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 0x15}).put(uuid)
                .putInt((int) routeId).put((byte) -59);
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(new ScanResult(adapter().getRemoteDevice("5C:4D:3E:2F:1A:0B"),
                ScanRecord.parseFromBytes(air.array()), -55, 0));

        // on the passenger's phone: a new user
        c.processUserLogout();
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1)); // the client logs in at most once per 800 ms
        TestApp.signUp(c, "rider@example.com");
        TestApp.at(c, 40.4169, -3.7035);
        MainActivity a = TestApp.open();
        TakseeUIController tuic = TestApp.ui(a);
        ServiceController<ShareRouteService> share = host(ShareRouteService.class);
        assertTrue(TestApp.waitFor(20000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        tap(a, "My routes");
        // location switched off: the app says so and does not scan
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
        tap(a, "Join a route");
        assertEquals(a.getString(R.string.driverroutetracking_errors_location_disabled), TestApp.toast());
        assertTrue(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, 3);
        find(a, "Join a route").performClick();
        start(share);
        String travelling = a.getString(R.string.driverroutetracking_home_sharing_aspassngr, "Demo User");
        assertTrue(TestApp.describe(a), TestApp.waitFor(10000, () -> shown(a.getWindow().getDecorView(), travelling) != null));
        assertEquals(routeId, c.getDriverTrackingManager().getCurrentRouteIdAsPassenger());
        // the passenger leaves the route at the end of the trip: the sharing stops, back home
        a.findViewById(R.id.routetrackinghome_sharedok_btn_finish).performClick();
        assertTrue(TestApp.waitFor(10000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        assertEquals(0, c.getDriverTrackingManager().getCurrentRouteIdAsPassenger());
        stopped(share);
        assertEquals(null, c.getShareRouteService());
    }

    /** A phone with location and Bluetooth LE on, the app's permissions granted, not battery-optimised. */
    static void phone(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, 3);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().setName("Pixel 8");
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    /** The phone's Android host for one of the app's services: created, and bound when the app binds it. */
    static <S extends Service> ServiceController<S> host(Class<S> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent i = new Intent(app, type);
        ServiceController<S> sc = Robolectric.buildService(type, i).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(app, type), sc.get().onBind(i));
        return sc;
    }

    /** The app's last start of the hosted service, handed to it as Android does. */
    static void start(ServiceController<?> sc) {
        Application app = RuntimeEnvironment.getApplication();
        Intent i;
        do {
            i = shadowOf(app).getNextStartedService();
        } while (i != null && !(i.getComponent().getClassName().equals(sc.get().getClass().getName()) && i.getAction() != null));
        assertNotNull("the app did not start " + sc.get().getClass().getSimpleName(), i);
        sc.withIntent(i).startCommand(0, 1);
    }

    /** A service the app has started (and does not bind): Android creates it and hands it the start intent. */
    static <S extends Service> ServiceController<S> start(Class<S> type) {
        Intent i;
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (i != null && !i.getComponent().getClassName().equals(type.getName()));
        assertNotNull("the app did not start " + type.getSimpleName(), i);
        return Robolectric.buildService(type, i).create().startCommand(0, 1);
    }

    /** The app stops the hosted service and lets it go: Android destroys it. */
    static void stopped(ServiceController<?> sc) {
        String name = sc.get().getClass().getName();
        Intent[] i = {null};
        assertTrue("the app did not stop " + name, TestApp.waitFor(10000, () -> {
            while ((i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null)
                if (i[0].getComponent().getClassName().equals(name)) return true;
            return false;
        }));
        sc.destroy();
    }

    /** Accepts the confirmation dialog on screen with this message (its button ignores taps in its first second). */
    static void accept(String message) {
        assertTrue(TestApp.waitFor(5000, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(message, ((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString());
        TestApp.waitFor(1050, () -> false);
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(100, () -> false);
    }

    static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    static void tap(MainActivity a, String text) {
        assertTrue(TestApp.describe(a), TestApp.waitFor(10000, () -> find(a, text) != null && find(a, text).isEnabled()));
        find(a, text).performClick();
        TestApp.waitFor(100, () -> false);
    }

    /** The shown clickable view with this text (or its clickable parent). */
    static View find(MainActivity a, String text) {
        View v = shown(a.getWindow().getDecorView(), text);
        while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }

    static View shown(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = shown(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }
}
