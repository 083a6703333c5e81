/*
 * Chooses and builds the vehicle detail panel holder for a provider code by testing the
 * MobilityVehicle provider predicates in order; the first match wins. Muving and ECooltra codes
 * both get the Muving holder, and BiciMad codes get the BiciMad holder. Building a holder is also
 * what inflates its panel into the container.
 */
package com.caldalio.umabase.ui.adapters.mobility;

import android.view.ViewGroup;

import com.caldalio.umabase.model.mobility.MobilityVehicle;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.mobility.MobilityMapScene;

public class MobilityVehiclePanelHolderFactory {

    //region Public Methods
    public static BaseMobilityVehiclePanelHolder buildHolder(final TakseeUIController uiController,
                                                           final MobilityMapScene mobilityMapScene,
                                                           final ViewGroup container,
                                                           final String providerCode) {
        // An unrecognised provider code leaves this null, so callers receive null and must check
        // for it.
        BaseMobilityVehiclePanelHolder holder = null;
        if (MobilityVehicle.isProviderMuving(providerCode))
            holder = new MuvingMobilityVehiclePanelHolder(uiController, mobilityMapScene, container);
        else if (MobilityVehicle.isProviderBiciMad(providerCode))
            holder = new BicimadMobilityVehiclePanelHolder(uiController, mobilityMapScene, container);
        else if (MobilityVehicle.isProviderECooltra(providerCode))
            holder = new MuvingMobilityVehiclePanelHolder(uiController, mobilityMapScene, container);
        return holder;
    }
    //endregion
}
