/*
 * Common base type for every planner row holder, passing the row view on to
 * RecyclerView.ViewHolder.
 */
package com.caldalio.umabase.ui.adapters.planner;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbstractPlannerItemViewHolder extends RecyclerView.ViewHolder {

    protected AbstractPlannerItemViewHolder(View itemView) {
        super(itemView);
    }
}
