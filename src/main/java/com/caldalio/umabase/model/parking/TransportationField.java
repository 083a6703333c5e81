/*
 * Describes one input field to fill in for a parking place: its title, whether it is required, a
 * regex, a hint, a key and a type string. The user's entry is held in selectedValue, and
 * getInputType turns the type string into Android InputType flags for a text field.
 */
package com.caldalio.umabase.model.parking;

import android.text.InputType;

public class TransportationField {

    /**
     * Only "number" and "hour" get special input types; "text", "textShort", "textLong" and any
     * unknown string all map to TYPE_CLASS_TEXT.
     */
    private static final String FIELD_TYPE_TEXT = "text";
    private static final String FIELD_TYPE_TEXT_SHORT = "textShort";
    private static final String FIELD_TYPE_TEXT_LONG = "textLong";
    private static final String FIELD_TYPE_NUMBER = "number";
    private static final String FIELD_TYPE_HOUR = "hour";

    private String title;

    private boolean required;
    private String regex;
    private String hint;
    private String fieldType;
    private String key;

    /**
     * Transient, so Java serialization leaves the user's entry out.
     */
    private transient String selectedValue;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public String getRegex() {
        return regex;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public int getInputType() {
        // Stays TYPE_NULL only when fieldType is null.
        int inputType = InputType.TYPE_NULL;

        if (fieldType != null) {
            // Matching is case-sensitive, so "Number" falls to the text branch.
            if (FIELD_TYPE_NUMBER.equals(fieldType)) {
                inputType = InputType.TYPE_CLASS_NUMBER;
            } else if (FIELD_TYPE_HOUR.equals(fieldType)) {
                // Combines the datetime class with the time variation flag to request time-of-day
                // entry.
                inputType = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME;
            } else {
                inputType = InputType.TYPE_CLASS_TEXT;
            }
        }

        return inputType;
    }
}
