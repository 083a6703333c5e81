/*
 * Returns the QR validation result plus the code string on success, or an error message.
 */
package com.caldalio.umabase.controller.callbacks.transit;

import com.caldalio.umabase.model.transit.ValidateTicketQRResult;

public interface ProcessTransitQRCodeCallback {
    void onProcessTransitQRCodeOk(ValidateTicketQRResult valdiateQRResult, String code);
    void onProcessTransitQRCodeError(String error);
}
