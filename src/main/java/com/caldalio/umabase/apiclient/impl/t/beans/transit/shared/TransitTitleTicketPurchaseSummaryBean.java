/*
 * Summarizes a title ticket purchase: the payment profile id, amount and payment labels, the
 * purchased items, and a list of ticket ids kept as longs.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.shared;

import java.util.Arrays;

public class TransitTitleTicketPurchaseSummaryBean {

    public long idUserPaymentProfile;
    public String amount;
    public String paymentDescription;
    public String paymentName;
    public TransitTitleTicketPurchaseItemBean[] items;
    /**
     * Printed through Arrays.toString(long[]), so the ids 4 and 7 show as [4, 7].
     */
    public long[] idTicketUnbornList;

    @Override
    public String toString() {
        return "TransitTitleTicketPurchaseSummaryBean{" +
                "idUserPaymentProfile=" + idUserPaymentProfile +
                ", amount='" + amount + '\'' +
                ", paymentDescription='" + paymentDescription + '\'' +
                ", paymentName='" + paymentName + '\'' +
                ", items=" + Arrays.toString(items) +
                ", idTicketUnbornList=" + Arrays.toString(idTicketUnbornList) +
                '}';
    }
}
