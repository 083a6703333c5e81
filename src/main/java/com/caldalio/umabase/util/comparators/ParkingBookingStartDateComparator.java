package com.caldalio.umabase.util.comparators;

import com.caldalio.umabase.model.parking.ParkingBooking;

import java.util.Comparator;

/**
 * Orders parking bookings by start time, soonest first.
 */
public class ParkingBookingStartDateComparator implements Comparator<ParkingBooking>
{
    @Override
    public int compare (ParkingBooking b1, ParkingBooking b2)
    {
        return Long.compare (b1.getDateInitTS (), b2.getDateInitTS ());
    }
}
