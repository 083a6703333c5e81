package com.caldalio.umabase.ui.scenes.mobility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.model.mobility.MobilityVehicle;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.scenes.common.StdHomeScene3;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Shared mobility from the home's travel-program button, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SharedMobilityJobTest {

    private TestApp s;
    private MobilityMapScene map;

    @Test
    public void findReserveDriveAndFinish() throws Exception {
        s = TestApp.newUser("rider@example.com", c -> TestApp.at(c, 40.4160, -3.7030)); // about 215 m from the car V1
        s.waitScene(StdHomeScene3.class);
        s.click("Shared vehicles");
        map = s.waitScene(MobilityMapScene.class);
        // the first search covers the few streets around the user; the map asks again at most every 3 s
        s.until("the first search", () -> lastSearch() > 0 && !map.findViewById(R.id.mobilitymap_progress).isShown());
        s.until("3 s since", () -> System.currentTimeMillis() > lastSearch() + 3000);
        // the user zooms out: the car V1 215 m away, the moto V3 and the car V2 appear
        gmap().moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(gmap().getCameraPosition().target, 14.5F, 0, 0)));
        s.until("V1, V2, V3 on the map", () -> vehicles().containsAll(List.of("V1", "V2", "V3")));
        assertFalse(vehicles().contains("V4")); // 3 km away, off screen

        // the car's detail, with its parking zone drawn
        tapVehicle("V1");
        s.until("the car's detail and zone", () -> s.shows("1234 KLM") && s.shows("82%") && s.shows("216 m") && polygons() > 0);
        reserve();
        // starting 215 m away is refused by the provider
        action("Start");
        s.until("the refusal", () -> "Get closer to the vehicle to start".equals(TestApp.toast()));
        assertTrue(s.controller.getMobilityManager().getActiveMobilityBooking().isInitial());
        // honk to find it, then cancel the reservation
        action("Honk");
        s.until("the honk", () -> "findVehicle".equals(lastCommand()) && settled());
        action("Cancel");
        s.until("the reservation cancelled", () -> !s.shows("Start") && settled() && !s.controller.getMobilityManager().isThereAnyActiveMobilityBooking());

        // back home, walk to the car, and book it again
        s.click("Back");
        s.waitScene(StdHomeScene3.class);
        TestApp.at(s.controller, 40.4171, -3.7012);
        s.scene().findViewById(R.id.bookingmap3_btn_mylocation).performClick(); // the home map follows
        TestApp.idle();
        s.click("Shared vehicles");
        s.until("a new map", () -> s.scene() instanceof MobilityMapScene && s.scene() != map);
        map = (MobilityMapScene) s.scene();
        s.until("V1 on the map", () -> vehicles().contains("V1"));
        tapVehicle("V1");
        s.until("the car 20 m away", () -> s.shows("1234 KLM") && s.shows("20 m"));
        reserve();
        action("Start");
        s.until("the trip started", () -> s.shows("Pause") && settled() && s.controller.getMobilityManager().getActiveMobilityBooking().isStarted());
        action("Open box");
        s.until("the box opened", () -> "openTrunk".equals(lastCommand()) && settled());
        action("Pause");
        s.until("the trip paused", () -> s.shows("Resume") && settled() && s.controller.getMobilityManager().getActiveMobilityBooking().isPaused());
        action("Resume");
        s.until("the trip resumed", () -> s.shows("Pause") && settled());
        action("Finish");
        s.until("the question", () -> s.shows("Do you want to finish your trip?")); // finishing asks first
        // back closes the question; the trip can still be finished after it
        s.back();
        assertFalse(s.shows("Do you want to finish your trip?"));
        action("Finish");
        s.until("the question again", () -> s.shows("Do you want to finish your trip?"));
        map.findViewById(R.id.mobilitymap_progresspopup_btn_continue).performClick();
        s.until("the trip's price", () -> s.shows("Trip price") && s.shows("1 min") && settled() && !s.controller.getMobilityManager().isThereAnyActiveMobilityBooking());
    }

    @Test
    public void companyProfileAsksBreaksBeforeBooking() throws Exception {
        s = TestApp.newUser("worker@example.com", c -> {
            TestApp.at(c, 40.4171, -3.7012); // 20 m from the car V1
            TestApp.api(c, "POST", "api/v1/user/authorizations", "{\"codeAuthorization\":\"ACME2024\"}");
        });
        s.waitScene(StdHomeScene3.class);
        s.click("Personal");
        s.click("Acme Corp");
        s.click("Business vehicles");
        map = s.waitScene(MobilityMapScene.class);
        s.until("V1 on the map", () -> vehicles().contains("V1"));
        tapVehicle("V1");
        s.until("the car's detail", () -> s.shows("1234 KLM") && s.shows("20 m"));
        slide();
        // the company asks its project first: left empty, it is refused
        MobilityBBreaksScene bs = s.waitScene(MobilityBBreaksScene.class);
        s.until("its breaks", () -> bs.findViewById(R.id.mobilitybbreaks_btn_continue).isEnabled());
        bs.findViewById(R.id.mobilitybbreaks_btn_continue).performClick();
        assertEquals(s.activity.getString(R.string.bbreaks_error_mandatoryBB, "Project"), TestApp.toast());
        ViewGroup breaks = bs.findViewById(R.id.mobilitybbreaks_container);
        for (int i = 0; i < breaks.getChildCount(); i++) if (breaks.getChildAt(i) instanceof EditText) breaks.getChildAt(i).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.bbsearch_et_search)).setText("research");
        TestApp.pick((ListView) search.findViewById(R.id.bbsearch_list), "Research Lab");
        bs.findViewById(R.id.mobilitybbreaks_btn_continue).performClick();
        // back on the map, the car is reserved on the company's account with the project
        s.until("a new map", () -> s.scene() instanceof MobilityMapScene && s.scene() != map);
        map = (MobilityMapScene) s.scene();
        reserved();
        JsonNode b = booking();
        assertEquals(s.controller.getCurrentUser().getPaymentProfiles()[1].getId(), b.path("idUserPaymentProfile").asLong());
        assertEquals("PRJ3", b.path("bookingBreaks").get(0).path("value").asText()); // Research Lab's key
        action("Cancel");
        s.until("the reservation cancelled", () -> settled() && !s.controller.getMobilityManager().isThereAnyActiveMobilityBooking());
    }

    /** No request in flight: the progress bar and the progress overlay are gone. */
    private boolean settled() {
        return !map.findViewById(R.id.mobilitymap_progress).isShown() && !map.findViewById(R.id.mobilitymap_frame_progresspopupoverlay).isShown();
    }

    /** Taps a booking action in the panel's toolbar, through its overflow menu when it is there. */
    private void action(String text) {
        if (!s.shows(text)) map.findViewById(R.id.mobilitymap_panel_action_overflow).performClick();
        s.click(text);
    }

    private void reserve() {
        slide();
        reserved();
    }

    private void reserved() {
        s.until("the reservation", () -> s.shows("Start") && s.shows("Cancel") && s.shows("left to start your trip") && settled()
                && s.controller.getMobilityManager().getActiveMobilityBooking().isInitial());
    }

    private void slide() {
        View slider = map.findViewById(R.id.mobilitymap_panel_slider);
        s.until("the slider", slider::isShown);
        // the finger drags the slider's thumb to the end
        android.widget.SeekBar bar = map.findViewById(R.id.mobilitymap_slider);
        android.graphics.Rect r = bar.getThumb().getBounds();
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, bar.getWidth() / 2F, r.centerY(), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, bar.getWidth(), r.centerY(), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, bar.getWidth(), r.centerY(), 0));
    }

    /** The active booking as the backend stand-in keeps it. */
    @SuppressWarnings("unchecked")
    private JsonNode booking() {
        long id = s.controller.getMobilityManager().getActiveMobilityBooking().getId();
        return ((java.util.Map<Long, JsonNode>) TestApp.get(BackendStub.get().store(), "mobilityBookings")).get(id);
    }

    /** The last command the provider sent to the booked vehicle (the stand-in keeps them). */
    private String lastCommand() {
        JsonNode c = booking().path("commands");
        return c.size() == 0 ? null : c.get(c.size() - 1).path("command").asText();
    }

    private long lastSearch() {
        return (Long) TestApp.get(map, "lastVehicleRequest");
    }

    private GoogleMap gmap() {
        return (GoogleMap) TestApp.get(map, "map");
    }

    @SuppressWarnings("unchecked")
    private List<Marker> markers() {
        GoogleMap m = gmap();
        return m == null ? List.of() : new ArrayList<>((List<Marker>) TestApp.get(m, "markers"));
    }

    private int polygons() {
        return ((List<?>) TestApp.get(gmap(), "polygons")).size();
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
                TestApp.touch(map.findViewById(R.id.mobilitymap_map), p.x, p.y);
                return;
            }
        throw new AssertionError("no marker " + id);
    }
}
