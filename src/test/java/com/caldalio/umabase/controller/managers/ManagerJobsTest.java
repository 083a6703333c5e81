package com.caldalio.umabase.controller.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.callbacks.carbookings.FetchBookingsCallback;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.stubserver.BackendStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs of the managers, with the app behind the signature check (TestApp). */
@RunWith(RobolectricTestRunner.class)
public class ManagerJobsTest {

    @After
    public void tearDown() {
        TestApp.close();
        BackendStub.stop();
    }

    @Test
    public void bookingRefresherBringsInBookingsMadeElsewhere() {
        AppController c = TestApp.start();
        TestApp.login(c);
        // a taxi booked for this user by phone, not through the app
        long id = TestApp.api(c, "POST", "api/v2/transfer/bookings",
                "{\"booking\":{\"origin\":{\"lat\":40.4168,\"lon\":-3.7038,\"address\":\"Main Square 1\"},\"asap\":true}}").path("service").path("id").asLong();
        TestApp.api(c, "PUT", "api/v2/transfer/bookings/" + id, "{\"booking\":{}}");

        // the refresher TestApp.start() started, as _init does, brings it in on its first round (30 s)
        assertTrue(TestApp.waitFor(45000, () -> {
            List<Booking> active = c.getTransferBookingManager().getCachedActiveBookings();
            return active != null && active.size() == 1 && active.get(0).getId() == id;
        }));
    }

    @Test
    public void activeRidesOutliveARefreshWithoutSignal() {
        AppController c = TestApp.start();
        TestApp.login(c);
        long id = TestApp.api(c, "POST", "api/v2/transfer/bookings",
                "{\"booking\":{\"origin\":{\"lat\":40.4168,\"lon\":-3.7038,\"address\":\"Main Square 1\"},\"asap\":true}}").path("service").path("id").asLong();
        TestApp.api(c, "PUT", "api/v2/transfer/bookings/" + id, "{\"booking\":{}}");
        assertEquals(1, activeRides(c).size());

        BackendStub.get().unreachable = true; // the phone is out of signal
        List<Booking> kept = activeRides(c);
        assertEquals(1, kept.size());
        assertEquals(id, kept.get(0).getId());
    }

    /** The active rides as a forced refresh leaves them. */
    private static List<Booking> activeRides(AppController c) {
        final List<List<Booking>> got = Collections.synchronizedList(new ArrayList<>());
        c.getTransferBookingManager().getActiveBookings(new FetchBookingsCallback() {
            public void onListBookings(ArrayList<Booking> result, boolean hasNext) { got.add(result); }
        }, true, false);
        assertTrue(TestApp.waitFor(15000, () -> !got.isEmpty()));
        return got.get(0);
    }
}
