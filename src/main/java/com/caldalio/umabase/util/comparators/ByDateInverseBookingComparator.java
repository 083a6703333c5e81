package com.caldalio.umabase.util.comparators;

import com.caldalio.umabase.model.booking.Booking;

import java.util.Comparator;

/**
 * Orders bookings by pickup time, newest first (historic lists); ties by creation time, newest
 * first.
 */
public class ByDateInverseBookingComparator implements Comparator<Booking>
{
    @Override
    public int compare (Booking b1, Booking b2)
    {
        int res = Long.compare (b2.getCalculatedPickupTS (), b1.getCalculatedPickupTS ());
        return res != 0 ? res : Long.compare (b2.getCreationTS (), b1.getCreationTS ());
    }
}
