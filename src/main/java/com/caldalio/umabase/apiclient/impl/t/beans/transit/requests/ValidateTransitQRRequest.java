/*
 * Carries a QR-based validation made of an entry channel, a payment profile id, the QR code, the
 * origin stop id and the booking breaks.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.requests;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.BookingBreakBean;

import java.util.Arrays;

public class ValidateTransitQRRequest {

    public int entryChannel;
    public long idUserPaymentProfile;
    public String qrCode;

    public String idStopOrigin;
    /**
     * Unset, this stays null and toString prints null, which differs from an empty array, printed
     * as [].
     */
    public BookingBreakBean[] bookingBreaks;

    @Override
    public String toString() {
        return "ValidateTransitQRRequest{" +
                "entryChannel=" + entryChannel +
                ", idUserPaymentProfile=" + idUserPaymentProfile +
                ", qrCode='" + qrCode + '\'' +
                ", idStopOrigin='" + idStopOrigin + '\'' +
                ", bookingBreaks=" + Arrays.toString(bookingBreaks) +
                '}';
    }
}
