// Stand-in for com.google.android.gms.maps.Projection of the Google Maps SDK for Android
// (play-services-maps): turns map points into view pixels and back, for the camera and view size it
// was made with, in Web Mercator as the SDK does (256 dp tiles, no tilt or bearing).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.worldSize = worldSize(camera.zoom, density);
        this.centerX = mercatorX(camera.target.longitude) * worldSize;
        this.centerY = mercatorY(camera.target.latitude) * worldSize;
        this.width = width;
        this.height = height;
    }

    /** Width of the whole world in px at the zoom. */
    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    /** Longitude as a fraction of the world width, 0 at -180. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world height, 0 at the top. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double mercatorX) {
        return mercatorX * 360.0 - 180.0;
    }

    static double latitude(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    public Point toScreenLocation(LatLng location) {
        double x = mercatorX(location.longitude) * worldSize - centerX;
        // The shorter way round the world.
        if (x > worldSize / 2) x -= worldSize;
        if (x < -worldSize / 2) x += worldSize;
        double y = mercatorY(location.latitude) * worldSize - centerY;
        return new Point((int) Math.round(x + width / 2.0), (int) Math.round(y + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (centerX + point.x - width / 2.0) / worldSize;
        double y = (centerY + point.y - height / 2.0) / worldSize;
        return new LatLng(latitude(Math.max(0, Math.min(1, y))), longitude(x));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }
}
