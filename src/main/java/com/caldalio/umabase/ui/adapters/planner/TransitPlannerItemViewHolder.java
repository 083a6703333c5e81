/*
 * Binds one transit plan row: display price and price description, an optional title, an estimated
 * time built from duration plus units, and a flow of leg views. A separator sits between each pair
 * of consecutive legs that are shown. Only walk and bus legs produce views; any other leg is
 * skipped, leaving neither a gap nor an extra separator. A null item or plan clears the texts and
 * the flow.
 */
package com.caldalio.umabase.ui.adapters.planner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.planner.TransitPlanPlannerItem;
import com.caldalio.umabase.model.transit.TransitPlan;
import com.caldalio.umabase.model.transit.TransitPlanLeg;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.util.FlowLayout;
import com.caldalio.umabase.util.StringUtils;

public class TransitPlannerItemViewHolder extends AbstractPlannerItemViewHolder {

    private TextView txtPriceDesc;
    private TextView txtPrice;
    private FlowLayout flowPanel;
    private TextView txtTime;
    private TextView txtTitle;

    private final TakseeUIController tuiController;

    public TransitPlannerItemViewHolder(View v, final TakseeUIController tuiController) {
        super(v);
        txtPrice = (TextView) v.findViewById(R.id.itemplannertransit_txt_price);
        txtPriceDesc = (TextView) v.findViewById(R.id.itemplannertransit_txt_pricedesc);
        flowPanel = (FlowLayout) v.findViewById(R.id.itemplannertransit_panel_flow);
        txtTime = (TextView) v.findViewById(R.id.itemplannertransit_txt_timedesc);
        txtTitle = (TextView) v.findViewById(R.id.itemplannertransit_txt_title);
        this.tuiController = tuiController;
    }

    public void bind(final TransitPlanPlannerItem item) {
        if (item != null && item.getPlan() != null) {
            final TransitPlan plan = item.getPlan();

            txtPrice.setText(plan.getDisplayPrice());

            txtPriceDesc.setText(plan.getPriceDescription());

            if (StringUtils.isNoEmpty(item.getPlan().getTitle())) {
                txtTitle.setVisibility(View.VISIBLE);
                txtTitle.setText(item.getPlan().getTitle());
            } else {
                // INVISIBLE keeps the title's layout space, whereas GONE would collapse it.
                txtTitle.setVisibility(View.INVISIBLE);
            }

            // Units are appended with no space, and only when a duration exists: duration 25 with
            // units min gives 25min. Units alone give an empty time text.
            String duration = null;
            if (StringUtils.isNoEmpty(plan.getDisplayDuration())) {
                duration = plan.getDisplayDuration();
                if (StringUtils.isNoEmpty(plan.getDisplayDurationUnits())) {
                    duration += plan.getDisplayDurationUnits();
                }
            }

            if (duration != null) {
                // The combined duration is formatted into the transitplandetails_estimatedtime
                // string resource.
                txtTime.setText(tuiController.getString(R.string.transitplandetails_estimatedtime, duration));
            } else {
                txtTime.setText("");
            }

            // Cleared first because a recycled holder still holds the previous plan's leg views.
            flowPanel.removeAllViews();
            TransitPlanLeg[] steps = plan.getSteps();
            if (steps != null && steps.length > 0) {
                // Counts only legs that produced a view, so a separator goes before each shown leg
                // except the first. Walk, an unsupported leg, then bus gives walk, separator, bus.
                int stepsShown = 0;
                for (TransitPlanLeg step : steps) {
                    View lv = _buildLegView(step, flowPanel);
                    if (lv != null) {
                        if (stepsShown > 0) {
                            flowPanel.addView(_buildLegSeparator(flowPanel));
                        }
                        flowPanel.addView(lv);
                        ++stepsShown;
                    }
                }
            }
        } else {
            txtPrice.setText("");
            txtPriceDesc.setText("");
            txtTime.setText("");
            txtTitle.setVisibility(View.INVISIBLE);
            flowPanel.removeAllViews();
        }
    }

    /**
     * Returns null for a leg that is neither walk nor bus; bind takes null to mean skip this leg.
     */
    private View _buildLegView(TransitPlanLeg leg, ViewGroup container) {
        View legView = null;

        if (leg.isTypeWalk()) {
            legView = _buildWalkLeg(leg, container);
        } else if (leg.isTypeBus()){
            legView = _buildBusLeg(leg, container);
        }

        return legView;
    }

    private View _buildBusLeg(TransitPlanLeg leg, ViewGroup container) {
        // Inflated with attachToRoot false, so bind adds it to the flow itself after any
        // separator.
        View busTypeView = tuiController.inflateView(R.layout.item_transitplan_bus, container, false);

        TextView txtLine = (TextView) busTypeView.findViewById(R.id.itemtransitplanbus_txt_line);
        txtLine.setText(leg.getIdLine());

        return busTypeView;
    }

    private View _buildWalkLeg(TransitPlanLeg leg, ViewGroup container) {
        View walkView = tuiController.inflateView(R.layout.item_transitplan_walk, container, false);

        TextView txtTime = (TextView) walkView.findViewById(R.id.itemtransitplanwalk_txt_time);
        // Shows this leg's own display duration, not the plan's total.
        txtTime.setText(leg.getDisplayDuration());

        return walkView;
    }

    private View _buildLegSeparator(ViewGroup container) {
        // A fresh separator is inflated for each gap, since one view can have only one parent.
        return tuiController.inflateView(R.layout.item_transitplan_next, container, false);
    }
}
