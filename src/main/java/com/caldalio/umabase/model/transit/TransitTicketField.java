/*
 * Immutable title and value pair for one text line on a ticket.
 */
package com.caldalio.umabase.model.transit;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A title/value text line printed on a ticket pass or validation.
 */
public class TransitTicketField {

    private final String title;
    private final String value;

    /**
     * Jackson builds the object through this constructor, mapping the JSON keys title and value to
     * its arguments. With no setters, both fields stay fixed afterwards.
     */
    @JsonCreator
    public TransitTicketField(@JsonProperty("title") String title, @JsonProperty("value") String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
