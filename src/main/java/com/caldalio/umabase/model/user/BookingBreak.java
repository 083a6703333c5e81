/*
 * Describes one booking break field: its title, order, input type, validation regex or value list,
 * current and default value, and per-value dependencies. The type codes 1 to 4 select how the
 * value is entered, and isUnknownType flags codes outside that set. Two transient fields hold
 * state kept out of Java serialization: an optional mandatory override that isMandatory prefers
 * over the stored flag, and an invisibility flag. getValueDependency picks the dependency entry
 * for a chosen value, falling back to an else entry.
 */
package com.caldalio.umabase.model.user;

import java.util.Arrays;

public class BookingBreak implements Cloneable {

    public static final int TYPE_REGEX = 1;
    public static final int TYPE_LIST = 2;
    public static final int TYPE_SEARCHURL = 3;
    public static final int TYPE_REGEX_AUTOCOMPLETE_BY_WS = 4;
    /**
     * Must equal the highest type code above, since isUnknownType treats any type greater than it
     * as unknown.
     */
    private static final int COUNT_TYPES = 4;

    private long id;
    private String title;
    private String regex;
    private String[] valuesList;
    private int order;
    private boolean mandatory;
    private String value;
    private String filter;
    private int type;
    private String notes;
    private String defaultValue;
    private String[] suggestions;
    private BBValueDependency[] valueDependencies;

    private Long idBookingBreakConfig;

    private transient Boolean overridenMandatory;
    private transient boolean invisible;

    public BookingBreak() {
    }

    public BookingBreak(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    /**
     * A non-null override set through overrideMandatory wins over the stored flag, even when the
     * override is false.
     */
    public boolean isMandatory() {
        if (overridenMandatory != null) {
            return overridenMandatory;
        } else {
            return mandatory;
        }
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    public void setValuesList(String[] valuesList) {
        this.valuesList = valuesList;
    }

    public String[] getValuesList() {
        return valuesList;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public String getRegex() {
        return regex;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Object.clone gives a shallow copy, so the arrays of values, suggestions and dependencies
     * stay shared with the original; because the class implements Cloneable the catch branch is
     * not reached.
     */
    @Override
    public final Object clone(){
        try {
            return super.clone();
        } catch(CloneNotSupportedException e) {
            return null;
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isUnknownType() {
        // Zero is the unset default of type, so a break whose type was never set counts as
        // unknown.
        return type == 0 || type > COUNT_TYPES;
    }

    public boolean isTypeValueList() {
        return type == TYPE_LIST;
    }

    public boolean isTypeURLFilter() {
        return type == TYPE_SEARCHURL;
    }

    public boolean isTypeRegex() {
        return type == TYPE_REGEX;
    }

    public boolean isTypeTextAutocompleteByWS() {
        return type == TYPE_REGEX_AUTOCOMPLETE_BY_WS;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setSuggestions(String[] suggestions) {
        this.suggestions = suggestions;
    }

    public String[] getSuggestions() {
        return suggestions;
    }

    public BBValueDependency[] getValueDependencies() {
        return valueDependencies;
    }

    public void setValueDependencies(BBValueDependency[] valueDependencies) {
        this.valueDependencies = valueDependencies;
    }

    @Override
    public String toString() {
        return "BookingBreak{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", regex='" + regex + '\'' +
                ", valuesList=" + Arrays.toString(valuesList) +
                ", order=" + order +
                ", mandatory=" + mandatory +
                ", value='" + value + '\'' +
                ", filter='" + filter + '\'' +
                ", type=" + type +
                ", notes='" + notes + '\'' +
                ", defaultValue='" + defaultValue + '\'' +
                ", suggestions=" + Arrays.toString(suggestions) +
                ", valueDependencies=" + Arrays.toString(valueDependencies) +
                '}';
    }

    /**
     * Scans entries in order and stops at the first non-else entry that matches val; else entries
     * seen on the way are remembered, a later one replacing an earlier. With entries A, $else, B,
     * the value B returns B, the value C returns the $else entry, and with no match and no else
     * entry the result is null.
     */
    public BBValueDependency getValueDependency(String val) {

        BBValueDependency ret = null;
        BBValueDependency wildcard = null;

        if (valueDependencies != null && valueDependencies.length > 0) {
            // The ret == null test ends the loop at the first match, so later entries, including
            // any else entry after it, are never looked at.
            for (int i = 0; ret == null && i < valueDependencies.length; i++) {
                BBValueDependency dep = valueDependencies[i];
                if (dep.isElse()) {
                    wildcard = dep;
                    ret = null;
                } else {
                    if (dep.match(val)) {
                        ret = dep;
                    } else {
                        ret = null;
                    }
                }
            }
        }

        if(ret == null) {
            ret = wildcard;
        }

        return ret;
    }

    /**
     * Passing null clears the override, so isMandatory falls back to the value from setMandatory.
     */
    public void overrideMandatory(Boolean required) {
        overridenMandatory = required;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void setIdBookingBreakConfig(Long idBookingBreakConfig) {
        this.idBookingBreakConfig = idBookingBreakConfig;
    }

    public Long getIdBookingBreakConfig() {
        return idBookingBreakConfig;
    }
}
