/*
 * Summary of a purchase of several title tickets: the payment profile and its display texts, a
 * display total, an array of ticket ids and an array of purchase items. Values are stored and
 * returned by reference, with no copy and no check. ValidateTitleTicketsResult carries this
 * summary next to a wallet payment validation result.
 */
package com.caldalio.umabase.model.transit;

import java.util.Arrays;

public class TransitTitleTicketPurchaseSummary {

    private long idUserPaymentProfile;

    /**
     * Total given as preformatted text; nothing here adds it up from items.
     */
    private String displayTotalPrice;

    private String paymentDescription;

    private String paymentName;

    /**
     * Raw long ids shared with the caller; null until set, and toString prints them through
     * Arrays.toString.
     */
    private long[] unbornTicketIds;

    /**
     * Per-item entries; nothing here ties their count or order to unbornTicketIds.
     */
    private TransitTitleTicketPurchaseItem[] items;

    public void setIdUserPaymentProfile(long idUserPaymentProfile) {
        this.idUserPaymentProfile = idUserPaymentProfile;
    }

    public long getIdUserPaymentProfile() {
        return idUserPaymentProfile;
    }

    public void setDisplayTotalPrice(String displayTotalPrice) {
        this.displayTotalPrice = displayTotalPrice;
    }

    public String getDisplayTotalPrice() {
        return displayTotalPrice;
    }

    public void setPaymentDescription(String paymentDescription) {
        this.paymentDescription = paymentDescription;
    }

    public String getPaymentDescription() {
        return paymentDescription;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public String getPaymentName() {
        return paymentName;
    }


    public void setUnbornTicketIds(long[] unbornTicketIds) {
        this.unbornTicketIds = unbornTicketIds;
    }

    public long[] getUnbornTicketIds() {
        return unbornTicketIds;
    }

    public void setItems(TransitTitleTicketPurchaseItem[] items) {
        this.items = items;
    }

    public TransitTitleTicketPurchaseItem[] getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "TransitTitleTicketPurchaseSummary{" +
                "idUserPaymentProfile=" + idUserPaymentProfile +
                ", displayTotalPrice='" + displayTotalPrice + '\'' +
                ", paymentDescription='" + paymentDescription + '\'' +
                ", paymentName='" + paymentName + '\'' +
                ", unbornTicketIds=" + Arrays.toString(unbornTicketIds) +
                ", items=" + Arrays.toString(items) +
                '}';
    }
}
