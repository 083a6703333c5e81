/*
 * Planner item tagged TYPE_MOBILITY_VEHICLE that wraps one PlannerMobilityVehicle, fixed at
 * construction.
 */
package com.caldalio.umabase.model.planner;

public class MobilityVehiclePlannerItem extends AbstractPlannerItem {

    private final PlannerMobilityVehicle vehicle;

    public MobilityVehiclePlannerItem(PlannerMobilityVehicle vehicle) {
        super(TYPE_MOBILITY_VEHICLE);
        this.vehicle = vehicle;
    }

    public PlannerMobilityVehicle getVehicle() {
        return vehicle;
    }
}
