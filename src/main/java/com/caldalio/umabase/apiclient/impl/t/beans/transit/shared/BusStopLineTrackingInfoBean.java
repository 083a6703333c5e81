/*
 * Holds one line's live tracking data at a stop: the line id, a text about the next buses, and an
 * array of bus positions.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.shared;

import java.util.Arrays;

public class BusStopLineTrackingInfoBean {

    public String idLine;
    public String nextBusesInfo;
    public BusTrackingBean[] buses;

    /**
     * The buses array goes through Arrays.toString, so a null array prints as null.
     */
    @Override
    public String toString() {
        return "{" +
                "idLine='" + idLine + '\'' +
                ", nextBusesInfo='" + nextBusesInfo + '\'' +
                ", buses=" + Arrays.toString(buses) +
                '}';
    }
}
