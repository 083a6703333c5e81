package com.caldalio.umabase.model.booking;

import java.io.Serializable;

/**
 * A coloured message shown with a product type (e.g. a warning about its fares).
 */
public class BookingNotification implements Serializable {

    private String color;
    private String message;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
