package com.caldalio.umabase.model.transit;

/**
 * A geometry of a transit trip route: its type and its encoded polyline.
 */
public class TransitGeometry {

    private String type;
    private String encodedPolyline;

    public void setType(String type) {
        this.type = type;
    }

    public String getEncodedPolyline() {
        return encodedPolyline;
    }

    public void setEncodedPolyline(String encodedPolyline) {
        this.encodedPolyline = encodedPolyline;
    }
}
