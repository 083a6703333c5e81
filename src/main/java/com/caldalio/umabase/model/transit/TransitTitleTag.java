/*
 * Mutable title and value pair for one tag. Unlike the ticket field it is filled through setters,
 * and both strings stay null until set.
 */
package com.caldalio.umabase.model.transit;

/**
 * A title/value tag shown on a transit title.
 */
public class TransitTitleTag {

    private String title;
    private String value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
