package com.caldalio.umabase.ui.overlays;

import android.view.View;

import com.caldalio.umabase.ui.TakseeUIController;

/**
 * Widget que es col·loca en el OverlayLayout
 */
public abstract class UIOverlay {

    // PROPERTIES
    protected View contentView;
    protected TakseeUIController tuiController;


    /**
     * Only one overlay is shown at a time. Building any overlay first removes the current overlay
     * view.
     */
    protected UIOverlay(TakseeUIController tuiController, int layoutId) {
        this.tuiController = tuiController;

        // Esborram l'overlay anterior, en cas que n'hi hagi
        tuiController.removeOverlayView();

        View v = tuiController.inflateView(layoutId);
        this.contentView = v;
        if(v!=null) {
            // Si el layout s'ha carregat, l'afegim al UIController
            tuiController.setOverlayView(v);
        }
    }


    /**
     * contentView is null when inflation returned null, and this call then throws. Subclasses call
     * it from their constructors.
     */
    protected <T extends View> T findViewById(int id) {
        return contentView.findViewById(id);
    }
}
