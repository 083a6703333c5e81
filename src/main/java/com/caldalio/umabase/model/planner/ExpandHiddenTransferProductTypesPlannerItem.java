/*
 * Planner item with no data; it only carries the TYPE_EXPAND_PTYPES tag.
 */
package com.caldalio.umabase.model.planner;

public class ExpandHiddenTransferProductTypesPlannerItem extends AbstractPlannerItem {
    public ExpandHiddenTransferProductTypesPlannerItem() {
        super(TYPE_EXPAND_PTYPES);
    }
}
