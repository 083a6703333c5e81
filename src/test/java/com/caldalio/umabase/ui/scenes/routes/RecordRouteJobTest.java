package com.caldalio.umabase.ui.scenes.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.caldalio.umabase.R;
import com.caldalio.umabase.stubserver.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Record my routes from the routes program's home, with the engine the company's config names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // a tall phone: the whole route list on screen
public class RecordRouteJobTest {

    @Test
    public void recordsRoutesWithTheBuiltInEngine() throws Exception {
        RoutesApp a = new RoutesApp(40.4168, -3.7038);
        a.tap("My routes");
        a.until(() -> a.scene() instanceof DriverRouteTrackingHomeScene && !RoutesApp.withText(a.root(), "Start route").isEmpty());

        // location switched off: the app says so and records nothing
        Settings.Secure.putInt(a.activity.get().getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
        a.tap("Start route");
        assertEquals("Turn on location to record routes", RoutesApp.toast());
        Settings.Secure.putInt(a.activity.get().getContentResolver(), Settings.Secure.LOCATION_MODE, 3);

        drive(a, 12);
        // once finished, its fixes are uploaded: the list shows the driven 1.2 km, not the 1.7 km estimate
        a.until(() -> a.app.getPersistenceManager().getPendingTrackingRouteIds().length == 0);
        a.ui.backToPrevState();
        a.tap("My routes");
        a.until(() -> !RoutesApp.withText(a.root(), "Ready to send").isEmpty());
        assertEquals(1, RoutesApp.withText(a.root(), "1.2 km").size());
    }

    @Test
    public void recordsRoutesWithGoogleDirectionsWithoutItsWebService() throws Exception {
        RoutesApp a = new RoutesApp(40.4168, -3.7038);
        BackendStub.get().store().setTrackingPlatform(a.app.getCurrentUser().getEmail(), "googleDirections");
        a.tap("My routes");
        drive(a, 3);
        drive(a, 5);
        // no Maps key: no directions lookup, so each route keeps the server's estimate from its ends
        a.ui.backToPrevState();
        a.tap("My routes");
        a.until(() -> !RoutesApp.withText(a.root(), "Ready to send").isEmpty());
        a.root().findViewById(R.id.routetrackinghome_btn_listpanelcontrol).performClick(); // the whole list
        a.until(() -> RoutesApp.withText(a.root(), "Ready to send").size() == 2);
        assertEquals(1, RoutesApp.withText(a.root(), "433 m").size());
        assertEquals(1, RoutesApp.withText(a.root(), "722 m").size());
    }

    @Test
    public void startsARouteWithTheTelraVioSdkAsFarAsItsLogin() throws Exception {
        com.telravio.stubserver.SdkServerStub sdk = com.raltabex.SdkTestSupport.INSTANCE.startServers();
        try {
            RoutesApp a = new RoutesApp(40.4168, -3.7038);
            BackendStub.get().store().setTrackingPlatform(a.app.getCurrentUser().getEmail(), "telraVio");
            a.until(() -> ((java.util.Map<?, ?>) RoutesApp.get(a.app.getDriverTrackingManager(), "engineByPlatform")).size() == 3);
            Object ds = RoutesApp.get(((java.util.Map<?, ?>) RoutesApp.get(a.app.getDriverTrackingManager(), "engineByPlatform")).get("telraVio"), "dsEngine");
            // what init does when the build names an SDK key (this build leaves it empty)
            java.lang.reflect.Method init = ds.getClass().getDeclaredMethod("_initDSManager", String.class);
            init.setAccessible(true);
            init.invoke(ds, "acme-0-7");
            // the SDK's licence server refuses the key, so the engine stays off
            a.until(() -> com.raltabex.singleton.DSManager.VALID_APK_ENTERPRISE == com.raltabex.enums.DSValidateApkEnterprise.NOT_VALIDATE);
            a.idle();
            assertFalse(a.app.getDriverTrackingManager().isEngineEnabled("telraVio"));
            // behind the SDK's licence check: what a validated key gives
            com.raltabex.singleton.DSManager.VALID_APK_ENTERPRISE = com.raltabex.enums.DSValidateApkEnterprise.VALIDATE;
            ((com.caldalio.umabase.geo.routes.engines.TelraVioDriverTrackingEngine) ds).onDSConfigureSuccess(null,
                    com.raltabex.singleton.Tracker.getInstance(a.activity.get().getApplication()));
            assertTrue(a.app.getDriverTrackingManager().isEngineEnabled("telraVio"));
            a.tap("My routes");
            a.tap("Start route");
            a.until(() -> a.scene() instanceof ConfirmRouteLocationScene);
            a.fix(40.4169, -3.7035);
            a.tap("Confirm");
            // first start: the engine logs in with an anonymous SDK user, which the backend links to the app user
            a.until(() -> a.app.getCurrentUser().getTrackingPlatformId() != null && !RoutesApp.withText(a.root(), "Starting…").isEmpty());
            assertTrue(a.app.getCurrentUser().getTrackingPlatformId().matches("[0-9a-f-]{36}"));
        } finally {
            sdk.stop();
        }
    }

    /** Starts a route at the confirmed position, drives n fixes of 111 m north and finishes it. */
    static void drive(RoutesApp a, int n) throws Exception {
        a.tap("Start route");
        a.until(() -> a.scene() instanceof ConfirmRouteLocationScene);
        a.fix(40.4169, -3.7035);
        a.tap("Confirm");
        a.until(() -> a.scene() instanceof DriverRouteTrackingHomeScene && !RoutesApp.withText(a.root(), "Finish route").isEmpty());
        assertFalse(RoutesApp.withText(a.root(), "Add passenger").isEmpty());
        // the route exists on the server once the engine reports its trip
        a.until(() -> a.app.getDriverTrackingManager().getCurrentRoute() != null && a.app.getDriverTrackingManager().getCurrentRoute().getId() > 0);
        for (int i = 1; i <= n; i++) a.fix(40.4169 + i * 0.001, -3.7035);
        a.tap("Finish route");
        a.accept();
        a.until(() -> !RoutesApp.withText(a.root(), "Start route").isEmpty() && a.app.getDriverTrackingManager().getCurrentRoute() == null);
    }
}
