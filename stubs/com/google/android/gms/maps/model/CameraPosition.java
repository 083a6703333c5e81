// Stand-in for com.google.android.gms.maps.model.CameraPosition of the Google Maps SDK for Android
// (play-services-maps): where the camera looks (target), its zoom, tilt and bearing.
package com.google.android.gms.maps.model;

/**
 * Lacks the SDK's equals and hashCode, so two positions with equal fields compare unequal.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        if (target == null) {
            throw new NullPointerException("camera target must not be null.");
        }
        if (tilt < 0.0f || tilt > 90.0f) {
            throw new IllegalArgumentException("Tilt needs to be between 0 and 90 inclusive: " + tilt);
        }
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt + 0.0f;
        this.bearing = (bearing <= 0.0f ? bearing % 360.0f + 360.0f : bearing) % 360.0f;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom, 0.0f, 0.0f);
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing + "}";
    }
}
