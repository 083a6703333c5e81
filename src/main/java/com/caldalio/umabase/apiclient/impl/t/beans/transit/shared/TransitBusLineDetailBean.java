/*
 * Extends TransitBusLineBean with the array of TransitBusStopBean that make up the line's stops.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.shared;

import java.util.Arrays;

public class TransitBusLineDetailBean extends TransitBusLineBean {

    public TransitBusStopBean[] stopList;

    /**
     * Replaces the parent's output without calling super.toString: it prints stopList first,
     * leaves out actions, and only shows a parent field that is listed here.
     */
    @Override
    public String toString() {
        return "TransitBusLineDetailBean{" +
                "stopList=" + Arrays.toString(stopList) +
                ", idLine='" + idLine + '\'' +
                ", lineLabel='" + lineLabel + '\'' +
                ", lineName='" + lineName + '\'' +
                ", lineTitle='" + lineTitle + '\'' +
                ", lineInfo='" + lineInfo + '\'' +
                ", color='" + color + '\'' +
                ", stopInfoList='" + stopInfoList + '\'' +
                ", direction='" + direction + '\'' +
                ", track='" + track + '\'' +
                '}';
    }
}
