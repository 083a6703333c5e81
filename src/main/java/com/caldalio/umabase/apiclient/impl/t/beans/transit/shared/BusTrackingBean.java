/*
 * Holds one bus position as two doubles, printed as {lat, lon}.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.shared;

public class BusTrackingBean {

    public double lat;
    public double lon;

    @Override
    public String toString() {
        // For example, lat 36.7 and lon -4.4 print as {36.7, -4.4}.
        return "{" + lat + ", " + lon + "}";
    }
}
