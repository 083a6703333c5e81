// Stand-in for com.google.maps.android.clustering.view.ClusterRenderer of android-maps-utils (built
// on the Google Maps SDK, which is a stand-in here too): what draws clusters on a map.
package com.google.maps.android.clustering.view;

import com.google.maps.android.clustering.ClusterItem;

public interface ClusterRenderer<T extends ClusterItem> {
}
