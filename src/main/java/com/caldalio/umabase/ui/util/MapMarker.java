/*
 * Plain description of one marker to add through MapHelper: position, optional icon and anchor,
 * optional title and snippet text, and an int type that becomes the marker tag used for zoom
 * filtering. An anchor of -1 means unset, and MapHelper then uses the bottom centre of the icon.
 * Changes made after adding do not affect the marker already on the map.
 */
package com.caldalio.umabase.ui.util;

import com.google.android.gms.maps.model.BitmapDescriptor;

public class MapMarker {

    private BitmapDescriptor icon;

    private double lat;
    private double lon;

    private float anchorVert = -1;
    private float anchorHor = -1;

    private String label;
    private String text;

    private int type;

    /**
     * Type codes read back by MapHelper's marker-type filters; 0 is what MapHelper reports for
     * markers without a type tag.
     */
    public static final int TYPE_PICKUP = 1;
    public static final int TYPE_DEST = 2;
    public static final int TYPE_CAR = 3;
    public static final int TYPE_PARKING_ENTRANCE = 4;

    public MapMarker(double lat, double lon, BitmapDescriptor icon, int type) {
        this.lat = lat;
        this.lon = lon;
        this.icon = icon;
        this.type = type;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lon;
    }

    public void setPosition(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public int getType() {
        return type;
    }

    public boolean isPickup() {
        return type == TYPE_PICKUP;
    }

    public boolean isDest() {
        return type == TYPE_DEST;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getAnchorVert() {
        return anchorVert;
    }

    public float getAnchorHor() {
        return anchorHor;
    }

    public void setAnchor(float anchorHor, float anchorVert) {
        this.anchorHor = anchorHor;
        this.anchorVert = anchorVert;
    }
}
