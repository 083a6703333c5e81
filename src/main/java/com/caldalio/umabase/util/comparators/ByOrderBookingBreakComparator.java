package com.caldalio.umabase.util.comparators;

import com.caldalio.umabase.model.user.BookingBreak;

import java.util.Comparator;

/**
 * Orders booking breaks by their order field, lowest first.
 */
public class ByOrderBookingBreakComparator implements Comparator<BookingBreak>
{
    @Override
    public int compare (BookingBreak b1, BookingBreak b2)
    {
        return Integer.compare (b1.getOrder (), b2.getOrder ());
    }
}
