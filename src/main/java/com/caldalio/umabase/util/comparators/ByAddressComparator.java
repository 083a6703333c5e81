package com.caldalio.umabase.util.comparators;

import com.caldalio.umabase.model.booking.BookingAddress;

import java.util.Comparator;

/**
 * Orders addresses alphabetically by their description (BookingAddress.compareTo).
 */
public class ByAddressComparator implements Comparator<BookingAddress>
{
    @Override
    public int compare (BookingAddress a1, BookingAddress a2)
    {
        return a1.compareTo (a2);
    }
}
