/*
 * Reports buying tickets from a title: an array of tickets, or an error plus a retryable flag.
 */
package com.caldalio.umabase.controller.callbacks.transit;

import com.caldalio.umabase.model.transit.TransitTicket;

public interface PurchaseTransitTitleTicketCallback {
    void onTransitTitleTicketsPurchaseOk(TransitTicket[] transitTickets);
    void onTransitTitleTicketsPurchaseError(String error, boolean retryable);
}
