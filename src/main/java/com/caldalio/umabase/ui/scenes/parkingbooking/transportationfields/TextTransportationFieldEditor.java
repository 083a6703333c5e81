/*
 * An editor for one text booking-break field that builds an EditText, or an AutoCompleteTextView
 * when suggestions exist, from the field's input type, hint, preset value and an optional all-caps
 * filter. When the field carries a regex, a compiled pattern drives two checks. A live check
 * recolours the text red while it does not match. validateValue returns a message for the form.
 * Values are always read back upper-cased.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking.transportationfields;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.parking.TransportationField;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class TextTransportationFieldEditor extends TransportationFieldEditor implements TextWatcher {

    private final TakseeUIController tuiController;

    private String regex;
    private Pattern pattern;

    private int normalTextColor;
    private int errorTextColor;

    /**
     * _createEditText is static because it runs inside the super(...) arguments, before any
     * instance field exists.
     */
    public TextTransportationFieldEditor(TakseeUIController tuiController, TransportationField bbField,
                                         ViewGroup container, ArrayList<String> autoCompleteSuggestions, boolean allCaps) {
        super(bbField, _createEditText(bbField, tuiController, autoCompleteSuggestions, container, allCaps));
        this.tuiController = tuiController;
        this.regex = bbField.getRegex();
        if (regex != null && regex.length() > 0) {
            EditText editText = (EditText) getView();
            // The layout's current colour is saved so _checkRegex can restore it once the text
            // matches again.
            normalTextColor = editText.getCurrentTextColor();
            errorTextColor = tuiController.getColor(R.color.booking_red);
            // An invalid regex leaves pattern null and the text listener unset; validateValue then ignores it.
            try {
                this.pattern = Pattern.compile(_normalizeRegex(regex));
                editText.addTextChangedListener(this);
            } catch (PatternSyntaxException e) {
                Debug.e("Error compiling regex [" + _normalizeRegex(regex) +
                        "]. Ignoring validation for booking break id=[" +
                        bbField.getKey() + "]", e);
            }
        }
    }

    /**
     * The view is added to the container when it is inflated and returned so the base class can
     * keep it.
     */
    private static View _createEditText(TransportationField bbField, final TakseeUIController tuiController,
                                        ArrayList<String> autoCompleteSuggestions, ViewGroup container, boolean allCaps) {
        EditText editText;
        if (autoCompleteSuggestions != null && autoCompleteSuggestions.size() > 0) {
            editText = (AutoCompleteTextView) tuiController.inflateView(R.layout.item_bbreaks_textautocomplete2,
                    container, true);
            ((AutoCompleteTextView) editText).setThreshold(1);

            ((AutoCompleteTextView) editText).setAdapter(new ArrayAdapter<String>(tuiController.getContext(),
                    R.layout.item_spinner_dark_dropdown, autoCompleteSuggestions));
        } else {
            editText = (EditText) tuiController.inflateView(R.layout.item_bbreaks_text2, container, true);
        }

        int inputType = bbField.getInputType();
        // An input type of 0 leaves whatever type the inflated layout declares.
        if (inputType != 0) {
            editText.setInputType(inputType);
        }

        if (StringUtils.isNoEmpty(bbField.getHint())) {
            editText.setHint(bbField.getHint());
        }

        if (StringUtils.isNoEmpty(bbField.getSelectedValue())) {
            editText.setText(bbField.getSelectedValue());
        }

        if (allCaps) {
            // setFilters replaces any filters the layout set, so all-caps becomes the only input
            // filter.
            editText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        }

        return editText;
    }

    @Override
    public String getSelectedValue() {
        // Upper-cased with the device's default locale, so both the stored value and validateValue
        // see upper case whether or not allCaps was set.
        return ((EditText) getView()).getText().toString().toUpperCase(Locale.getDefault());
    }

    /**
     * Returns null when there is no regex, when the text is empty, or when it matches. Otherwise
     * it returns the regex error naming the field title, with ": hint" appended when a hint
     * exists.
     */
    @Override
    public String validateValue() {
        if (regex != null && regex.length() > 0) {
            String text = getSelectedValue();
            if (!ValidationUtils.isEmpty(text)) {
                try {
                    return pattern.matcher(text).matches() ? null : StringUtils.isEmpty(getTransportationField().getHint()) ?
                            tuiController.getString(R.string.bbreaks_error_regex, getTransportationField().getTitle()) :
                            tuiController.getString(R.string.bbreaks_error_regex, getTransportationField().getTitle()) +
                                    ": " + getTransportationField().getHint();
                } catch (Exception e) {
                    Debug.e("Error compiling regex [" + _normalizeRegex(regex) +
                            "]. Ignoring validation for booking break id=[" +
                            getTransportationField().getKey() + "]", e);
                }
            }
        }
        return null;
    }

    @Override
    public void setError(String error) {
        ((EditText) getView()).setError(error);
    }

    @Override
    public void close() {
        // Nothing to do
    }

    /**
     * Strips slash delimiters and anchors the body. For example "/[A-Z]{3}/" becomes "^[A-Z]{3}$".
     * Strings of two characters or fewer, such as "//", and strings not wrapped in slashes are
     * returned unchanged.
     */
    private String _normalizeRegex(String regex) {
        return (regex == null || regex.length() <= 2 || !regex.startsWith("/") || !regex.endsWith("/")) ?
                regex : "^" + regex.substring(1, regex.length() - 1) + "$";
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Nothing to do.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        _checkRegex();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Nothing to do
    }

    /**
     * Tests the raw text as typed, not upper-cased. Empty text counts as a match, so a cleared
     * field returns to the normal colour.
     */
    private void _checkRegex() {
        EditText editText = (EditText) getView();
        String value = editText.getText().toString();
        boolean match = (value != null && value.length() > 0) ?
                pattern.matcher(value).matches() : true;
        if (!match) {
            _updateTextColor(editText, errorTextColor);
        } else {
            _updateTextColor(editText, normalTextColor);
        }
    }

    private void _updateTextColor(EditText editText, int newColor) {
        // Skips setTextColor when the colour is already right, avoiding a redundant update on
        // every keystroke.
        if (editText.getCurrentTextColor() != newColor) {
            editText.setTextColor(newColor);
        }
    }

}
