// Stand-in for com.google.android.gms.maps.model.Polygon of the Google Maps SDK for Android
// (play-services-maps): an area that a GoogleMap stand-in keeps until it is removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final Marker.Owner owner;
    private final List<LatLng> points;
    private final List<List<LatLng>> holes;

    public Polygon(Marker.Owner owner, PolygonOptions options) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
        this.holes = new ArrayList<>(options.holes);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        owner.onRemove(this);
    }
}
