/*
 * Carries a purchase request made of an entry channel, a payment profile id, a QR code and an
 * idTicketUnborn.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.requests;

public class PurchaseTicketRequest {

    public int entryChannel;
    public long idUserPaymentProfile;
    public String qrCode;
    public long idTicketUnborn;


    /**
     * qrCode is quoted, so an unset code prints as 'null' in quotes, while the numeric fields
     * print 0.
     */
    @Override
    public String toString() {
        return "PurchaseTicketRequest{" +
                "entryChannel=" + entryChannel +
                ", idUserPaymentProfile=" + idUserPaymentProfile +
                ", qrCode='" + qrCode + '\'' +
                ", idTicketUnborn=" + idTicketUnborn +
                '}';
    }
}
