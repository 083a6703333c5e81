/*
 * Route of one trip on a line: the line id, label and name, a track string, the stop list, a color
 * and a line-info text. TransitBusLineDetail.buildFromTripRoute reads these values. It uses track
 * as its encoded route, color as its color and lineInfo as its subtitle, and does not copy idLine.
 */
package com.caldalio.umabase.model.transit;

import java.util.Arrays;

public class TransitLineTripRoute {

    private String idLine;
    private String lineLabel;
    private String lineName;
    /**
     * Copied into encodedRoute by TransitBusLineDetail.buildFromTripRoute.
     */
    private String track;
    private TransitBusStop[] stopList;
    private String color;

    /**
     * Copied into the subtitle of TransitBusLineDetail by buildFromTripRoute.
     */
    private String lineInfo;

    public String getIdLine() {
        return idLine;
    }

    public void setIdLine(String idLine) {
        this.idLine = idLine;
    }

    public String getLineLabel() {
        return lineLabel;
    }

    public void setLineLabel(String lineLabel) {
        this.lineLabel = lineLabel;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public TransitBusStop[] getStopList() {
        return stopList;
    }

    public void setStopList(TransitBusStop[] stopList) {
        this.stopList = stopList;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setLineInfo(String lineInfo) {
        this.lineInfo = lineInfo;
    }

    public String getLineInfo() {
        return lineInfo;
    }

    /**
     * Prints the stop list through Arrays.toString, so each stop's own toString appears inline.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TransitLineTripRoute{");
        sb.append("idLine='").append(idLine).append('\'');
        sb.append(", lineLabel='").append(lineLabel).append('\'');
        sb.append(", lineName='").append(lineName).append('\'');
        sb.append(", track='").append(track).append('\'');
        sb.append(", stopList=").append(Arrays.toString(stopList));
        sb.append(", color='").append(color).append('\'');
        sb.append(", lineInfo='").append(lineInfo).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
