/*
 * Wraps the array of parking zones; toString prints each zone through its own toString, or prints
 * null when no array has been set.
 */
package com.caldalio.umabase.model.mobility;

import java.util.Arrays;

public class MobilityParkingGeoAreasResponse {
    private MobilityParkingZone[] zones;

    public MobilityParkingZone[] getZones() {
        return zones;
    }

    public void setZones(MobilityParkingZone[] zones) {
        this.zones = zones;
    }

    @Override
    public String toString() {
        return "MobilityParkingGeoAreasResponse{" +
                "zones=" + Arrays.toString(zones) +
                '}';
    }
}
