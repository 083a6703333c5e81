/*
 * Wraps a single BusStopLineTrackingInfoBean in the field lines; toString calls that bean's own
 * toString.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.shared;

public class BusStopTrackingInfoBean {

    public BusStopLineTrackingInfoBean lines;

    @Override
    public String toString() {
        return "{" +
                "lines=" + lines +
                '}';
    }
}
