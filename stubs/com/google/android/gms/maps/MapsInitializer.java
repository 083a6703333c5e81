// Stand-in for com.google.android.gms.maps.MapsInitializer of the Google Maps SDK for Android
// (play-services-maps). The stand-in map needs no renderer, so there is nothing to load; as in the
// SDK, a null context is refused.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        return 0; // ConnectionResult.SUCCESS
    }
}
