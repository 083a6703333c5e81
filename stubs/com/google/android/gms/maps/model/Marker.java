// Stand-in for com.google.android.gms.maps.model.Marker of the Google Maps SDK for Android
// (play-services-maps): a marker that a GoogleMap stand-in keeps until it is removed.
package com.google.android.gms.maps.model;

public final class Marker {
    /** The map that holds this marker: it takes the marker off on remove() and redraws on changes. */
    public interface Owner {
        void onRemove(Object shape);

        void onChange();
    }

    private final Owner owner;
    private final String id;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private final String title;
    private final String snippet;
    private float alpha;
    private final float zIndex;
    private Object tag;

    public Marker(Owner owner, String id, MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position set: a position is required.");
        }
        this.owner = owner;
        this.id = id;
        this.position = options.position;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.title = options.title;
        this.snippet = options.snippet;
        this.alpha = options.alpha;
        this.zIndex = options.zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        if (latlng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = latlng;
        owner.onChange();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        owner.onRemove(this);
    }

    @Override
    public String toString() {
        return "Marker{" + id + " at " + position + ", title=" + title + "}";
    }
}
