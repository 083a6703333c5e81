/*
 * Builds a two-layer drawable for a transit bus marker: a base shape tinted with the given color,
 * with an untinted top icon drawn over it.
 */
package com.caldalio.umabase.ui.drawables.transit;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;

public class TransitBusMarkerBackground extends LayerDrawable {

    /**
     * Static because it has to run as the argument to super, before the instance exists.
     */
    private static Drawable[] _buildLayers(TakseeUIController tuiController, int color) {

        Drawable dBackground = tuiController.getContext().getDrawable(R.drawable.bg_transit_bus_base);
        dBackground.setTint(color);
        // SRC_ATOP keeps the base shape's alpha and replaces only its visible pixels with the tint
        // color.
        dBackground.setTintMode(PorterDuff.Mode.SRC_ATOP);

        Drawable dBusIcon = tuiController.getContext().getDrawable(R.drawable.bg_transit_bus_top);

        Drawable[] drawables = new Drawable[2];
        drawables[0] = dBackground;
        drawables[1] = dBusIcon;
        return drawables;
    }

    public TransitBusMarkerBackground(TakseeUIController tuiController, int color) {
        super(_buildLayers(tuiController, color));
    }
}
