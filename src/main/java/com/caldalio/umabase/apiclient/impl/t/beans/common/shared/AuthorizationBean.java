/*
 * One authorization record: an id, an alias, validity bounds, an integer status and payment method
 * type, an optional payment account and the booking breaks it carries.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

import java.util.Arrays;

public class AuthorizationBean {
    public long id;
    public long updatedAt;
    public String alias;
    public long dateValidFrom;
    public long dateExpiration;
    public int status;
    public int paymentMethodType;
    /**
     * Boxed Long, so it may be null. The other numeric fields are primitives that default to 0.
     */
    public Long idPaymentAccount;
    public BookingBreakBean[] bookingBreaks;

    @Override
    public String toString() {
        return "AuthorizationBean [id=" + id + ", updatedAt=" + updatedAt + ", alias=" + alias + ", dateValidFrom="
                + dateValidFrom + ", dateExpiration=" + dateExpiration + ", status=" + status + ", paymentMethodType="
                + paymentMethodType + ", idPaymentAccount=" + idPaymentAccount + ", bookingBreaks="
                + Arrays.toString(bookingBreaks) + "]";
    }
}
