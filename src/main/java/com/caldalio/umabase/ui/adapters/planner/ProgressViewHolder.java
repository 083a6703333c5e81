/*
 * Holds a progress row drawn from its layout alone; the adapter drops such rows through
 * removeProgressItem.
 */
package com.caldalio.umabase.ui.adapters.planner;

import android.view.View;

import com.caldalio.umabase.model.planner.ProgressPlannerItem;
import com.caldalio.umabase.ui.TakseeUIController;

public class ProgressViewHolder extends AbstractPlannerItemViewHolder {
    protected ProgressViewHolder(View v, TakseeUIController tuiController) {
        super(v);
    }

    public void bind(ProgressPlannerItem item) {

    }
}
