/*
 * Describes one line's trip route: the line's id, label and name, a track string, its stops, a
 * color and line info.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.TransitBusStopBean;

import java.util.Arrays;

public class TransitLineTripRouteResponseBean {

    public String idLine;
    public String lineLabel;
    public String lineName;
    /**
     * Kept as raw text; nothing in this class decodes it.
     */
    public String track;
    /**
     * Printed element by element through each TransitBusStopBean's toString, so long routes give
     * long output.
     */
    public TransitBusStopBean[] stopList;
    public String color;
    public String lineInfo;

    @Override
    public String toString() {
        return "TransitLineTripRouteResponseBean{" +
                "idLine='" + idLine + '\'' +
                ", lineLabel='" + lineLabel + '\'' +
                ", lineName='" + lineName + '\'' +
                ", track='" + track + '\'' +
                ", stopList=" + Arrays.toString(stopList) +
                ", color='" + color + '\'' +
                ", lineInfo='" + lineInfo + '\'' +
                '}';
    }
}
