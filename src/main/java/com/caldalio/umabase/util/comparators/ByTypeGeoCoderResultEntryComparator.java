package com.caldalio.umabase.util.comparators;

import com.caldalio.umabase.geo.geocoding.GeoCoderResultEntry;

import java.util.Comparator;

/**
 * Groups geocoder entries by type, in the order of the GeoCoderResultEntry.TYPE_* values; the sort
 * is stable, so each group keeps its order.
 */
public class ByTypeGeoCoderResultEntryComparator implements Comparator<GeoCoderResultEntry>
{
    @Override
    public int compare (GeoCoderResultEntry e1, GeoCoderResultEntry e2)
    {
        return Integer.compare (e1.getType (), e2.getType ());
    }
}
