/*
 * Reports ticket validation: the resulting ticket on success, or an error message on failure.
 */
package com.caldalio.umabase.controller.callbacks.transit;

import com.caldalio.umabase.model.transit.TransitTicket;

public interface ProcessTransitTicketValidationCallback {
    void onProcessTransitTicketValidatioOk(TransitTicket transitTicket);
    void onProcessTransitTicketValidatioError(String error);
}
