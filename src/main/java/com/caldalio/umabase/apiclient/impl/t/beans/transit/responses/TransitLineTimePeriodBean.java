/*
 * Groups arrival entries under a label and a long timestamp; toString leaves out the class name
 * and expands the entries element by element.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import java.util.Arrays;

public class TransitLineTimePeriodBean {


    public String label;
    public long timestamp;
    public TransitLineTimeEntryBean[] entries;

    @Override
    public String toString() {
        return "{" +
                "label='" + label + '\'' +
                ", timestamp=" + timestamp +
                ", entries=" + Arrays.toString(entries) +
                '}';
    }
}
