/*
 * Abstract base for booking break editors that pick from a searchable value list. It joins the
 * editor contract with click, editor-action, text-change and list-item listeners for subclasses to
 * implement.
 */
package com.caldalio.umabase.ui.scenes.common.bookingbreaks;

import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.util.BookingBreakSearchableValue;

public abstract class AbstractWSSearchBookingBreakEditor extends BookingBreakEditor implements View.OnClickListener, TextView.OnEditorActionListener,
        TextWatcher, AdapterView.OnItemClickListener {

    public AbstractWSSearchBookingBreakEditor(View root, BookingBreak bb, TextView txtMandatoryMark, View labelPanel, View separator) {
        super(root, bb, txtMandatoryMark, labelPanel, separator);
    }

    /**
     * Called by the selection adapter's delete icon with the row's value and the adapter's
     * static-list flag as read at click time.
     */
    public abstract void _deleteEntry(BookingBreakSearchableValue dataToDelete, boolean isStaticList);

}
