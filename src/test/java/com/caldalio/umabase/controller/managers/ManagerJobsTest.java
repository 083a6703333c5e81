package com.caldalio.umabase.controller.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.callbacks.carbookings.FetchBookingsCallback;
import com.caldalio.umabase.controller.callbacks.parking.FetchParkingBookingsCallback;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.stubserver.BackendStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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
        long id = taxiBookedElsewhere(c);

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
        long id = taxiBookedElsewhere(c);
        assertEquals(1, activeRides(c).size());

        BackendStub.get().unreachable = true; // the phone is out of signal
        List<Booking> kept = activeRides(c);
        assertEquals(1, kept.size());
        assertEquals(id, kept.get(0).getId());
    }

    @Test
    public void activeParkingBookingsOutliveARefreshWithoutSignalAndLeaveWhenCancelled() {
        AppController c = TestApp.start();
        TestApp.login(c);
        long now = System.currentTimeMillis();
        SimpleDateFormat at = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
        long id = TestApp.api(c, "POST", "api/v1/parking/bookings", "{\"idParking\":\"P1\",\"dateInitValue\":\"" + at.format(new Date(now + 86400000))
                + "\",\"dateEndValue\":\"" + at.format(new Date(now + 97200000)) + "\"}").path("booking").path("id").asLong();
        assertEquals(1, activeParkings(c).size());

        BackendStub.get().unreachable = true; // the phone is out of signal
        List<ParkingBooking> kept = activeParkings(c);
        assertEquals(1, kept.size());
        assertEquals(id, kept.get(0).getId());

        BackendStub.get().unreachable = false; // cancelled elsewhere: the next refresh drops it
        TestApp.api(c, "DELETE", "api/v1/parking/bookings/" + id, null);
        assertEquals(0, activeParkings(c).size());
    }

    /** Books and confirms a taxi for the logged-in user straight on the backend; returns its id. */
    private static long taxiBookedElsewhere(AppController c) {
        long id = TestApp.api(c, "POST", "api/v2/transfer/bookings",
                "{\"booking\":{\"origin\":{\"lat\":40.4168,\"lon\":-3.7038,\"address\":\"Main Square 1\"},\"asap\":true}}").path("service").path("id").asLong();
        TestApp.api(c, "PUT", "api/v2/transfer/bookings/" + id, "{\"booking\":{}}");
        return id;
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

    /** The active parking bookings as a forced refresh leaves them. */
    private static List<ParkingBooking> activeParkings(AppController c) {
        final List<List<ParkingBooking>> got = Collections.synchronizedList(new ArrayList<>());
        c.getParkingBookingManager().getActiveParkingBookings(new FetchParkingBookingsCallback() {
            public void onListParkingBookings(ArrayList<ParkingBooking> list, boolean serverSideError) { got.add(list); }
        }, true);
        assertTrue(TestApp.waitFor(15000, () -> !got.isEmpty()));
        return got.get(0);
    }
}
