// Stand-in for com.google.android.gms.maps.model.Polyline of the Google Maps SDK for Android
// (play-services-maps): a line that a GoogleMap stand-in keeps until it is removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final Marker.Owner owner;
    private final List<LatLng> points;
    private final float width;
    private final int color;

    public Polyline(Marker.Owner owner, PolylineOptions options) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        owner.onRemove(this);
    }
}
