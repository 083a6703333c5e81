/*
 * Lists searchable booking break values for a search editor, placing a section header wherever an
 * item's from-server flag differs from the item before it. Rows that did not come from the server
 * get a delete icon. Its click hands the value and the static-list flag to the owning editor's
 * _deleteEntry. setList swaps the array and refreshes the list.
 */
package com.caldalio.umabase.ui.scenes.common.bookingbreaks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.util.BookingBreakSearchableValue;

public class BookingBreakSearchableValueSelectionAdapter extends BaseAdapter {

    private Context context;
    private BookingBreakSearchableValue[] items;
    private LayoutInflater inflater;
    private AbstractWSSearchBookingBreakEditor editor;
    private boolean staticList;

    public BookingBreakSearchableValueSelectionAdapter(Context context, BookingBreakSearchableValue[] list, AbstractWSSearchBookingBreakEditor editor, boolean staticList) {
        this.context = context;
        this.items = list;
        this.editor = editor;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.staticList = staticList;
    }

    @Override
    public int getCount() {
        // A null array counts as an empty list.
        return (items == null) ? 0 : items.length;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names whatever item sits at that position.
        return position;
    }

    @Override
    public BookingBreakSearchableValue getItem(int position) {
        return items[position];
    }

    public void setList(BookingBreakSearchableValue[] items) {
        this.items = items;
        super.notifyDataSetChanged();
    }

    /**
     * Joins each item's debug string, so two items give "[a, b]"; a null or empty array gives
     * "[]".
     */
    public static String _debugList(BookingBreakSearchableValue[] items) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        if (items != null) {
            for (int n = 0; n < items.length; n++) {
                if (n > 0) {
                    sb.append(", ");
                }
                sb.append(items[n].toDebugString());
            }
        }

        sb.append("]");
        return sb.toString();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bbreaksearchablevalue, parent, false);
        }

        if (convertView != null) {
            BookingBreakSearchableValue value = getItem(position);
            // A non-zero header is a string resource id shown upper-cased above the row; zero
            // means no header.
            int previousHeader = getHeader(position, value);

            TextView txtSeparator = (TextView) convertView.findViewById(R.id.bbsearchableitem_txt_separator);
            TextView txtLabel = (TextView) convertView.findViewById(R.id.bbsearchableitem_txt_name);
            ImageView imgDelete = (ImageView) convertView.findViewById(R.id.bbsearchableitem_img_delete);

            if (previousHeader != 0) {
                txtSeparator.setText(context.getString(previousHeader).toUpperCase());
                txtSeparator.setVisibility(View.VISIBLE);
            } else {
                txtSeparator.setVisibility(View.GONE);
            }

            View vSeparator = convertView.findViewById(R.id.bbsearchableitem_v_separator);
            // The line under a row is hidden for the last row and when the next row starts a new
            // group, so a header never follows a separator line. Example: for items recent,
            // recent, server, the line is hidden under rows 1 and 2.
            if (position < getCount() - 1) {
                int siguiente = position + 1;
                BookingBreakSearchableValue siguienteValor = getItem(siguiente);
                int siguienteHeader = getHeader(siguiente, siguienteValor);
                if (siguienteHeader != 0) {
                    vSeparator.setVisibility(View.GONE);
                } else {
                    vSeparator.setVisibility(View.VISIBLE);
                }
            } else {
                vSeparator.setVisibility(View.GONE);
            }

            if (value.isResultFromServer()) {
                txtLabel.setText(value.getLabel());
                imgDelete.setVisibility(View.GONE);
            } else {
                txtLabel.setText(value.getLabel());
                imgDelete.setVisibility(View.VISIBLE);
                // A new listener is set on every bind, because a recycled row view would otherwise
                // delete the value it showed before.
                imgDelete.setOnClickListener(new OnDeleteClickListener(value));
            }
        }

        return convertView;
    }

    private int getHeader(int position, BookingBreakSearchableValue value) {
        // Example: for recent, recent, server, position 0 gets the recently-used header, position
        // 1 gets none and position 2 gets the search-results header.
        if (position == 0 || (position > 0 && value.isResultFromServer() != getItem(position - 1).isResultFromServer())) {
            if (value.isResultFromServer()) {
                return R.string.bbreakvaluesearch_header_searchresults;
            } else {
                return R.string.bbreakvaluesearch_header_recentlyused;
            }
        } else {
            return 0;
        }
    }

    public class OnDeleteClickListener implements View.OnClickListener {

        private BookingBreakSearchableValue dataToDelete;

        public OnDeleteClickListener(BookingBreakSearchableValue dataToDelete) {
            this.dataToDelete = dataToDelete;
        }

        @Override
        public void onClick(View v) {
            // The static-list flag is read at click time, so a setStaticList call made after
            // binding still applies.
            editor._deleteEntry(dataToDelete, isStaticList());
        }
    }

    public void setStaticList(boolean isStaticList) {
        this.staticList = isStaticList;
    }

    public boolean isStaticList() {
        return staticList;
    }
}
