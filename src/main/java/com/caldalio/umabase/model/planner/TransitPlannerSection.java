/*
 * Planner section that holds an array of transit plans and can absorb another section's
 * notification and plans through merge.
 */
package com.caldalio.umabase.model.planner;

import com.caldalio.umabase.model.transit.TransitPlan;

public class TransitPlannerSection extends AbstractPlannerSection {

    private TransitPlan[] transitPlans;

    public void setTransitPlans(TransitPlan[] transitPlans) {
        this.transitPlans = transitPlans;
    }

    public TransitPlan[] getTransitPlans() {
        return transitPlans;
    }

    /**
     * Requires s to be non-null. This section keeps its own notification if it has one. A null or
     * empty own array takes s's array by reference. Otherwise two non-empty arrays are joined with
     * this section's plans first: 2 plans plus 3 gives 5, with s's plans at indices 2 to 4.
     */
    public void merge(TransitPlannerSection s) {
        if (notification == null) {
            notification = s.notification;
        }
        if (transitPlans == null || transitPlans.length == 0) {
            transitPlans = s.transitPlans;

        } else if (s.transitPlans != null && s.transitPlans.length > 0) {
            TransitPlan merged[] = new TransitPlan[transitPlans.length + s.transitPlans.length];
            System.arraycopy(transitPlans, 0, merged, 0, transitPlans.length);
            System.arraycopy(s.transitPlans, 0, merged, transitPlans.length, s.transitPlans.length);
            transitPlans = merged;
        }
    }
}
