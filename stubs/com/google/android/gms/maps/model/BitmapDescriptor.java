// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of the Google Maps SDK for
// Android (play-services-maps): the image of a marker, kept as a drawable resource id or a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
