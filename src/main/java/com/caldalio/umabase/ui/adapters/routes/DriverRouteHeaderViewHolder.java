/*
 * Holder for a date header row in the driver routes list. Binding writes the header's formatted
 * date into its single text view.
 */
package com.caldalio.umabase.ui.adapters.routes;

import android.view.View;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.routes.DriverRouteHeader;

public class DriverRouteHeaderViewHolder extends AbstractDriverRouteItemViewHolder {

    private TextView txtDate;

    protected DriverRouteHeaderViewHolder(View view) {
        super(view);
        txtDate = (TextView) view.findViewById(R.id.itemdriverrouteheader_txt);
    }

    /**
     * Expects a non-null header. The adapter catches any exception thrown while binding, so a
     * failure here leaves the row as it was.
     */
    public void bind(DriverRouteHeader dateHeader) {
        txtDate.setText(dateHeader.getFormattedDate());
    }
}
