package com.caldalio.umabase.model.transit;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * One planned arrival of a bus line at a stop, a row of the timetable list. Its trip and
 * shape ids let the app ask for the route of that trip.
 */
public class TransitLineTimeEntry extends TransitLineTimeAbstractListItem {

    public TransitLineTimeEntry() {
        super(TYPE_ENTRY);
    }

    private String arrivalTime;
    private String serviceId;
    private String tripId;
    private String shapeId;
    private String busLineLabel;
    private String busLineName;
    private String lineInfo;

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getShapeId() {
        return shapeId;
    }

    public void setShapeId(String shapeId) {
        this.shapeId = shapeId;
    }

    public String getBusLineLabel() {
        return busLineLabel;
    }

    public void setBusLineLabel(String busLineLabel) {
        this.busLineLabel = busLineLabel;
    }

    public String getBusLineName() {
        return busLineName;
    }

    public void setBusLineName(String busLineName) {
        this.busLineName = busLineName;
    }

    public String getLineInfo() {
        return lineInfo;
    }

    public void setLineInfo(String lineInfo) {
        this.lineInfo = lineInfo;
    }


    /**
     * The trip route is asked by trip and shape, so both are needed.
     */
    @JsonIgnore
    public boolean canRequestRoute() {
        return tripId != null && tripId.length() > 0 && shapeId != null && shapeId.length() > 0;
    }
}
