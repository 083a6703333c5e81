/*
 * Holds the tickets from a title purchase; TransitTicketBean is used without an import, so it sits
 * in this same package.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import java.util.Arrays;

public class PurchaseTitleTicketsResponseBean {

    public TransitTicketBean[] tickets;


    @Override
    public String toString() {
        return "PurchaseTitleTicketsResponseBean{" +
                "tickets=" + Arrays.toString(tickets) +
                '}';
    }
}
