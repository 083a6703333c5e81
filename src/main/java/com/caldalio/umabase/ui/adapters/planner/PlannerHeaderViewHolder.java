/*
 * Shows a section title; the layout's root view must itself be a TextView, because the constructor
 * casts the whole view to one.
 */
package com.caldalio.umabase.ui.adapters.planner;

import android.view.View;
import android.widget.TextView;

import com.caldalio.umabase.model.planner.TitlePlannerItem;

public class PlannerHeaderViewHolder extends AbstractPlannerItemViewHolder {

    private TextView txtTitle;

    protected PlannerHeaderViewHolder(View v) {
        super(v);
        txtTitle = (TextView) v;
    }

    public void bind(TitlePlannerItem item) {
        txtTitle.setText(item.getTitle());
    }
}
