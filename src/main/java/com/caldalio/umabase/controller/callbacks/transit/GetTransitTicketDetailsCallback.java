/*
 * A single method for ticket details that receives the id, the ticket and an error string
 * together.
 */
package com.caldalio.umabase.controller.callbacks.transit;

import com.caldalio.umabase.model.transit.TransitTicket;

public interface GetTransitTicketDetailsCallback {
    void onGetTransitTicketDetail(long ticketId, TransitTicket ticketDetail, String error);
}
