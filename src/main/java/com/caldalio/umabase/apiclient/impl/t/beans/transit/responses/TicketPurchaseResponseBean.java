/*
 * Holds the single TransitTicketBean returned for a ticket purchase, printed through its own
 * toString.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

public class TicketPurchaseResponseBean {

    public TransitTicketBean ticketMessage;

    @Override
    public String toString() {
        return "TicketPurchaseResponseBean{" +
                "ticketMessage=" + ticketMessage +
                '}';
    }
}
