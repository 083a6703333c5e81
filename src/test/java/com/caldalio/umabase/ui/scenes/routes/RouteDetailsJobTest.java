package com.caldalio.umabase.ui.scenes.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.stubserver.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Send routes; a sent route's details offer a repeat in reverse; a route not sent is deleted from its details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class RouteDetailsJobTest {

    @Test
    public void sendsARouteRepeatsItInReverseAndDeletesAnother() throws Exception {
        RoutesApp a = new RoutesApp(40.4168, -3.7038);
        BackendStub.get().store().setTrackingPlatform(a.app.getCurrentUser().getEmail(), "googleDirections");
        a.tap("My routes");
        RecordRouteJobTest.drive(a, 3);
        RecordRouteJobTest.drive(a, 5);
        a.ui.backToPrevState();
        a.tap("My routes");
        a.tap("Send routes");
        a.until(() -> a.scene() instanceof SendDriverRoutesScene && !RoutesApp.withText(a.root(), "433 m").isEmpty());
        assertFalse(a.root().findViewById(R.id.sendroutes_btn_send).isEnabled()); // nothing chosen yet
        a.tapRow("433 m");
        a.tap("Send");
        a.accept();
        a.until(() -> a.scene() instanceof DriverRouteTrackingHomeScene && !RoutesApp.withText(a.root(), "722 m").isEmpty());
        a.root().findViewById(R.id.routetrackinghome_btn_listpanelcontrol).performClick(); // the whole list
        a.until(() -> !RoutesApp.withText(a.root(), "Sent").isEmpty());
        assertEquals("Route sent", RoutesApp.toast());

        // a sent route can be repeated; in reverse it starts where the first one ended
        a.tapRow("433 m");
        a.until(() -> a.scene() instanceof DriverRouteDetailsScene && !RoutesApp.withText(a.root(), "0.43 km").isEmpty());
        a.tap("Repeat in reverse");
        a.until(() -> a.scene() instanceof EditRouteScene);
        DriverRoute copy = (DriverRoute) RoutesApp.get(a.scene(), "route");
        assertEquals(40.4199, copy.getOriginLat(), 1e-6);
        assertEquals(40.4169, copy.getDestinationLat(), 1e-6);
        // without a Maps key there is no distance estimate, so the copy cannot be saved
        assertFalse(a.root().findViewById(R.id.editroute_btn_done).isEnabled());
        a.ui.backToPrevState();

        // a route not sent yet can be deleted
        a.until(() -> a.scene() instanceof DriverRouteDetailsScene);
        a.ui.backToPrevState();
        a.until(() -> a.scene() instanceof DriverRouteTrackingHomeScene && !RoutesApp.withText(a.root(), "722 m").isEmpty());
        a.root().findViewById(R.id.routetrackinghome_btn_listpanelcontrol).performClick();
        a.tapRow("722 m");
        a.until(() -> a.scene() instanceof DriverRouteDetailsScene && !RoutesApp.withText(a.root(), "Ready to send").isEmpty());
        a.tap("Delete route");
        a.accept();
        a.until(() -> a.scene() instanceof DriverRouteTrackingHomeScene && !RoutesApp.withText(a.root(), "433 m").isEmpty());
        a.root().findViewById(R.id.routetrackinghome_btn_listpanelcontrol).performClick();
        a.until(() -> !RoutesApp.withText(a.root(), "Sent").isEmpty());
        assertEquals("Route deleted", RoutesApp.toast());
        assertTrue(RoutesApp.withText(a.root(), "722 m").isEmpty());
    }
}
