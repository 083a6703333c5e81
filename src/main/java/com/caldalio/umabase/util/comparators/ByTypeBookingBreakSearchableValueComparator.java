package com.caldalio.umabase.util.comparators;

import com.caldalio.umabase.model.util.BookingBreakSearchableValue;

import java.util.Comparator;

/**
 * Groups searchable values by type (server results first, then recently used); the sort is
 * stable, so each group keeps its order.
 */
public class ByTypeBookingBreakSearchableValueComparator implements Comparator<BookingBreakSearchableValue>
{
    @Override
    public int compare (BookingBreakSearchableValue v1, BookingBreakSearchableValue v2)
    {
        return Integer.compare (v1.getType (), v2.getType ());
    }
}
