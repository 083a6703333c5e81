/*
 * Wraps an array of MobilityVehicle: the getter and setter pass the same array reference through,
 * and toString prints each vehicle, or "null" when no array is set.
 */
package com.caldalio.umabase.model.mobility;

import java.util.Arrays;

public class MobilityVehicleList {
    private MobilityVehicle [] vehicles;

    public MobilityVehicle[] getVehicles() {
        return vehicles;
    }

    public void setVehicles(MobilityVehicle[] vehicles) {
        this.vehicles = vehicles;
    }

    @Override
    public String toString() {
        return "MobilityVehicleList{" +
                "vehicles=" + Arrays.toString(vehicles) +
                '}';
    }
}
