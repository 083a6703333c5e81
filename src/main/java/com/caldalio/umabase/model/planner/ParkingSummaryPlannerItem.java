/*
 * Planner item tagged TYPE_PARKING_SUMMARY that wraps one ParkingPlannerSummary, set once in the
 * constructor.
 */
package com.caldalio.umabase.model.planner;

public class ParkingSummaryPlannerItem extends AbstractPlannerItem {

    private final ParkingPlannerSummary summary;

    public ParkingSummaryPlannerItem(ParkingPlannerSummary summary) {
        super(TYPE_PARKING_SUMMARY);
        this.summary = summary;
    }

    public ParkingPlannerSummary getSummary() {
        return summary;
    }
}
