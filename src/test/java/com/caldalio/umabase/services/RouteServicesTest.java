/*
 * Exercises the two driver-route background services under Robolectric against the backend stub.
 * recordingARoute saves a route as the one being recorded, restarts the app, starts
 * RecordDriverRouteService and waits until the route has a server id and tracking is on. The
 * record tests then feed simulated GPS fixes and check the chunks PersistenceManager stores per
 * route id, including after the current route is swapped. The upload test creates and finishes a
 * route with a stored chunk, then starts UploadPendingRoutesService. It checks that the pending
 * chunks are removed and that the server's tracked distance matches the points.
 */
package com.caldalio.umabase.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.AppControllerListener;
import com.caldalio.umabase.controller.callbacks.routes.ProcessFinishAutoRouteCallback;
import com.caldalio.umabase.controller.callbacks.routes.ProcessNewAutoRouteCallback;
import com.caldalio.umabase.controller.managers.DriverTrackingManager;
import com.caldalio.umabase.controller.managers.PersistenceManager;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.model.routes.TrackingLocation;
import com.caldalio.umabase.model.routes.TrackingLocationsChunk;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.stubserver.BackendStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The driver-route services, with the app behind the signature check (TestApp). */
@RunWith(RobolectricTestRunner.class)
public class RouteServicesTest {

    /**
     * The same value is passed to every createNewAutoRoute call in this class.
     */
    private static final long TP_ROUTES = 5;
    /**
     * Callbacks recorded through TestApp.recorder land here as Object arrays. TestApp.find looks a
     * call up by method name, and element 1 of the result is read as the created route.
     */
    private final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * The service a test started, or null if none; tearDown destroys it before closing the app.
     */
    private ServiceController<?> running;

    @After
    public void tearDown() {
        // The service is destroyed first, then the app is closed and the stub stopped.
        if (running != null) running.destroy();
        TestApp.close();
        BackendStub.stop();
    }

    @Test
    public void recordServiceStoresChunksOfGpsFixes() {
        final AppController app = recordingARoute();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        DriverTrackingManager dtm = app.getDriverTrackingManager();
        // The route already has its server id, since recordingARoute waits for a positive one.
        long id = dtm.getCurrentRoute().getId();
        // Fixes 0 to 9, ten in all.
        feedFixes(lm, 0, 10);
        PersistenceManager pm = app.getPersistenceManager();
        // Chunks are written in the background, so the pending id list is polled until exactly one
        // route is in it.
        assertTrue(TestApp.waitFor(5000, () -> pm.getPendingTrackingRouteIds().length == 1));
        assertEquals(id, pm.getPendingTrackingRouteIds()[0]);
        TrackingLocationsChunk[] chunks = pm.listTrackingLocationChunks(id);
        assertEquals(1, chunks.length);
        // All ten fixes land in a single chunk.
        assertEquals(10, chunks[0].size());
        // Latitudes are stored scaled by a million, so dividing by 1e6 gives degrees; fix(9) is
        // 40.4168 + 9 × 0.001 = 40.4258, within 1e-5.
        assertEquals(fix(9).getLatitude(), chunks[0].getLocations().getLast().getLat() / 1e6, 1e-5);
    }

    @Test
    public void recordServiceStoresANewRoutesFixesUnderThatRoute() throws Exception {
        final AppController app = recordingARoute();
        User user = app.getCurrentUser();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        DriverTrackingManager dtm = app.getDriverTrackingManager();
        long first = dtm.getCurrentRoute().getId();
        // Fixes 0 to 3 go to the first route.
        feedFixes(lm, 0, 4);

        // that route ends and a new one starts while the service goes on recording
        DriverRoute next = dtm.createNewAutoRoute(user.getPaymentProfiles()[0].getId(), TP_ROUTES, "builtin");
        next.setOriginLat(fix(4).getLatitude());
        next.setOriginLon(fix(4).getLongitude());
        // The private _setCurrentRecordingRoute is called by reflection to make the new route
        // current while the service keeps running.
        java.lang.reflect.Method setCurrent = DriverTrackingManager.class.getDeclaredMethod("_setCurrentRecordingRoute", DriverRoute.class);
        setCurrent.setAccessible(true);
        setCurrent.invoke(dtm, next);
        // The swap is done once the current route has a positive id, which shows it was created on
        // the server, and that id differs from the first route's.
        assertTrue(TestApp.waitFor(10000, () -> dtm.getCurrentRoute() != null && dtm.getCurrentRoute().getId() > 0 && dtm.getCurrentRoute().getId() != first));
        long second = dtm.getCurrentRoute().getId();
        // Fixes 4 to 13, ten in all, go to the second route.
        feedFixes(lm, 4, 14);

        // the first route keeps its 4 fixes, the new one gets a full chunk of its own 10
        PersistenceManager pm = app.getPersistenceManager();
        // Both routes now have pending chunks.
        assertTrue(TestApp.waitFor(5000, () -> pm.getPendingTrackingRouteIds().length == 2));
        TrackingLocationsChunk[] firstChunks = pm.listTrackingLocationChunks(first);
        assertEquals(1, firstChunks.length);
        assertEquals(4, firstChunks[0].size());
        TrackingLocationsChunk[] secondChunks = pm.listTrackingLocationChunks(second);
        assertEquals(1, secondChunks.length);
        assertEquals(10, secondChunks[0].size());
        // The second route's first point is fix(4), at 40.4208, so none of the first route's fixes
        // went into it.
        assertEquals(fix(4).getLatitude(), secondChunks[0].getLocations().getFirst().getLat() / 1e6, 1e-5);
    }

