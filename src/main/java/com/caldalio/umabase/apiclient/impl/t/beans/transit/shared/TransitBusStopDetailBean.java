/*
 * Extends TransitBusStopBean with a stop's image URL, address, distance and minutes as display
 * strings, a favourite flag, a tracking refresh interval in seconds, actions, the lines that serve
 * it, and its notifications.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.shared;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.MobilityServiceActionBean;

import java.util.Arrays;

public class TransitBusStopDetailBean extends TransitBusStopBean {

    public String stopImageUrl;
    public String stopAddress;
    /**
     * Kept as a String, and toString prints it under the label displayDistanceToStop.
     */
    public String metersToPoint;
    public String displayMinutesToPoint;

    public boolean isFavourite;
    /**
     * An int count of seconds; it is 0 when not set.
     */
    public int secondsToUpdateTracking;
    public MobilityServiceActionBean[] actions;

    public TransitBusLineBean[] lines;
    public BusStopNotificationBean[] notifications;

    /**
     * Prints most inherited fields but not stopDescription or autoSelected; the three arrays go
     * through Arrays.toString, so each action, line and notification prints with its own toString.
     */
    @Override
    public String toString() {
        return "TransitBusStopDetailBean{" +
                "idStop='" + idStop + '\'' +
                ", stopName='" + stopName + '\'' +
                ", supplierName='" + supplierName + '\'' +
                ", stopImageUrl='" + stopImageUrl + '\'' +
                ", stopAddress='" + stopAddress + '\'' +
                ", displayDistanceToStop='" + metersToPoint + '\'' +
                ", displayMinutesToPoint='" + displayMinutesToPoint + '\'' +
                ", isFavourite=" + isFavourite +
                ", secondsToUpdateTracking=" + secondsToUpdateTracking +
                ", supplierType=" + supplierType +
                ", idSupplier=" + idSupplier +
                ", lat=" + lat +
                ", lon=" + lon +
                ", actions=" + Arrays.toString(actions) +
                ", lines=" + Arrays.toString(lines) +
                ", notifications=" + Arrays.toString(notifications) +
                '}';
    }
}
