/*
 * Reports ticket validation: the ticket on success, or an error message with a retryable flag.
 */
package com.caldalio.umabase.controller.callbacks.transit;

import com.caldalio.umabase.model.transit.TransitTicket;

public interface ProcessTransitTicketValidationBTCallback {
    void onProcessTransitTicketValidationBTOk(TransitTicket ticket);
    void onProcessTransitTicketValidationBTError(String error, boolean retryable);
}