    /** The app restarted with a route being recorded and the record service running, once the route is on the server. */
    private AppController recordingARoute() {
        AppController c = TestApp.start();
        User user = TestApp.login(c);
        // The route is saved as the current recording route so that the restarted app takes it up.
        DriverRoute route = c.getDriverTrackingManager().createNewAutoRoute(user.getPaymentProfiles()[0].getId(), TP_ROUTES, "builtin");
        route.setOriginLat(40.4168);
        route.setOriginLon(-3.7038);
        c.getPersistenceManager().saveCurrentRecordingRoute(route);
        // a route being recorded is taken up again when the app starts
        final AppController app = TestApp.restart();
        Application ctx = RuntimeEnvironment.getApplication();
        // Location permissions and the location setting are granted on the shadows before the
        // service is built.
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);

        // create and startCommand(0, 1) run the service's start with the record action. onBind and
        // setUiListener then attach the restarted app's controller and a listener that records
        // into calls.
        ServiceController<RecordDriverRouteService> sc = Robolectric.buildService(RecordDriverRouteService.class,
                new Intent(ctx, RecordDriverRouteService.class).setAction(RecordDriverRouteService.ACTION_RECORD_ROUTE)).create().startCommand(0, 1);
        running = sc;
        sc.get().onBind(sc.getIntent());
        sc.get().setUiListener(TestApp.recorder(AppControllerListener.class, calls), app);

        // the service's first status creates the route on the server
        DriverTrackingManager dtm = app.getDriverTrackingManager();
        // The wait needs all three: a current route, a server id for it, and tracking switched on.
        assertTrue(TestApp.waitFor(10000, () -> dtm.getCurrentRoute() != null && dtm.getCurrentRoute().getId() > 0 && app.isTrackingLocation()));
        return app;
    }

    @Test
    public void uploadServiceSendsStoredChunksAndDeletesThemOnSuccess() {
        AppController c = TestApp.start();
        User user = TestApp.login(c);
        // ControllerService is made bindable so the controller's getService turns non-null, polled
        // for up to 5 s.
        TestApp.bindable(ControllerService.class);
        assertTrue(TestApp.waitFor(5000, () -> c.getService() != null));
        DriverTrackingManager dtm = c.getDriverTrackingManager();
        DriverRoute route = dtm.createNewAutoRoute(user.getPaymentProfiles()[0].getId(), TP_ROUTES, "builtin");
        route.setOriginLat(40.4168);
        route.setOriginLon(-3.7038);
        // processNewAutoRoute creates the route on the server; the created route is read back from
        // the recorded onAutoRouteCreationOk call.
        dtm.processNewAutoRoute(c.getContext(), route, TestApp.recorder(ProcessNewAutoRouteCallback.class, calls));
        DriverRoute recorded = (DriverRoute) TestApp.find(calls, "onAutoRouteCreationOk")[1];
        TrackingLocationsChunk chunk = new TrackingLocationsChunk(recorded.getId());
        // Ten fixes, 0 to 9, make up the stored chunk.
        for (int i = 0; i < 10; i++) chunk.addLocation(new TrackingLocation(fix(i), 80));
        PersistenceManager pm = c.getPersistenceManager();
        pm.saveTrackingLocationChunk(chunk);
        // The route is finished before the upload service starts, and the finish success callback
        // must have been recorded.
        dtm.processFinishAutoRoute(c.getContext(), recorded, TestApp.recorder(ProcessFinishAutoRouteCallback.class, calls));
        assertTrue(TestApp.find(calls, "onAutoRouteFinishOk") != null);

        ServiceController<UploadPendingRoutesService> sc = Robolectric.buildService(UploadPendingRoutesService.class,
                new Intent(c.getContext(), UploadPendingRoutesService.class).setAction(UploadPendingRoutesService.ACTION_UPLOAD_PENDING_ROUTES)).create().startCommand(0, 1);
        running = sc;
        sc.get().onBind(sc.getIntent());
        sc.get().setUiListener(TestApp.recorder(AppControllerListener.class, calls), c);

        // Upload success is seen as the pending list emptying once the sent chunks are deleted.
        assertTrue(TestApp.waitFor(10000, () -> pm.getPendingTrackingRouteIds().length == 0));
        // the server has the track: its distance comes from the uploaded points
        long tracked = TestApp.api(c, "GET", "api/v2/routes/" + recorded.getId(), null).path("routeTracking").path("distanceTrackedMeters").asLong();
        // fix(0) to fix(9) spans 0.009 degrees of latitude, about a kilometre; the server's figure
        // may differ from Location.distanceTo by up to 20 m.
        assertEquals(fix(0).distanceTo(fix(9)), tracked, 20);
    }

    /** The GPS fixes fix(from) .. fix(to - 1), each one handled before the next. */
    private static void feedFixes(LocationManager lm, int from, int to) {
        // from is inclusive and to is exclusive.
        for (int i = from; i < to; i++) {
            shadowOf(lm).simulateLocation(fix(i));
            TestApp.waitFor(0, () -> true);
        }
    }

    /**
     * Fix i lies i × 0.001 degrees north of 40.4168, −3.7038, with 5 m accuracy. Each fix is 10 s
     * after fix i−1 on both the wall clock and elapsed realtime; for example, fix(4) is at
     * 40.4208, 40 s after fix(0).
     */
    private static Location fix(int i) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(40.4168 + i * 0.001);
        l.setLongitude(-3.7038);
        l.setAccuracy(5);
        l.setTime(1700000000000L + i * 10000L);
        l.setElapsedRealtimeNanos(i * 10_000_000_000L);
        return l;
    }
}
