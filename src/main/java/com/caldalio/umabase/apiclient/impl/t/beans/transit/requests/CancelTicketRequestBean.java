/*
 * Carries one long id for the ticket named in a cancel request; unset, it stays 0.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.requests;

public class CancelTicketRequestBean {
    public long idTicketToInvoice;
}
