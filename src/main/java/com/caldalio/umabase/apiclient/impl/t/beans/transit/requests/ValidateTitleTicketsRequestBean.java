/*
 * Carries a ticket validation for one supplier between an origin and a destination stop, with the
 * items to buy and the booking breaks that apply.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transit.requests;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.BookingBreakBean;
import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.PurchaseItemBean;

import java.util.Arrays;

public class ValidateTitleTicketsRequestBean {

    public int entryChannel;
    public long idUserPaymentProfile;
    public long idSupplier;
    public String idOriginStop;
    /**
     * Each PurchaseItemBean element is printed through its own toString inside Arrays.toString.
     */
    public PurchaseItemBean[] purchaseList;
    public String idDestinationStop;
    public BookingBreakBean[] bookingBreaks;

    /**
     * Stop ids are quoted, so missing stops show as 'null'; both arrays print as null when unset,
     * not as [].
     */
    @Override
    public String toString() {
        return "ValidateTitleTicketsRequestBean{" +
                "entryChannel=" + entryChannel +
                ", idUserPaymentProfile=" + idUserPaymentProfile +
                ", idSupplier=" + idSupplier +
                ", idOriginStop='" + idOriginStop + '\'' +
                ", purchaseList=" + Arrays.toString(purchaseList) +
                ", idDestinationStop='" + idDestinationStop + '\'' +
                ", bookingBreaks=" + Arrays.toString(bookingBreaks) +
                '}';
    }
}
