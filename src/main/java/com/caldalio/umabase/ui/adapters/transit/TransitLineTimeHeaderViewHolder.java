/*
 * Holds the header row of a timetable period and shows the period's label.
 */
package com.caldalio.umabase.ui.adapters.transit;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.transit.TransitLineTimePeriod;

public class TransitLineTimeHeaderViewHolder extends TransitLineTimeAbstractViewHolder {

    private final TextView txtLabel;

    public TransitLineTimeHeaderViewHolder(@NonNull View v) {
        super(v);
        txtLabel = (TextView) v.findViewById(R.id.itemtransitlinetimeheader_txt);
    }

    public void bind(TransitLineTimePeriod period) {
        // A null period clears the label, so a reused holder shows no old text.
        if (period == null) {
            txtLabel.setText("");
        } else {
            txtLabel.setText(period.getLabel());
        }
    }
}
