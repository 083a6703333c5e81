package com.caldalio.umabase.model.planner;

/**
 * A coloured message shown at the top of a planner section.
 */
public class PlannerNotification {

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
