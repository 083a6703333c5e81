/*
 * Carries a single QR code string; nothing here checks it, so it may be null.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.requests;

public class CheckTicketsByQRRequestBean {

    public String qrCode;
}
