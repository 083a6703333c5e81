/*
 * Holds the views of one timetable entry row and fills them from a time entry. The line label is
 * tinted once, with a colour fixed when the holder is created.
 */
package com.caldalio.umabase.ui.adapters.transit;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.transit.TransitLineTimeEntry;

public class TransitLineTimeEntryViewHolder extends TransitLineTimeAbstractViewHolder {
    private final TextView txtLineLabel;
    private final TextView txtLineName;
    private final TextView txtTime;
    private final TextView txtLineInfo;
    private final ImageView imgNext;
    private final View bottomSeparator;

    /**
     * lineColor is applied here, not in bind, so every entry this holder later shows keeps the
     * same tint.
     */
    public TransitLineTimeEntryViewHolder(View v, int lineColor) {
        super(v);

        txtLineLabel = (TextView) v.findViewById(R.id.itemtransitlinetimeentry_lbl_linelabel);
        txtLineLabel.setBackgroundTintList(ColorStateList.valueOf(lineColor));
        txtLineLabel.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);

        txtLineName = (TextView) v.findViewById(R.id.itemtransitlinetimeentry_lbl_linename);
        txtTime = (TextView) v.findViewById(R.id.itemtransitlinetimeentry_lbl_time);
        txtLineInfo = (TextView) v.findViewById(R.id.itemtransitlinetimeentry_lbl_lineinfo);
        imgNext = (ImageView) v.findViewById(R.id.itemtransitlinetimeentry_img_next);

        bottomSeparator = v.findViewById(R.id.itemtransitlinetimeentry_v_sep);
    }

    /**
     * Fills the row for one entry. The bottom separator is hidden for the last entry before a new
     * period or the list end, and the next arrow shows only when the entry can request a route;
     * both use INVISIBLE, so their space is kept.
     */
    public void bind(TransitLineTimeEntry entry, boolean isLastItemOfAPeriod) {
        txtLineLabel.setText(entry.getBusLineLabel());
        txtLineName.setText(entry.getBusLineName());
        txtTime.setText(entry.getArrivalTime());
        txtLineInfo.setText(entry.getLineInfo());

        bottomSeparator.setVisibility(isLastItemOfAPeriod ? View.INVISIBLE : View.VISIBLE);
        imgNext.setVisibility(entry.canRequestRoute() ? View.VISIBLE : View.INVISIBLE);
    }
}
