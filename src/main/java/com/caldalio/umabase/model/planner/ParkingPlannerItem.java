/*
 * Planner item tagged TYPE_PARKING_BOOKING that carries one Parking, set once in the constructor.
 */
package com.caldalio.umabase.model.planner;

import com.caldalio.umabase.model.parking.Parking;

public class ParkingPlannerItem extends AbstractPlannerItem {

    private final Parking parking;

    public ParkingPlannerItem(Parking parking) {
        super(TYPE_PARKING_BOOKING);
        this.parking = parking;
    }

    public Parking getParking() {
        return parking;
    }
}
