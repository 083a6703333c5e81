package com.caldalio.umabase.util.comparators;

import static org.junit.Assert.assertSame;

import com.caldalio.umabase.model.booking.Booking;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BookingPickupDateComparatorTest {
    /**
     * Active bookings are kept (and searched for duplicates) soonest pickup first; a booking
     * without a pickup time counts at its creation time plus the 8-minute margin.
     */
    @Test
    public void activeBookingsSortSoonestPickupFirstAndAsapAtCreationPlusMargin() {
        Booking at10h05 = new Booking();
        at10h05.setPickupTS(36_300_000L);
        Booking asapCreated10h = new Booking();
        asapCreated10h.setCreationTS(36_000_000L); // counts at 10:08
        Booking at10h = new Booking();
        at10h.setPickupTS(36_000_000L);

        List<Booking> list = new ArrayList<>(Arrays.asList(asapCreated10h, at10h05, at10h));
        Collections.sort(list, new BookingPickupDateComparator());

        assertSame(at10h, list.get(0));
        assertSame(at10h05, list.get(1));
        assertSame(asapCreated10h, list.get(2));
    }
}
