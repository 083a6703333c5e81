/*
 * Base for the rows of the planner list. Each subclass passes a TYPE_ constant from 0 to 9 to the
 * constructor, so callers can branch on getType() and then cast. Each item also records which
 * planner request produced it.
 */
package com.caldalio.umabase.model.planner;

public abstract class AbstractPlannerItem {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_TRANSFER_PRODTYPE = 1;
    public static final int TYPE_PARKING_BOOKING = 2;
    public static final int TYPE_NOTIFICATION = 3;
    public static final int TYPE_PARKING_SUMMARY = 4;
    public static final int TYPE_TRANSIT_PLAN = 5;
    public static final int TYPE_PROGRESS = 6;
    public static final int TYPE_MOBILITY_VEHICLE = 7;
    public static final int TYPE_MOBILITY_SUMMARY = 8;
    public static final int TYPE_EXPAND_PTYPES = 9;

    protected final int type;
    /**
     * Volatile, so a value set on one thread is seen by readers on other threads. Reads 0 until
     * setPlannerRequestId is called.
     */
    protected volatile int plannerRequestId;    // the ID of the request that originated this item

    protected AbstractPlannerItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getPlannerRequestId() {
        return plannerRequestId;
    }

    public void setPlannerRequestId(int plannerRequestId) {
        this.plannerRequestId = plannerRequestId;
    }
}
