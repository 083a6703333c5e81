/*
 * Holds the tracking info for each line at a stop; toString prints a bare brace block without the
 * class name.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.BusStopLineTrackingInfoBean;

import java.util.Arrays;

public class BusStopTrackingResponseBean {

    public BusStopLineTrackingInfoBean[] lines;

    @Override
    public String toString() {
        return "{" +
                "lines=" + Arrays.toString(lines) +
                '}';
    }
}
