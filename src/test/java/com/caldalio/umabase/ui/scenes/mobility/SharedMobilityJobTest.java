package com.caldalio.umabase.ui.scenes.mobility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.mobility.MobilityVehicle;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.scenes.common.StdHomeScene3;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Shared mobility from the home's travel-program button, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SharedMobilityJobTest {

    private AppStart s;
    private MobilityMapScene map;

    @Test
    public void findReserveDriveAndFinish() throws Exception {
        s = new AppStart(40.4160, -3.7030); // about 215 m from the car V1
        s.until(() -> s.scene() instanceof StdHomeScene3);
        s.click("Shared vehicles");
        s.until(() -> s.scene() instanceof MobilityMapScene);
        map = (MobilityMapScene) s.scene();
        // the first search covers the few streets around the user; the map asks again at most every 3 s
        s.until(() -> (Long) AppStart.get(map, "lastVehicleRequest") > 0 && !map.findViewById(R.id.mobilitymap_progress).isShown());
        Thread.sleep(3100);
        // the user zooms out: the car V1 215 m away, the moto V3 and the car V2 appear
        gmap().moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(gmap().getCameraPosition().target, 14.5F, 0, 0)));
        s.until(() -> vehicles().containsAll(List.of("V1", "V2", "V3")));
        assertFalse(vehicles().contains("V4")); // 3 km away, off screen

        // the car's detail, with its parking zone drawn
        tapVehicle("V1");
        s.until(() -> s.texts().contains("1234 KLM") && s.texts().contains("82%") && s.texts().contains("216 m"));
        s.until(() -> polygons() > 0);
        reserve();
        assertTrue(s.texts().contains("left to start your trip"));
        // starting 215 m away is refused by the provider
        action("Start");
        s.until(() -> "Get closer to the vehicle to start".equals(AppStart.toast()));
        assertTrue(s.app.getMobilityManager().getActiveMobilityBooking().isInitial());
        // honk to find it, then cancel the reservation
        action("Honk");
        s.until(() -> "findVehicle".equals(lastCommand()) && settled());
        action("Cancel");
        s.until(() -> !s.texts().contains("Start") && settled());
        assertFalse(s.app.getMobilityManager().isThereAnyActiveMobilityBooking());

        // back home, walk to the car, and book it again
        s.click("Back");
        s.until(() -> s.scene() instanceof StdHomeScene3);
        s.moveTo(40.4171, -3.7012);
        s.scene().findViewById(R.id.bookingmap3_btn_mylocation).performClick(); // the home map follows
        s.idle();
        s.click("Shared vehicles");
        s.until(() -> s.scene() instanceof MobilityMapScene && s.scene() != map);
        map = (MobilityMapScene) s.scene();
        s.until(() -> vehicles().contains("V1"));
        tapVehicle("V1");
        s.until(() -> s.texts().contains("1234 KLM") && s.texts().contains("20 m"));
        reserve();
        action("Start");
        s.until(() -> s.texts().contains("Pause") && settled());
        assertTrue(s.app.getMobilityManager().getActiveMobilityBooking().isStarted());
        action("Open box");
        s.until(() -> "openTrunk".equals(lastCommand()) && settled());
        action("Pause");
        s.until(() -> s.texts().contains("Resume") && settled());
        assertTrue(s.app.getMobilityManager().getActiveMobilityBooking().isPaused());
        action("Resume");
        s.until(() -> s.texts().contains("Pause") && settled());
        action("Finish");
        s.until(() -> s.texts().contains("Trip price") && settled());
        assertTrue(s.texts().contains("1 min"));
        assertFalse(s.app.getMobilityManager().isThereAnyActiveMobilityBooking());
    }

    /** No request in flight: the progress bar and the progress overlay are gone. */
    private boolean settled() {
        return !map.findViewById(R.id.mobilitymap_progress).isShown() && !map.findViewById(R.id.mobilitymap_frame_progresspopupoverlay).isShown();
    }

    /** Taps a booking action in the panel's toolbar, through its overflow menu when it is there. */
    private void action(String text) {
        if (AppStart.withText(s.root(), text).isEmpty()) map.findViewById(R.id.mobilitymap_panel_action_overflow).performClick();
        s.click(text);
    }

    private void reserve() throws Exception {
        View slider = map.findViewById(R.id.mobilitymap_panel_slider);
        s.until(slider::isShown);
        // the finger drags the slider's thumb to the end
        android.widget.SeekBar bar = map.findViewById(R.id.mobilitymap_slider);
        android.graphics.Rect r = bar.getThumb().getBounds();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, bar.getWidth() / 2F, r.centerY(), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, bar.getWidth(), r.centerY(), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, bar.getWidth(), r.centerY(), 0));
        s.until(() -> s.texts().contains("Start") && s.texts().contains("Cancel") && settled());
        assertTrue(s.app.getMobilityManager().getActiveMobilityBooking().isInitial());
    }

    /** The last command the provider sent to the booked vehicle (the stand-in keeps them). */
    @SuppressWarnings("unchecked")
    private String lastCommand() {
        long id = s.app.getMobilityManager().getActiveMobilityBooking().getId();
        Object b = ((java.util.Map<Long, Object>) AppStart.get(BackendStub.get().store(), "mobilityBookings")).get(id);
        com.fasterxml.jackson.databind.JsonNode c = ((com.fasterxml.jackson.databind.JsonNode) b).path("commands");
        return c.size() == 0 ? null : c.get(c.size() - 1).path("command").asText();
    }

    private GoogleMap gmap() {
        return (GoogleMap) AppStart.get(map, "map");
    }

    @SuppressWarnings("unchecked")
    private List<Marker> markers() {
        GoogleMap m = gmap();
        return m == null ? List.of() : new ArrayList<>((List<Marker>) AppStart.get(m, "markers"));
    }

    private int polygons() {
        return ((List<?>) AppStart.get(gmap(), "polygons")).size();
    }

    private List<String> vehicles() {
        List<String> l = new ArrayList<>();
        for (Marker m : markers()) if (m.getTag() instanceof MobilityVehicle) l.add(((MobilityVehicle) m.getTag()).getIdInternal());
        return l;
    }

    /** A finger tap on the vehicle's marker. */
    private void tapVehicle(String id) {
        for (Marker m : markers())
            if (m.getTag() instanceof MobilityVehicle && id.equals(((MobilityVehicle) m.getTag()).getIdInternal())) {
                Point p = gmap().getProjection().toScreenLocation(m.getPosition());
                View mv = map.findViewById(R.id.mobilitymap_map);
                long t = SystemClock.uptimeMillis();
                mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
                mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
                s.idle();
                return;
            }
        throw new AssertionError("no marker " + id);
    }
}
