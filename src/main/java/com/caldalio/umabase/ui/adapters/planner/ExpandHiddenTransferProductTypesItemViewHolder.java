/*
 * Holds the row view and the TakseeUIController given at construction for planner rows showing an
 * ExpandHiddenTransferProductTypesPlannerItem, and offers a bind method that takes that item.
 */
package com.caldalio.umabase.ui.adapters.planner;

import android.view.View;

import com.caldalio.umabase.model.planner.ExpandHiddenTransferProductTypesPlannerItem;
import com.caldalio.umabase.ui.TakseeUIController;

public class ExpandHiddenTransferProductTypesItemViewHolder extends AbstractPlannerItemViewHolder {


    private final TakseeUIController tuiController;

    protected ExpandHiddenTransferProductTypesItemViewHolder(View itemView, TakseeUIController tuiController) {
        super(itemView);

        this.tuiController = tuiController;
    }

    public void bind(ExpandHiddenTransferProductTypesPlannerItem item) {

    }

}
