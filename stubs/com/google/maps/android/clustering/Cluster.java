// Stand-in for com.google.maps.android.clustering.Cluster of android-maps-utils (built on the
// Google Maps SDK, which is a stand-in here too): a group of items drawn as one marker.
package com.google.maps.android.clustering;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    Collection<T> getItems();

    int getSize();
}
