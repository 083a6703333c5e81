package com.caldalio.umabase.model.transit;

/**
 * The code of a ticket to show as QR.
 */
public class TransitTicketCodeResult {

    private String qr;

    public String getQr() {
        return qr;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }
}
