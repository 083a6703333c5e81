/*
 * Holds a stop notification's long text and color string; toString prints both in quotes.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.shared;

public class BusStopNotificationBean {

    public String longText;
    public String color;

    @Override
    public String toString() {
        return "BusStopNotificationBean{" +
                "longText='" + longText + '\'' +
                ", color='" + color + '\'' +
                '}';
    }
}
