/*
 * Carries a purchase of several tickets for one supplier, listed by long ids, plus an entry
 * channel and a payment profile id.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.requests;

import java.util.Arrays;

public class PurchaseTitleTicketsRequestBean {

    public int entryChannel;
    public long idUserPaymentProfile;
    public long idSupplier;
    /**
     * A primitive long array, so Arrays.toString prints the raw values in brackets, or null if the
     * array was never assigned.
     */
    public long[] idTicketUnbornList;


    @Override
    public String toString() {
        return "PurchaseTitleTicketsRequestBean{" +
                "entryChannel=" + entryChannel +
                ", idUserPaymentProfile=" + idUserPaymentProfile +
                ", supplierType=" + idSupplier +
                ", idTicketUnbornList=" + Arrays.toString(idTicketUnbornList) +
                '}';
    }
}
