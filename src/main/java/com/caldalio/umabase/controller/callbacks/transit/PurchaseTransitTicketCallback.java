/*
 * Reports a purchase: the ticket and a message on success, or an error with a retryable flag.
 */
package com.caldalio.umabase.controller.callbacks.transit;

import com.caldalio.umabase.model.transit.TransitTicket;

public interface PurchaseTransitTicketCallback {
    void onProcessTransitTicketPurchaseOk(TransitTicket transitTicket, String mess);
    void onProcessTransitTicketPurchaseError(String error, boolean retryable);
}
