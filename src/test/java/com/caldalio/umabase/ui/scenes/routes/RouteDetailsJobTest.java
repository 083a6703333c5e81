package com.caldalio.umabase.ui.scenes.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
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
        TestApp a = RecordRouteJobTest.start();
        BackendStub.get().store().setTrackingPlatform(a.controller.getCurrentUser().getEmail(), "googleDirections");
        a.click("My routes");
        RecordRouteJobTest.drive(a, 3);
        RecordRouteJobTest.drive(a, 5);
        a.tuic.backToPrevState();
        a.click("My routes");
        a.click("Send routes");
        a.until("the routes to send", () -> a.scene() instanceof SendDriverRoutesScene && a.shows("433 m"));
        assertFalse(a.root().findViewById(R.id.sendroutes_btn_send).isEnabled()); // nothing chosen yet
        a.touchRow("433 m");
        a.click("Send");
        a.confirm();
        a.until("the routes home", () -> a.scene() instanceof DriverRouteTrackingHomeScene && a.shows("722 m"));
        a.root().findViewById(R.id.routetrackinghome_btn_listpanelcontrol).performClick(); // the whole list
        a.until("the route sent", () -> a.shows("Sent"));
        assertEquals("Route sent", TestApp.toast());

        // a sent route can be repeated; in reverse it starts where the first one ended
        a.touchRow("433 m");
        a.until("the sent route's details", () -> a.scene() instanceof DriverRouteDetailsScene && a.shows("0.43 km"));
        a.click("Repeat in reverse");
        a.waitScene(EditRouteScene.class);
        DriverRoute copy = (DriverRoute) TestApp.get(a.scene(), "route");
        assertEquals(40.4199, copy.getOriginLat(), 1e-6);
        assertEquals(40.4169, copy.getDestinationLat(), 1e-6);
        // without a Maps key there is no distance estimate, so the copy cannot be saved
        assertFalse(a.root().findViewById(R.id.editroute_btn_done).isEnabled());
        // until the user types the distance
        a.type(R.id.editroute_et_distance, "0.43");
        assertTrue(a.root().findViewById(R.id.editroute_btn_done).isEnabled());
        a.tuic.backToPrevState();

        // a route not sent yet can be deleted
        a.waitScene(DriverRouteDetailsScene.class);
        a.tuic.backToPrevState();
        a.until("the routes home", () -> a.scene() instanceof DriverRouteTrackingHomeScene && a.shows("722 m"));
        a.root().findViewById(R.id.routetrackinghome_btn_listpanelcontrol).performClick();
        a.touchRow("722 m");
        a.until("the unsent route's details", () -> a.scene() instanceof DriverRouteDetailsScene && a.shows("Ready to send"));
        a.click("Delete route");
        a.confirm();
        a.until("the routes home", () -> a.scene() instanceof DriverRouteTrackingHomeScene && a.shows("433 m"));
        a.root().findViewById(R.id.routetrackinghome_btn_listpanelcontrol).performClick();
        a.until("the route sent", () -> a.shows("Sent"));
        assertEquals("Route deleted", TestApp.toast());
        assertTrue(!a.shows("722 m"));
    }
}
