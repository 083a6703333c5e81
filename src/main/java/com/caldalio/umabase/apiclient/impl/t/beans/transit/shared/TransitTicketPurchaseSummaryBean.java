/*
 * Summarizes a ticket purchase: amount and amount description as strings, purchase id and user
 * payment profile id as longs, payment name and description, and the start of validity split into
 * separate date and hour strings.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.shared;

public class TransitTicketPurchaseSummaryBean {

    public String amount;
    public String amountDescription;
    public long id;
    public long idUserPaymentProfile;
    public String paymentDescription;
    public String paymentName;
    public String validDateFrom;
    public String validHourFrom;

    @Override
    public String toString() {
        return "TransitTicketPurchaseSummaryBean{" +
                "amount='" + amount + '\'' +
                ", amountDescription='" + amountDescription + '\'' +
                ", id=" + id +
                ", idUserPaymentProfile=" + idUserPaymentProfile +
                ", paymentDescription='" + paymentDescription + '\'' +
                ", paymentName='" + paymentName + '\'' +
                ", validDateFrom='" + validDateFrom + '\'' +
                ", validHourFrom='" + validHourFrom + '\'' +
                '}';
    }
}
