/*
 * Holds a payment validation result and a TransitTicketPurchaseSummaryBean. Like the title ticket
 * variant it does not override toString, so it prints as its class name and hash code.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ValidateWalletPaymentResultBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.TransitTicketPurchaseSummaryBean;

public class ValidateTransitQRResponseBean {
    public ValidateWalletPaymentResultBean validatePayment;
    public TransitTicketPurchaseSummaryBean purchaseSummary;
}
