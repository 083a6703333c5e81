// Stand-in for com.google.maps.android.clustering.ClusterManager of android-maps-utils (built on
// the Google Maps SDK, which is a stand-in here too). The code names it only as the manager that
// its cluster renderers are made for.
package com.google.maps.android.clustering;

public class ClusterManager<T extends ClusterItem> {
}
