package com.caldalio.umabase.ui.scenes.routes;

import static com.caldalio.umabase.ui.scenes.routes.ShareRouteJobTest.accept;
import static com.caldalio.umabase.ui.scenes.routes.ShareRouteJobTest.shown;
import static com.caldalio.umabase.ui.scenes.routes.ShareRouteJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.services.RecordDriverRouteService;
import com.caldalio.umabase.services.UploadPendingRoutesService;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Route breaks: a route recorded for the company asks the company's booking breaks when it is finished. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class RouteBreaksJobTest {

    @After
    public void tearDown() {
        TestApp.close();
        BackendStub.stop();
    }

    @Test
    public void aFinishedCompanyRouteAsksTheCompanysBreaks() {
        Application app = RuntimeEnvironment.getApplication();
        ShareRouteJobTest.phone(app);
        AppController c = TestApp.start();
        TestApp.login(c);
        // the company linked and its terms accepted earlier
        TestApp.api(c, "POST", "api/v1/user/authorizations", "{\"codeAuthorization\":\"ACME2024\"}");
        TestApp.api(c, "POST", "api/v1/tos/2", null);
        c.getCommonBookingManager().refreshRemoteUserData((error, user) -> {});
        MainActivity a = TestApp.open();
        TakseeUIController tuic = TestApp.ui(a);
        ShareRouteJobTest.host(RecordDriverRouteService.class);
        ShareRouteJobTest.host(UploadPendingRoutesService.class);
        TestApp.at(c, 40.4168, -3.7038);
        assertTrue(TestApp.waitFor(20000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        tap(a, "Personal");
        tap(a, "Acme Corp");
        tap(a, "Business routes");
        tap(a, "Start route");
        assertTrue(TestApp.waitFor(5000, () -> TestApp.scene(tuic) instanceof ConfirmRouteLocationScene));
        TestApp.at(c, 40.4169, -3.7035);
        tap(a, "Confirm");
        assertTrue(TestApp.describe(a), TestApp.waitFor(10000, () -> c.getDriverTrackingManager().getCurrentRoute() != null
                && c.getDriverTrackingManager().getCurrentRoute().getId() > 0));
        long id = c.getDriverTrackingManager().getCurrentRoute().getId();
        for (int i = 1; i <= 5; i++) TestApp.at(c, 40.4169 + i * 0.001, -3.7035);
        tap(a, "Finish route");
        accept(a.getString(R.string.driverroutetracking_home_end_confirmation));

        // once finished, the company's breaks are asked: the project is mandatory
        assertTrue(TestApp.describe(a), TestApp.waitFor(10000, () -> TestApp.scene(tuic) instanceof DriverRouteBBreaksScene));
        a.findViewById(R.id.genericbbreaks_btn_continue).performClick();
        assertEquals(a.getString(R.string.bbreaks_error_mandatoryBB, "Project"), TestApp.toast());
        ViewGroup breaks = a.findViewById(R.id.genericbbreaks_container);
        breaks.getChildAt(1).performClick(); // its search: "sales"
        Dialog search = ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.bbsearch_et_search)).setText("sales");
        ListView found = search.findViewById(R.id.bbsearch_list);
        TestApp.pick(found, "Sales Madrid");
        assertEquals("Sales Madrid", ((TextView) breaks.getChildAt(1)).getText().toString());
        a.findViewById(R.id.genericbbreaks_btn_continue).performClick();

        // answered: the route is ready to send, with its project on the server
        assertTrue(TestApp.describe(a), TestApp.waitFor(10000, () -> TestApp.scene(tuic) instanceof DriverRouteDetailsScene
                && shown(a.getWindow().getDecorView(), "Ready to send") != null));
        assertEquals(a.getString(R.string.driverroutetracking_home_routeCreatedOk), TestApp.toast());
        assertEquals("PRJ2", TestApp.api(c, "GET", "api/v2/routes/" + id, null).path("routeTracking").path("bookingBreaks").get(0).path("value").asText());
    }
}
