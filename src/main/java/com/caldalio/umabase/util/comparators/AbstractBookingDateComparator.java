package com.caldalio.umabase.util.comparators;

import com.caldalio.umabase.model.booking.AbstractBooking;

import java.util.Comparator;

/**
 * Orders bookings of any kind by their primary order time, then by their secondary one, earliest
 * first.
 */
public class AbstractBookingDateComparator implements Comparator<AbstractBooking>
{
    @Override
    public int compare (AbstractBooking b1, AbstractBooking b2)
    {
        int res = Long.compare (b1.getPrimaryOrderTS (), b2.getPrimaryOrderTS ());
        return res != 0 ? res : Long.compare (b1.getSecondaryOrderTS (), b2.getSecondaryOrderTS ());
    }
}
