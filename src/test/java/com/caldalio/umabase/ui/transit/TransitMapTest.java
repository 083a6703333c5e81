package com.caldalio.umabase.ui.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.transit.TransitHomeMapScene;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Transit map: stops on the map, a stop's lines and next buses, a line's route and timetable, live buses. */
@RunWith(RobolectricTestRunner.class)
public class TransitMapTest {

    @After
    public void tearDown() {
        Rider.done();
    }

    @Test
    public void stopsLinesTimesRouteAndLiveBuses() {
        Rider r = new Rider();
        r.tap("Public transport");
        r.waitState(TakseeUIController.STATE_TRANSIT_HOMEMAP);
        // The stop nearest to the rider opens by itself, with the lines that call there
        r.waitShown("Main Square");
        r.waitShown("Central Station - University");
        assertTrue(r.shows("Main Square - North Hospital"));
        TransitHomeMapScene scene = (TransitHomeMapScene) TestApp.scene(r.tuic);
        GoogleMap map = Rider.field(scene, "map");
        List<Marker> stops = Rider.field(scene, "busStopMarkers");
        assertFalse("stop markers", stops.isEmpty());

        // Live tracking: the buses of the stop's lines come onto the map
        List<Marker> buses = Rider.field(scene, "busMarkers");
        assertTrue(TestApp.waitFor(10000, () -> !buses.isEmpty()));

        // No tickets yet: the tickets button says so
        r.activity.findViewById(R.id.transitmap_btn_tickets).performClick();
        assertEquals(r.activity.getString(R.string.transitmap_notickets), Rider.toast().trim());

        // The rider pans the map and taps another stop
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(40.4125, -3.6935), 14.5f, 0, 0)));
        assertTrue(TestApp.waitFor(10000, () -> stops.size() == 2)); // Central Station and Museum Avenue
        MapView mapView = r.activity.findViewById(R.id.transitmap_map);
        Point p = map.getProjection().toScreenLocation(new LatLng(40.4125, -3.6935));
        Rider.touch(mapView, p.x, p.y);
        r.waitShown("Museum Avenue");
        assertFalse(r.shows("Main Square"));

        // A line's route: its stops in order, drawn on the map
        r.tap("Central Station - University");
        r.tap("Route");
        r.waitShown("University");
        for (String stop : new String[]{"Central Station", "Museum Avenue", "Main Square", "Royal Gardens"}) assertTrue(stop, r.shows(stop));
        assertTrue(Rider.field(scene, "busLinePolyline") != null);

        // Back to the stop, then the line's timetable and one trip of it
        r.tap("Back");
        r.waitShown("Main Square - North Hospital");
        r.tap("Central Station - University");
        r.tap("Timetable");
        r.waitShown("06:02"); // the first bus leaves Central Station at 06:00, every 10 minutes
        r.tap("06:02");
        r.waitShown("Royal Gardens"); // the trip's route
        assertFalse(r.shows("06:02"));
    }

    @Test
    public void myLocationTappedWhileTheMapLoads() {
        Rider r = new Rider();
        View program = Rider.find(r.root(), "Public transport");
        while (!program.isClickable()) program = (View) program.getParent();
        program.performClick();
        assertEquals(TakseeUIController.STATE_TRANSIT_HOMEMAP, r.tuic.getCurrentStateId());
        // the rider taps the my-location button at once, before the map has been delivered
        r.activity.findViewById(R.id.transitmap_btn_mylocation).performClick();
        r.waitShown("Central Station - University"); // then the map opens on the nearest stop
    }
}
