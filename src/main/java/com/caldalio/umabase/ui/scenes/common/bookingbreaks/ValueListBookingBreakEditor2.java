/*
 * Edits a booking break whose value comes from a fixed list, shown in a spinner whose options
 * always start with an empty entry. When the break has notes, a hint adapter is used and position
 * 0 counts as no selection, so getSelectedValue returns null there. The initial and reset
 * selection come from the stored value, or else the default. Construction and every selection
 * change notify the dependency monitor.
 */
package com.caldalio.umabase.ui.scenes.common.bookingbreaks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.HintTextArrayAdapter;
import com.caldalio.umabase.util.ComparationUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;

import java.util.Arrays;

public class ValueListBookingBreakEditor2 extends BookingBreakEditor {

    private Spinner spn;
    private BookingBreakDependenciesMonitor dependenciesMonitor;

    public ValueListBookingBreakEditor2(TakseeUIController tuiController, BookingBreak bb, ViewGroup container,
                                        BookingBreakDependenciesMonitor dependenciesMonitor, TextView txtMandatoryMark, View labelPanel, View separator) {
        super(_buildSpinner(bb, tuiController, container), bb, txtMandatoryMark, labelPanel, separator);

        this.dependenciesMonitor = dependenciesMonitor;
        spn = (Spinner) getView();

        // Final copies let the anonymous listener reach the monitor and this editor.
        final BookingBreakDependenciesMonitor _dependenciesMonitor = dependenciesMonitor;
        final ValueListBookingBreakEditor2 editor = this;
        ((Spinner) getView()).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both callbacks report the current selection, so losing a selection also re-runs
                // dependencies.
                _dependenciesMonitor.onSetValue(editor, bb, getSelectedValue());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                _dependenciesMonitor.onSetValue(editor, bb, getSelectedValue());
            }
        });
        dependenciesMonitor.onSetValue(this, bb, getSelectedValue());
    }

    @Override
    public void close() {
        // Nothing to do here...
    }

    @Override
    public BookingBreak getBookingBreak() {
        return bb;
    }

    private static Spinner _buildSpinner(BookingBreak bb, TakseeUIController tuiController, ViewGroup container) {
        Spinner spinner = (Spinner) tuiController.inflateView(R.layout.item_bbreaks_spinner2, container, true);

        // Stays true only when notes call for a hint adapter. It then shifts the found index and
        // allows the fallback to position 0.
        boolean hasEmptyValue = true;

        String[] options = _buildOptions(bb.getValuesList());

        ArrayAdapter<String> adapter;
        if (StringUtils.isNoEmpty(bb.getNotes())) {
            adapter = new HintTextArrayAdapter(tuiController.getContext(), R.layout.item_spinner_dark, options, bb.getNotes());
        } else {
            adapter = new ArrayAdapter<String>(tuiController.getContext(), R.layout.item_spinner_dark, options);
            hasEmptyValue = false;
        }

        adapter.setDropDownViewResource(R.layout.item_spinner_dark_dropdown);
        spinner.setAdapter(adapter);

        boolean fixHintPosition = hasEmptyValue;
        // After appending the adapter, change the selection if it has defined
        // any value
        String selectedValue = (bb.getValue() == null) ? bb.getDefaultValue() : bb.getValue();
        if (StringUtils.isNoEmpty(selectedValue) && options.length > 0) {
            // The index is looked up in the options built above and moved one further when the
            // hint adapter is in use. For options "", "A", "B" and value "B", that gives 2 without
            // notes and 3 with notes.
            int position = Arrays.asList(options).indexOf(selectedValue);
            if (position >= 0) {
                if (hasEmptyValue) {
                    position++;
                }
                spinner.setSelection(position);

                // If there is a got selection, not select the hint, if any
                fixHintPosition = false;
            }
        }

        // Reached only with notes and no matching value.
        if (fixHintPosition) {
            // If there is no value selected but it has a hint, select it
            spinner.setSelection(0);
        }

        return spinner;
    }

    private static String[] _buildOptions(String[] valuesList) {
        String[] retorno = null;
        // A null or empty list becomes a single empty option.
        if (valuesList == null || valuesList.length == 0) {
            retorno = new String[]{""};
        } else {
            retorno = valuesList;
        }

        // A list whose first entry is non-empty gets an empty entry in front, so "A", "B" becomes
        // "", "A", "B". A list that already starts with an empty entry is returned as is.
        if (!ValidationUtils.isEmpty(retorno[0])) {
            String[] newValues = new String[retorno.length + 1];
            newValues[0] = "";
            System.arraycopy(retorno, 0, newValues, 1, retorno.length);
            retorno = newValues;
        }

        return retorno;
    }

    @Override
    public String getSelectedValue() {
        // Without notes the selected item is returned even at position 0, where it is the empty
        // option; with notes, position 0 means no value.
        if (!StringUtils.isNoEmpty(bb.getNotes()) || spn.getSelectedItemPosition() != 0) {
            return (String) spn.getSelectedItem();
        }
        return null;
    }

    @Override
    public String validateValue() {
        // List values need no further validation.
        return null; // nothing extra todo...
    }

    /**
     * Errors are not shown for list editors.
     */
    @Override
    public void setError(String errorString) {
        // Nothing to do here...
    }

    @Override
    public void resetValueToDefault() {
        String defaultValue = (bb.getValue() == null) ? bb.getDefaultValue() : bb.getValue();
        // The selection is changed only when the current value differs from the stored-or-default
        // one. A changed selection reaches the monitor through the item-selected listener.
        if (!ComparationUtils.equivalentStrings(getSelectedValue(), defaultValue)) {
            // Same rule as in _buildSpinner: notes mean a hint adapter.
            boolean fixHintPosition = StringUtils.isNoEmpty(bb.getNotes());

            String[] options = _buildOptions(bb.getValuesList());

            // Change the selection if it has defined any value
            if (StringUtils.isNoEmpty(defaultValue) && options.length > 0) {
                int position = Arrays.asList(options).indexOf(defaultValue);
                if (position >= 0) {
                    if (fixHintPosition) {
                        position++;
                    }
                    spn.setSelection(position);

                    // If there is a got selection, not select the hint, if any
                    fixHintPosition = false;
                }
            }

            if (fixHintPosition) {
                // If there is no value selected but it has a hint, select it
                spn.setSelection(0);
            }

        }
    }

}
