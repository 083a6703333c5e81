/*
 * Holds the short and long text, color, icon link and highlighted info of one service
 * notification, which are set and read through accessors. Two of the fields are public and can
 * also be written without their setters.
 */
package com.caldalio.umabase.model.shared;

public class MobilityServiceNotification {

    private String shortText;
    private String longText;
    private String color;
    /**
     * Public, so callers can assign it directly as well as through setIconURL.
     */
    public String iconURL;
    /**
     * Public as well, so setHighlightedInfo is not the only way to change it.
     */
    public String highlightedInfo;

    public void setShortText(String text) {
        this.shortText = text;
    }

    public String getShortText() {
        return shortText;
    }

    public void setLongText(String text) {
        this.longText = text;
    }

    public String getLongText() {
        return longText;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return this.color;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }
    public String getHighlightedInfo () {
        return highlightedInfo;
    }

    public void setHighlightedInfo (String info) {
        highlightedInfo = info;
    }

    @Override
    public String toString() {
        // Prints only shortText, longText and color, so iconURL and highlightedInfo do not appear
        // in the output.
        return "MobilityServiceNotification{" +
                "shortText='" + shortText + '\'' +
                ", longText='" + longText + '\'' +
                ", color='" + color + '\'' +
                '}';
    }
}
