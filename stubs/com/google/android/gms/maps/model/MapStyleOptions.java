// Stand-in for com.google.android.gms.maps.model.MapStyleOptions of the Google Maps SDK for Android
// (play-services-maps): a map style, a JSON array of style rules read from a raw resource.
package com.google.android.gms.maps.model;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class MapStyleOptions {
    final String json;

    public MapStyleOptions(String json) {
        if (json == null) {
            throw new NullPointerException("json must not be null");
        }
        this.json = json;
    }

    /** As in the SDK, a raw resource that cannot be read throws Resources.NotFoundException. */
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new MapStyleOptions(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new android.content.res.Resources.NotFoundException("failed to read resource " + resourceId + ": " + e);
        }
    }

    /** The style's JSON text. */
    @Override
    public String toString() {
        return json;
    }
}
