/*
 * Lists geocoder results as single text rows, each with a leading icon that reflects the kind of
 * place. The base ArrayAdapter inflates the row and fills the text view from each entry's
 * toString(); this class only adds the icon.
 */
package com.caldalio.umabase.ui.adapters.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.geo.geocoding.GeoCoderResultEntry;

import java.util.List;

public class GeoCoderResultsAdapter extends ArrayAdapter<GeoCoderResultEntry> {

    public GeoCoderResultsAdapter(Context context, List<GeoCoderResultEntry> list) {
        super(context, R.layout.item_geocoderresultentry, R.id.geocoderresultentry_txt, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        if (view != null) {
            TextView tv = (TextView) view.findViewById(R.id.geocoderresultentry_txt);

            GeoCoderResultEntry entry = getItem(position);
            // The search icon is the fallback for a null entry or one with no kind flag. The flags
            // are tested in order and the first match wins, so an entry that is both an airport
            // and a train station gets the airport icon.
            int iconId = R.drawable.ic_search;
            if (entry != null) {
                if (entry.isAirport()) {
                    iconId = R.drawable.ic_airport;
                } else if (entry.isTrainStation()) {
                    iconId = R.drawable.ic_train;
                } else if (entry.isSubwayStation()) {
                    iconId = R.drawable.ic_subway;
                } else if (entry.isBusStation()) {
                    iconId = R.drawable.ic_bus;
                } else if (entry.isEstablishment()) {
                    iconId = R.drawable.ic_establisment;
                }
            }
            // Set on every bind, which replaces any icon a recycled view still carried.
            tv.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0); // (left, top, right, bottom)
        }
        return view;
    }

}
