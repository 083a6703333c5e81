/*
 * Edits a free-text booking break as an upper-case, single-line field. It becomes an auto-complete
 * field when suggestions or recently used values exist. An optional regex from the break drives
 * both live text colouring and the message returned by validateValue. Each text change is reported
 * to the dependency monitor, which may reset this field to its stored or default value.
 */
package com.caldalio.umabase.ui.scenes.common.bookingbreaks;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.ComparationUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class TextBookingBreakEditor2 extends BookingBreakEditor implements TextWatcher {

    private final TakseeUIController tuiController;
    private int normalTextColor;
    private int errorTextColor;
    private Pattern pattern;
    private String regex;
    private BookingBreakDependenciesMonitor dependenciesMonitor;

    public TextBookingBreakEditor2(TakseeUIController tuiController, BookingBreak bb, ViewGroup container,
                                   ArrayList<String> recentlyUsedList, BookingBreakDependenciesMonitor dependenciesMonitor, TextView txtMandatoryMark,
                                   View labelPanel, View separator) {
        // The view is built by a static helper because it must exist before the superclass
        // constructor runs.
        super(_createEditText(bb, tuiController, recentlyUsedList, container), bb, txtMandatoryMark, labelPanel, separator);

        this.tuiController = tuiController;
        this.regex = bb.getRegex();
        this.dependenciesMonitor = dependenciesMonitor;

        EditText edit = (EditText) getView();

        // Colours and the pattern are set only when the break has a regex. A regex that fails to
        // compile is logged and leaves the pattern null, which turns off both live colouring and
        // validation.
        if (regex != null && regex.length() > 0) {
            // Captured before any error colouring, so it is the colour to restore once the text
            // matches again.
            normalTextColor = edit.getCurrentTextColor();
            errorTextColor = tuiController.getColor(R.color.booking_red);

            try {
                pattern = Pattern.compile(_normalizeRegex(regex));
            } catch (PatternSyntaxException e) {
                Debug.e("Error compiling regex [" + _normalizeRegex(regex) + "]. Ignoring validation for booking break id=[" + bb.getId() + "]", e);
            }
        }

        edit.addTextChangedListener(this);

        // Reports the initial text so that dependencies reflect it from the start.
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

    private static View _createEditText(BookingBreak bb, TakseeUIController tuiController, ArrayList<String> recentlyUsedList,
                                        ViewGroup container) {
        View editView;

        // Suggestions defined on the break replace the recently used list passed in by the caller.
        if (bb.getSuggestions() != null && bb.getSuggestions().length > 0) {
            recentlyUsedList = new ArrayList<String>(Arrays.asList(bb.getSuggestions()));
        }

        if (recentlyUsedList != null && recentlyUsedList.size() > 0) {
            editView = tuiController.inflateView(R.layout.item_bbreaks_textautocomplete2, container, true);
            AutoCompleteTextView acText = (AutoCompleteTextView) editView;
            // A threshold of 1 opens the dropdown after the first typed character.
            acText.setThreshold(1);
            ArrayAdapter<String> adaptador = new ArrayAdapter<String>(
                    tuiController.getContext(),
                    R.layout.item_spinner_dark_dropdown,
                    recentlyUsedList);
            acText.setAdapter(adaptador);
        } else {
            editView = tuiController.inflateView(R.layout.item_bbreaks_text2, container, true);
        }

        EditText edit = (EditText) editView;

        if (StringUtils.isNoEmpty(bb.getNotes())) {
            edit.setHint(bb.getNotes());
        }

        // A stored value takes precedence over the default value; an empty result leaves the field
        // blank.
        String selectedValue = (bb.getValue() == null) ? bb.getDefaultValue() : bb.getValue();
        if (StringUtils.isNoEmpty(selectedValue)) {
            edit.setText(selectedValue);
        }

        // Input is upper-cased as it is typed and kept to one line.
        edit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        edit.setSingleLine(true);

        return edit;
    }

    @Override
    public String getSelectedValue() {
        // Upper-cases with the default locale, so dependency lookups and validation see upper-case
        // text.
        return ((EditText) getView()).getText().toString().toUpperCase(Locale.getDefault());
    }

    @Override
    public String validateValue() {
        String validationError = null;

        if (regex != null && regex.length() > 0 && pattern != null) {
            String value = getSelectedValue();

            // Empty text passes this check; only non-empty text must match the whole pattern.
            if (!ValidationUtils.isEmpty(value)) {
                try {
                    if (!pattern.matcher(value).matches()) {
                        // The message names the break's title and, when notes exist, appends them
                        // after a colon.
                        if (StringUtils.isEmpty(bb.getNotes())) {
                            validationError = tuiController.getString(R.string.bbreaks_error_regex, bb.getTitle());
                        } else {
                            validationError = tuiController.getString(R.string.bbreaks_error_regex, bb.getTitle()) + ": " + bb.getNotes();
                        }
                    }
                } catch (Exception e) {
                    Debug.e("Error compiling regex [" + _normalizeRegex(regex) + "]. Ignoring validation for booking break id=[" + bb.getId() + "]", e);
                }
            }
        }

        return validationError;
    }

    @Override
    public void setError(String errorString) {
        ((EditText) getView()).setError(errorString);
    }

    private String _normalizeRegex(String input) {
        // Slash-delimited input is anchored, so "/AB+/" becomes "^AB+$"; anything else, including
        // "//", is returned unchanged.
        if ((input != null && input.length() > 2 && input.startsWith("/") && input.endsWith("/"))) {
            return "^" + input.substring(1, input.length() - 1) + "$";
        } else {
            return input;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        if (regex != null && regex.length() > 0 && pattern != null) {
            // Live colouring runs on every keystroke, and then the monitor is told about the new
            // value.
            _checkRegex();
        }

        dependenciesMonitor.onSetValue(this, bb, getSelectedValue());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void _checkRegex() {

        EditText edit = (EditText) getView();
        String text = edit.getText().toString();
        boolean invalid = false;

        // Empty text is shown in the normal colour.
        if (text != null && text.length() > 0) {
            if (!pattern.matcher(text).matches()) {
                invalid = true;
            }
        }

        if (invalid) {
            _updateTextColor(edit, errorTextColor);
        } else {
            _updateTextColor(edit, normalTextColor);
        }

    }

    private void _updateTextColor(EditText edit, int color) {

        // Skips setTextColor when that colour is already applied.
        if (edit.getCurrentTextColor() != color) {
            edit.setTextColor(color);
        }
    }

    @Override
    public void resetValueToDefault() {
        EditText edit = (EditText) getView();
        String defaultValue = (bb.getValue() == null) ? bb.getDefaultValue() : bb.getValue();
        // The text is set only when it differs from the stored-or-default value, because setText
        // fires onTextChanged and would notify the monitor again.
        if (!ComparationUtils.equivalentStrings(edit.getText().toString(), defaultValue)) {
            edit.setText(defaultValue);
        }
    }
}
