package com.caldalio.umabase.util.comparators;

import com.caldalio.umabase.model.booking.Booking;

import java.util.Comparator;

/**
 * Orders bookings by pickup time, soonest first (a booking without a pickup time counts at its
 * creation time plus the pickup margin, see Booking.getCalculatedPickupTS).
 */
public class BookingPickupDateComparator implements Comparator<Booking>
{
    @Override
    public int compare (Booking b1, Booking b2)
    {
        return Long.compare (b1.getCalculatedPickupTS (), b2.getCalculatedPickupTS ());
    }
}
