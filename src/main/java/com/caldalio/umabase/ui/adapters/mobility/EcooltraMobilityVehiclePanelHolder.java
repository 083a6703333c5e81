/*
 * Vehicle panel holder that keeps the shared controller, scene and parent references but inflates
 * no layout and adds no views to the parent.
 */
package com.caldalio.umabase.ui.adapters.mobility;

import android.view.ViewGroup;

import com.caldalio.umabase.model.mobility.MobilityVehicle;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.mobility.MobilityMapScene;

public class EcooltraMobilityVehiclePanelHolder extends BaseMobilityVehiclePanelHolder
{
    // --------------------------------------------------------------------------------------------
    // constructor
    // --------------------------------------------------------------------------------------------
    public EcooltraMobilityVehiclePanelHolder(final TakseeUIController tuiController,
                                              final MobilityMapScene mobilityMapScene,
                                              ViewGroup parent)
    {
        // Only stores the controller, scene and parent in the base fields.
        super(tuiController, mobilityMapScene, parent);
    }

    // --------------------------------------------------------------------------------------------
    // bind
    // --------------------------------------------------------------------------------------------

        @Override
        public void bind(MobilityVehicle vehicle, boolean pendingBooking) {
            // Delegates to the empty base bind, so binding a vehicle changes nothing on screen.
            super.bind(vehicle, pendingBooking);
        }
}
