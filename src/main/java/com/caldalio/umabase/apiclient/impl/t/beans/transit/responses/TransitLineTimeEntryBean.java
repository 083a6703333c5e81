/*
 * Describes one planned arrival: its time as text, plus the ids of the service, trip and shape and
 * the labels of the line it belongs to.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

public class TransitLineTimeEntryBean {

    /**
     * Kept as a String, so nothing here parses the time and any format passes through as assigned.
     */
    public String arrivalTime;
    public String serviceId;
    public String tripId;
    public String shapeId;
    public String busLineLabel;
    public String busLineName;
    public String lineInfo;


    @Override
    public String toString() {
        return "TransitLineTimeEntryBean{" +
                "arrivalTime='" + arrivalTime + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", tripId='" + tripId + '\'' +
                ", shapeId='" + shapeId + '\'' +
                ", busLineLabel='" + busLineLabel + '\'' +
                ", busLineName='" + busLineName + '\'' +
                ", lineInfo='" + lineInfo + '\'' +
                '}';
    }
}
