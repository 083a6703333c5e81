/*
 * Planner item with no data; it only carries the TYPE_PROGRESS tag.
 */
package com.caldalio.umabase.model.planner;

public class ProgressPlannerItem extends AbstractPlannerItem {

    public ProgressPlannerItem() {
        super(TYPE_PROGRESS);
    }
}
