/*
 * Callback that reports whether a Bluetooth validation of a pending transit pass succeeded, with
 * the response text and the validation it concerns.
 */
package com.caldalio.umabase.ui.scenes.transit;

import com.caldalio.umabase.model.transit.TransitPassPendingValidation;

public interface ITransitPassValidationByBluetoothScene {

    void onProcessTransitTicketValidationByBT(boolean optSuccess, String response, TransitPassPendingValidation validation);
}
