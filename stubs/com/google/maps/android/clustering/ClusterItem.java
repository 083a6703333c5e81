// Stand-in for com.google.maps.android.clustering.ClusterItem of android-maps-utils (built on the
// Google Maps SDK, which is a stand-in here too): an item with a position that may be clustered.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
