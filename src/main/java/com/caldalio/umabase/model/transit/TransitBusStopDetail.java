/*
 * Adds stop-screen detail to a bus stop: image URL, address, display strings for distance and
 * minutes, a favourite flag and a secondsToUpdateTracking value. It also holds arrays of actions,
 * booking notifications, lines and booking breaks. All of these fields except bookingBreaks are
 * public and also have getters and setters. findLine picks a line by id, and getFirstWebAction
 * picks the first web-type action, both by linear scan.
 */
package com.caldalio.umabase.model.transit;

import com.caldalio.umabase.model.booking.BookingNotification;
import com.caldalio.umabase.model.shared.MobilityServiceAction;
import com.caldalio.umabase.model.user.BookingBreak;

import java.util.Arrays;

public class TransitBusStopDetail extends TransitBusStop {

    private BookingBreak[] bookingBreaks;

    public String stopImageUrl;
    public String stopAddress;
    public String displayDistanceToStop;
    public String displayMinutesToPoint;
    public boolean isFavourite;
    public int secondsToUpdateTracking;

    public MobilityServiceAction[] actions;
    public BookingNotification[] notifications;
    public TransitBusLine[] lines;

    public String getStopImageUrl() {
        return stopImageUrl;
    }

    public void setStopImageUrl(String stopImageUrl) {
        this.stopImageUrl = stopImageUrl;
    }

    public String getStopAddress() {
        return stopAddress;
    }

    public void setStopAddress(String stopAddress) {
        this.stopAddress = stopAddress;
    }

    public String getDisplayDistanceToStop() {
        return displayDistanceToStop;
    }

    public void setDisplayDistanceToStop(String displayDistanceToStop) {
        this.displayDistanceToStop = displayDistanceToStop;
    }

    public String getDisplayMinutesToPoint() {
        return displayMinutesToPoint;
    }

    public void setDisplayMinutesToPoint(String displayMinutesToPoint) {
        this.displayMinutesToPoint = displayMinutesToPoint;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public int getSecondsToUpdateTracking() {
        return secondsToUpdateTracking;
    }

    public void setSecondsToUpdateTracking(int secondsToUpdateTracking) {
        this.secondsToUpdateTracking = secondsToUpdateTracking;
    }

    public MobilityServiceAction[] getActions() {
        return actions;
    }

    public void setActions(MobilityServiceAction[] actions) {
        this.actions = actions;
    }

    public TransitBusLine[] getLines() {
        return lines;
    }

    public void setLines(TransitBusLine[] lines) {
        this.lines = lines;
    }

    public BookingNotification[] getNotifications() {
        return notifications;
    }

    public void setNotifications(BookingNotification[] notifications) {
        this.notifications = notifications;
    }

    public void setBookingBreaks(BookingBreak[] bookingBreaks) {
        this.bookingBreaks = bookingBreaks;
    }

    public BookingBreak[] getBookingBreaks() {
        return bookingBreaks;
    }

    /**
     * Prints idStop and stopName twice, once among the detail fields and again among the parent
     * fields. The parent's description, autoSelected and idSupplier are not printed.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TransitBusStopDetail{");
        sb.append("idStop='").append(idStop).append('\'');
        sb.append(", stopName='").append(stopName).append('\'');
        sb.append(", stopImageUrl='").append(stopImageUrl).append('\'');
        sb.append(", stopAddress='").append(stopAddress).append('\'');
        sb.append(", displayDistanceToStop='").append(displayDistanceToStop).append('\'');
        sb.append(", displayMinutesToPoint='").append(displayMinutesToPoint).append('\'');
        sb.append(", isFavourite=").append(isFavourite);
        sb.append(", secondsToUpdateTracking=").append(secondsToUpdateTracking);
        //PARENT
        sb.append(", supplierType=").append(supplierType);
        sb.append(", lat=").append(lat);
        sb.append(", lon=").append(lon);
        sb.append(", idStop='").append(idStop).append('\'');
        sb.append(", stopName='").append(stopName).append('\'');
        sb.append(", supplierName='").append(supplierName).append('\'');
        //CHILD
        sb.append(", actions=").append(Arrays.toString(actions));
        sb.append(", notifications=").append(Arrays.toString(notifications));
        sb.append(", lines=").append(Arrays.toString(lines));
        sb.append(", bookingBreaks=").append(Arrays.toString(bookingBreaks));
        sb.append('}');
        return sb.toString();
    }

    /**
     * Returns the first line whose getId equals idLine. It returns null when lines is null, empty
     * or has no match. idLine is not null-checked, so a null argument with a non-empty lines array
     * throws NullPointerException.
     */
    public TransitBusLine findLine(String idLine)
    {
        TransitBusLine ret = null;

        if (this.lines != null && this.lines.length > 0) {
            // The ret == null test in the loop makes the earliest matching line win.
            for(int i=0; ret == null && i < this.lines.length; i++) {
                ret = this.lines[i];
                if (!idLine.equals(ret.getId())) {
                    ret = null;
                }
            }
        }

        return ret;
    }

    /**
     * Scans actions in order and returns the first one whose isTypeWeb is true. It returns null
     * when the array is null, empty or holds no web action.
     */
    public MobilityServiceAction getFirstWebAction()
    {
        MobilityServiceAction ret = null;
        if (this.actions != null && this.actions.length > 0)
        {
            for(int i=0; ret == null && i < this.actions.length; i++) {
                ret = this.actions[i];
                if (!ret.isTypeWeb()) {
                    ret = null;
                }
            }
        }
        return ret;
    }

}
