/*
 * Describes one map zone: an id, whether parking is allowed in it, one or more encoded area
 * strings, and stroke and fill styling. All styling values, width and opacity included, are kept
 * as strings and are not parsed or checked here.
 */
package com.caldalio.umabase.model.mobility;

import java.util.Arrays;

public class MobilityParkingZone {
    private long idGeoArea;
    private boolean canPark;
    /**
     * Several strings let one zone consist of more than one area; the array is stored and returned
     * without copying.
     */
    private String[] encodedGeoAreas;
    private String strokeColor;
    private String strokeWidth;
    private String strokeOpacity;
    private String fillColor;
    private String fillOpacity;

    public long getIdGeoArea() {
        return idGeoArea;
    }

    public void setIdGeoArea(long idGeoArea) {
        this.idGeoArea = idGeoArea;
    }

    /**
     * False on a new instance, so a zone reads as non-parkable until this is set.
     */
    public boolean isCanPark() {
        return canPark;
    }

    public void setCanPark(boolean canPark) {
        this.canPark = canPark;
    }

    public String[] getEncodedGeoAreas() {
        return encodedGeoAreas;
    }

    /**
     * Named in the singular, yet it replaces the whole array that getEncodedGeoAreas returns.
     */
    public void setEncodedGeoArea(String[] encodedGeoAreas) {
        this.encodedGeoAreas = encodedGeoAreas;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public String getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(String strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public String getStrokeOpacity() {
        return strokeOpacity;
    }

    public void setStrokeOpacity(String strokeOpacity) {
        this.strokeOpacity = strokeOpacity;
    }

    public String getFillColor() {
        return fillColor;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public String getFillOpacity() {
        return fillOpacity;
    }

    public void setFillOpacity(String fillOpacity) {
        this.fillOpacity = fillOpacity;
    }

    @Override
    public String toString() {
        return "MobilityParkingZone{" +
                "idGeoArea=" + idGeoArea +
                ", canPark=" + canPark +
                ", encodedGeoAreas=" + Arrays.toString(encodedGeoAreas) +
                ", strokeColor='" + strokeColor + '\'' +
                ", strokeWidth='" + strokeWidth + '\'' +
                ", strokeOpacity='" + strokeOpacity + '\'' +
                ", fillColor='" + fillColor + '\'' +
                ", fillOpacity='" + fillOpacity + '\'' +
                '}';
    }
}
