/*
 * Carries one qr string; toString wraps it in quotes, so an unset qr prints as qr='null' with the
 * quotes kept.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

public class TransitTicketCodeResponseBean {
    public String qr;

    @Override
    public String toString( ) {
        return "TransitTicketCodeResponseBean{" + "qr='" + qr + '\'' + '}';
    }
}
