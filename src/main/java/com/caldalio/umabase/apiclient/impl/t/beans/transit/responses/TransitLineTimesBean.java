/*
 * Holds planned arrivals as an array of labelled periods, each carrying its own entries.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import java.util.Arrays;

public class TransitLineTimesBean {

    public TransitLineTimePeriodBean[] plannedArrivals;

    @Override
    public String toString() {
        return "TransitLineTimesBean{" +
                "plannedArrivals=" + Arrays.toString(plannedArrivals) +
                '}';
    }
}
