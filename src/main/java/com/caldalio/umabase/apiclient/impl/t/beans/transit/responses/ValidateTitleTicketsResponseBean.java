/*
 * Holds a payment validation result and a title ticket purchase summary. Because it does not
 * override toString, it prints through Object.toString as its class name followed by a hex hash
 * code.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.responses.ValidateWalletPaymentResultBean;
import com.caldalio.umabase.apiclient.impl.t.beans.transit.shared.TransitTitleTicketPurchaseSummaryBean;

public class ValidateTitleTicketsResponseBean {
    public ValidateWalletPaymentResultBean validatePayment;
    public TransitTitleTicketPurchaseSummaryBean purchaseSummary;
}
