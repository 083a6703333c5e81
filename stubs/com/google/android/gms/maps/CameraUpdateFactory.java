// Stand-in for com.google.android.gms.maps.CameraUpdateFactory of the Google Maps SDK for Android
// (play-services-maps): camera moves to a position, to a point at the current zoom, or to show a
// rectangle with a padding (the zoom worked out in Web Mercator for the map's view size).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(GoogleMap map) {
                return cameraPosition;
            }
        });
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(GoogleMap map) {
                CameraPosition c = map.getCameraPosition();
                return new CameraPosition(latLng, c.zoom, c.tilt, c.bearing);
            }
        });
    }

    /**
     * The largest zoom at which the bounds fit in the view less the padding on each side, centred
     * on the bounds. As in the SDK, a padding that leaves no room throws IllegalStateException.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Move() {
            @Override
            public CameraPosition apply(GoogleMap map) {
                int w = map.getViewWidth() - 2 * padding;
                int h = map.getViewHeight() - 2 * padding;
                if (w <= 0 || h <= 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): View size is too small after padding is applied.");
                }
                double west = Projection.mercatorX(bounds.southwest.longitude);
                double east = Projection.mercatorX(bounds.northeast.longitude);
                if (east < west) east += 1.0; // the bounds cross the 180th meridian
                double north = Projection.mercatorY(bounds.northeast.latitude);
                double south = Projection.mercatorY(bounds.southwest.latitude);
                double tile = Projection.worldSize(0, map.getDensity());
                double zoomX = east > west ? log2(w / (tile * (east - west))) : GoogleMap.MAX_ZOOM;
                double zoomY = south > north ? log2(h / (tile * (south - north))) : GoogleMap.MAX_ZOOM;
                float zoom = (float) Math.min(GoogleMap.MAX_ZOOM, Math.min(zoomX, zoomY));
                LatLng center = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
                return new CameraPosition(center, zoom, 0, 0);
            }
        });
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
