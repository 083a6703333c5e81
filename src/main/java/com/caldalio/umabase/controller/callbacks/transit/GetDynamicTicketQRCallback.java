/*
 * Hands back a ticket code result for the dynamic QR request, or an error string.
 */
package com.caldalio.umabase.controller.callbacks.transit;

import com.caldalio.umabase.model.transit.TransitTicketCodeResult;

public interface GetDynamicTicketQRCallback {
    public void onGetDynamicTicketQROk(TransitTicketCodeResult ticketQRCode);
    public void onGetDynamicTicketQRError(String error);
}
