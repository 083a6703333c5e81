/*
 * Wraps a bus stop and its map position as an item for the map clustering library, with no title
 * or snippet.
 */
package com.caldalio.umabase.ui.adapters.transit;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class TransitMapClusterItem implements ClusterItem {

    private final LatLng position;
    private final TransitBusStop busStop;

    public TransitMapClusterItem(LatLng position, TransitBusStop busStop) {
        this.position = position;
        this.busStop = busStop;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    public TransitBusStop getBusStop() {
        return busStop;
    }

    /**
     * The marker icon depends only on highlighting, not on the stop: the big generic bus marker
     * when highlighted, the normal one otherwise.
     */
    public int getMarkerDrawableResId(boolean highlighted) {
        return highlighted ? R.drawable.ic_mapmarker_bus_generic_big : R.drawable.ic_mapmarker_bus_generic;
    }
}
