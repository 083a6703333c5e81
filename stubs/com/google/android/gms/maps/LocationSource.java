// Stand-in for com.google.android.gms.maps.LocationSource of the Google Maps SDK for Android
// (play-services-maps): a source of positions for the map's my-location layer.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
