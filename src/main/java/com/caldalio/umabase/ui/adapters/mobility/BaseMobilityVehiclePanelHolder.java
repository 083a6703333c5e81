/*
 * Base for map panels that show details of one selected mobility vehicle. It holds the UI
 * controller, the map scene and the container that a subclass inflates its panel into. Its bind
 * does nothing, so a subclass that only calls super.bind shows no vehicle data.
 */
package com.caldalio.umabase.ui.adapters.mobility;

import android.view.ViewGroup;

import com.caldalio.umabase.model.mobility.MobilityVehicle;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.mobility.MobilityMapScene;

public abstract class BaseMobilityVehiclePanelHolder {


    // --------------------------------------------------------------------------------------------
    // members
    // --------------------------------------------------------------------------------------------
    protected final TakseeUIController tuiController;
    protected final MobilityMapScene mobilityMapScene;
    /**
     * Container that subclasses add their panel views to; the base itself adds nothing to it.
     */
    protected final ViewGroup parent;

    // --------------------------------------------------------------------------------------------
    // constructor
    // --------------------------------------------------------------------------------------------
    protected BaseMobilityVehiclePanelHolder(TakseeUIController tuiController,
                                             MobilityMapScene mobilityMapScene,
                                             ViewGroup parent)
    {
        this.tuiController = tuiController;
        this.mobilityMapScene = mobilityMapScene;
        this.parent = parent;
    }

    // --------------------------------------------------------------------------------------------
    // bind
    // --------------------------------------------------------------------------------------------
    public void bind(MobilityVehicle vehicle, boolean pendingBooking)
    {

    }
}
