/*
 * Holds recent tickets as a TransitTicketBean array, printed element by element, or as null when
 * absent.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import java.util.Arrays;

public class RecentTicketsResponseBean {

    public TransitTicketBean[] tickets;

    @Override
    public String toString() {
        return "RecentTicketsResponseBean{" +
                "tickets=" + Arrays.toString(tickets) +
                '}';
    }
}
