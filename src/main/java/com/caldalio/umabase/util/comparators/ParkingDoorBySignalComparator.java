package com.caldalio.umabase.util.comparators;

import com.caldalio.umabase.model.parking.ParkingDoor;

import java.util.Comparator;

/**
 * Orders detected doors by signal, strongest (highest RSSI) first.
 */
public class ParkingDoorBySignalComparator implements Comparator<ParkingDoor>
{
    @Override
    public int compare (ParkingDoor d1, ParkingDoor d2)
    {
        return Integer.compare (d2.getRssi (), d1.getRssi ());
    }
}
