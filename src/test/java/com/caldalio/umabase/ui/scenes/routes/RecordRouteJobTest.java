package com.caldalio.umabase.ui.scenes.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.provider.Settings;

import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.services.RecordDriverRouteService;
import com.caldalio.umabase.services.ShareRouteService;
import com.caldalio.umabase.services.UploadPendingRoutesService;
import com.caldalio.umabase.stubserver.BackendStub;
import com.raltabex.services.DSRecordingTripService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Record my routes from the routes program's home, with the engine the company's config names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall phone: the whole route list on screen
public class RecordRouteJobTest {

    @Test
    public void recordsRoutesWithTheBuiltInEngine() throws Exception {
        TestApp a = start();
        a.click("My routes");
        a.until("the routes home", () -> a.scene() instanceof DriverRouteTrackingHomeScene && a.shows("Start route"));

        // location switched off: the app says so and records nothing
        Settings.Secure.putInt(a.activity.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
        a.click("Start route");
        assertEquals("Turn on location to record routes", TestApp.toast());
        Settings.Secure.putInt(a.activity.getContentResolver(), Settings.Secure.LOCATION_MODE, 3);

        drive(a, 12);
        // once finished, its fixes are uploaded: the list shows the driven 1.2 km, not the 1.7 km estimate
        a.until("the fixes uploaded", () -> a.controller.getPersistenceManager().getPendingTrackingRouteIds().length == 0);
        a.tuic.backToPrevState();
        a.click("My routes");
        a.until("a route ready to send", () -> a.shows("Ready to send"));
        assertEquals(1, TestApp.withText(a.root(), "1.2 km").size());

        // the test tracking screen follows the recording state it is told
        new TestDriverRouteTrackingScene(a.tuic).onRouteTrackingChanged(true, null);
        a.until("the test screen recording", () -> a.shows("FINALIZAR"));
    }

    @Test
    public void recordsATripWithTheTelraVioSdk() throws Exception {
        com.telravio.stubserver.SdkServerStub sdk = com.raltabex.SdkTestSupport.INSTANCE.startServers();
        try {
            // a phone on line with its GPS on, the app allowed to locate in the background (the SDK records there)
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
            android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
            LocationManager lm = app.getSystemService(LocationManager.class);
            shadowOf(lm).setLocationEnabled(true);
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            TestApp a = start();
            BackendStub.get().store().setTrackingPlatform(a.controller.getCurrentUser().getEmail(), "telraVio");
            a.until("the three engines", () -> ((java.util.Map<?, ?>) TestApp.get(a.controller.getDriverTrackingManager(), "engineByPlatform")).size() == 3);
            Object ds = TestApp.get(((java.util.Map<?, ?>) TestApp.get(a.controller.getDriverTrackingManager(), "engineByPlatform")).get("telraVio"), "dsEngine");
            // what init does when the build names an SDK key (this build leaves it empty)
            java.lang.reflect.Method init = ds.getClass().getDeclaredMethod("_initDSManager", String.class);
            init.setAccessible(true);
            init.invoke(ds, "acme-0-7");
            // the SDK's licence server refuses the key, so the engine stays off
            a.until("the SDK licence refused", () -> com.raltabex.singleton.DSManager.VALID_APK_ENTERPRISE == com.raltabex.enums.DSValidateApkEnterprise.NOT_VALIDATE);
            TestApp.idle();
            assertFalse(a.controller.getDriverTrackingManager().isEngineEnabled("telraVio"));
            // behind the SDK's licence check: what a validated key gives
            com.raltabex.singleton.DSManager.VALID_APK_ENTERPRISE = com.raltabex.enums.DSValidateApkEnterprise.VALIDATE;
            ((com.caldalio.umabase.geo.routes.engines.TelraVioDriverTrackingEngine) ds).onDSConfigureSuccess(null,
                    com.raltabex.singleton.Tracker.getInstance(a.activity.getApplication()));
            assertTrue(a.controller.getDriverTrackingManager().isEngineEnabled("telraVio"));
            a.click("My routes");
            a.click("Start route");
            a.waitScene(ConfirmRouteLocationScene.class);
            TestApp.at(a.controller, 40.4169, -3.7035);
            a.click("Confirm");
            // first start: the engine logs in with an anonymous SDK user, which the backend links to the app user;
            // then the SDK starts its recording service, which Android runs
            a.until("the SDK's recording service started", () -> shadowOf(a.activity.getApplication()).getAllStartedServices().stream()
                    .anyMatch(i -> DSRecordingTripService.class.getName().equals(i.getComponent().getClassName())));
            String sdkUser = a.controller.getCurrentUser().getTrackingPlatformId();
            assertTrue(sdkUser.matches("[0-9a-f-]{36}"));
            ServiceController<DSRecordingTripService> rec = ShareRouteJobTest.start(DSRecordingTripService.class);
            for (int i = 0; i < 20; i++) { // 20 s north at 12 m/s, a GPS fix a second
                Location l = new Location(LocationManager.GPS_PROVIDER);
                l.setLatitude(40.4169 + i * 0.0005);
                l.setLongitude(-3.7035);
                l.setAccuracy(5);
                l.setSpeed(12);
                l.setTime(System.currentTimeMillis() + i * 1000L);
                shadowOf(lm).simulateLocation(l);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
            // the trip is a route on the server, its distance measured by the SDK; the SDK's server gets its events
            a.until("the trip's route measured", () -> a.controller.getDriverTrackingManager().getCurrentRoute() != null
                    && a.controller.getDriverTrackingManager().getCurrentRoute().getId() > 0 && a.controller.getDriverTrackingManager().getCurrentRoute().getDistanceMeters() > 0);
            assertEquals(1, a.controller.getDriverTrackingManager().getCurrentRoute().getDeviceTripId());
            // its next report tick uploads them (behind the licence check, which the SDK's background work may have rechecked)
            com.raltabex.singleton.DSManager.VALID_APK_ENTERPRISE = com.raltabex.enums.DSValidateApkEnterprise.VALIDATE;
            ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
            a.until("the trip's events on the SDK's server", () -> !sdk.store().frames.isEmpty());
            assertEquals(sdkUser, sdk.store().frames.get(0).get("uid").getAsString());
            assertTrue(sdk.store().frames.get(0).getAsJsonArray("ev").size() >= 10);

            TestApp.at(a.controller, 40.4264, -3.7035);
            a.click("Finish route");
            a.confirm();
            ShareRouteJobTest.stopped(rec);
            a.until("the route finished", () -> a.shows("Start route") && a.controller.getDriverTrackingManager().getCurrentRoute() == null);
            a.tuic.backToPrevState();
            a.click("My routes");
            a.until("the route ready to send", () -> a.shows("Ready to send"));
            assertEquals(1, TestApp.withText(a.root(), "990 m").size());
            TestApp.idle(); // what the SDK still posts to the main thread runs here, not in the next test
        } finally {
            sdk.stop();
        }
    }

    /** A new user's app at the Sun Gate, on a phone that records routes: location on, no battery saving, the route services bindable. */
    static TestApp start() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        return TestApp.newUser("driver@example.com", c -> {
            TestApp.at(c, 40.4168, -3.7038);
            for (Class<? extends Service> s : List.of(RecordDriverRouteService.class, UploadPendingRoutesService.class, ShareRouteService.class))
                TestApp.bindable(s);
        });
    }

    /** Starts a route at the confirmed position, drives n fixes of 111 m north and finishes it. */
    static void drive(TestApp a, int n) throws Exception {
        a.click("Start route");
        a.waitScene(ConfirmRouteLocationScene.class);
        TestApp.at(a.controller, 40.4169, -3.7035);
        a.click("Confirm");
        a.until("the route recording", () -> a.scene() instanceof DriverRouteTrackingHomeScene && a.shows("Finish route"));
        assertFalse(!a.shows("Add passenger"));
        // the route exists on the server once the engine reports its trip
        a.until("the route on the server", () -> a.controller.getDriverTrackingManager().getCurrentRoute() != null && a.controller.getDriverTrackingManager().getCurrentRoute().getId() > 0);
        for (int i = 1; i <= n; i++) TestApp.at(a.controller, 40.4169 + i * 0.001, -3.7035);
        a.click("Finish route");
        a.confirm();
        a.until("the route finished", () -> a.shows("Start route") && a.controller.getDriverTrackingManager().getCurrentRoute() == null);
    }
}
