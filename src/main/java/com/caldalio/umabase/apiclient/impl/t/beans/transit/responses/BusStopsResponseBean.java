/*
 * Holds the list of stops returned; toString leaves out the class name and expands each stop
 * through Arrays.toString.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.TransitBusStopBean;

import java.util.Arrays;

public class BusStopsResponseBean {
    public TransitBusStopBean[]stops;

    @Override
    public String toString() {
        return "{" +
                "stops=" + Arrays.toString(stops) +
                '}';
    }
}
