/*
 * Holds a single ticket, a TransitTicketBean from this package, as the detail payload; a null
 * ticket prints as null.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

public class TicketDetailsResponseBean {

    public TransitTicketBean ticketMessage;

    @Override
    public String toString() {
        return "TicketDetailsResponseBean{" +
                "ticketToInvoice=" + ticketMessage +
                '}';
    }
}
