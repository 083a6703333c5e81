/*
 * Pairs an access type and a vehicle type with a rate held as a float, and toString prints all
 * three in field order.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking.shared;

public class ParkingRateBean {

    public String accessType;
    public float parkingRate;
    public String vehicleType;

    @Override
    public String toString() {
        return "ParkingRateBean{" +
                "accessType='" + accessType + '\'' +
                ", parkingRate=" + parkingRate +
                ", vehicleType='" + vehicleType + '\'' +
                '}';
    }
}
