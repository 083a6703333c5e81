/*
 * Planner item tagged TYPE_TRANSIT_PLAN that wraps one TransitPlan, set once in the constructor.
 */
package com.caldalio.umabase.model.planner;

import com.caldalio.umabase.model.transit.TransitPlan;

public class TransitPlanPlannerItem extends AbstractPlannerItem {

    private final TransitPlan plan;

    public TransitPlanPlannerItem(TransitPlan plan) {
        super(TYPE_TRANSIT_PLAN);
        this.plan = plan;
    }

    public TransitPlan getPlan() {
        return plan;
    }
}
