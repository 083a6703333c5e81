/*
 * Immutable supplier type: a numeric type, a color, a busup-mode flag and four map-marker image
 * URLs, all fixed by the constructor. Equality compares every field, while the hash uses only
 * type. Equal objects therefore always hash alike, and SupplierTypeConfig keys them by getType.
 */
package com.caldalio.umabase.model.transit;

import java.util.Objects;

public class SupplierType {

    private final int type;
    private final String color;
    private final boolean busupMode;

    private final String imageMapMarkerDotURL;
    private final String imageMapMarkerURL;
    private final String imageMapMarkerSelectedURL;
    private final String imageMapMarkerMiniURL;

    public SupplierType(int type, String color, boolean busupMode, String imageMapMarkerDotURL, String imageMapMarkerURL, String imageMapMarkerSelectedURL, String imageMapMarkerMiniURL) {
        this.type = type;
        this.color = color;
        this.busupMode = busupMode;
        this.imageMapMarkerDotURL = imageMapMarkerDotURL;
        this.imageMapMarkerURL = imageMapMarkerURL;
        this.imageMapMarkerSelectedURL = imageMapMarkerSelectedURL;
        this.imageMapMarkerMiniURL = imageMapMarkerMiniURL;
    }

    public boolean isBusupMode() {
        return busupMode;
    }

    public String getImageMapMarkerDotURL() {
        return imageMapMarkerDotURL;
    }

    public String getImageMapMarkerURL() {
        return imageMapMarkerURL;
    }

    public String getImageMapMarkerSelectedURL() {
        return imageMapMarkerSelectedURL;
    }

    public String getImageMapMarkerMiniURL() {
        return imageMapMarkerMiniURL;
    }

    public int getType() {
        return type;
    }

    public String getColor() {
        return color;
    }

    /**
     * Uses instanceof, so an instance of a subclass can compare equal to a SupplierType that has
     * the same field values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SupplierType)) return false;
        SupplierType that = (SupplierType) o;
        // Objects.equals treats two null strings as equal.
        return  type == that.type &&
                this.busupMode == that.busupMode &&
                Objects.equals(color, that.color) &&
                Objects.equals(imageMapMarkerDotURL, that.imageMapMarkerDotURL) &&
                Objects.equals(imageMapMarkerURL, that.imageMapMarkerURL) &&
                Objects.equals(imageMapMarkerSelectedURL, that.imageMapMarkerSelectedURL) &&
                Objects.equals(imageMapMarkerMiniURL, that.imageMapMarkerMiniURL) ;
    }

    /**
     * Hashing only type stays consistent with equals. Two objects with the same type but different
     * URLs share a hash bucket yet remain unequal.
     */
    @Override
    public int hashCode() {
        return Objects.hash(type);
    }
}
