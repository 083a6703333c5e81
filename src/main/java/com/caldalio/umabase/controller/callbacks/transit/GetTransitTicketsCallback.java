/*
 * One method reports a page of tickets, an error string and whether the next page is loading.
 */
package com.caldalio.umabase.controller.callbacks.transit;

import com.caldalio.umabase.model.transit.TransitTicket;

public interface GetTransitTicketsCallback {
    void onGetTransitTickets(String error, TransitTicket[] tickets, boolean loadingNextPage);
}
