/*
 * Carries a maintenance notice: an enabled switch, an optional time window and the title, text and
 * image URL to show. isEnabledNow checks the switch and the window against the current clock. It
 * is kept out of Jackson serialization, while the plain getters and setters carry the fields.
 */
package com.caldalio.umabase.model.util;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Calendar;

public class ServerMaintenanceStatusMessage {

    /**
     * When false, isEnabledNow returns false whatever the dates are.
     */
    private boolean enabled;
    /**
     * Compared through getTimeInMillis, an absolute instant, so the Calendar's own time zone does
     * not change the result.
     */
    private Calendar dateUTCFrom;
    private Calendar dateUTCTo;
    private String title;
    private String text;
    private String imageUrl;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Calendar getDateUTCFrom() {
        return dateUTCFrom;
    }

    public void setDateUTCFrom(Calendar dateUTCFrom) {
        this.dateUTCFrom = dateUTCFrom;
    }

    public Calendar getDateUTCTo() {
        return dateUTCTo;
    }

    public void setDateUTCTo(Calendar dateUTCTo) {
        this.dateUTCTo = dateUTCTo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * True only when enabled and now lies inside the window, with both bounds inclusive and a null
     * bound leaving that side open. For example, if from is one hour ago and to is null, it gives
     * true; if to is one minute ago, it gives false.
     */
    @JsonIgnore
    public boolean isEnabledNow(){
        // Read once so that both bounds are checked against the same instant.
        final long now = System.currentTimeMillis();
        if ( enabled ){
            if ( this.dateUTCFrom == null || this.dateUTCFrom.getTimeInMillis() <= now ){
                if ( this.dateUTCTo == null || this.dateUTCTo.getTimeInMillis() >= now ){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "ServerMaintenanceStatusMessage{" +
                "enabled=" + enabled +
                ", dateUTCFrom=" + dateUTCFrom +
                ", dateUTCTo=" + dateUTCTo +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
