/*
 * Holds one authorization record: identity, status, payment method, company code, the booking
 * breaks attached to it and a validity window given as numeric timestamps. Every field is read and
 * written through plain accessors except id and alias, which only the two-argument constructor
 * sets; isValid is the only method with logic, testing a caller-supplied time against the window.
 */
package com.caldalio.umabase.model.user;

import java.util.Arrays;

public class Authorization {

    private long id;
    private String alias;
    private int status;
    private long validFromTS;
    private long expirationTS;
    private long lastUpdateTS;
    /**
     * The setter stores the given array itself and the getter returns that same array, so edits
     * made by either side show through to the other.
     */
    private BookingBreak[] bookingBreaks;
    private int paymentMethod;
    private long companyCode;

    public Authorization() {
    }

    public Authorization(long id, String alias) {
        this.id = id;
        this.alias = alias;
    }

    public long getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setValidFromTS(long validFromTS) {
        this.validFromTS = validFromTS;
    }

    public long getValidFromTS() {
        return validFromTS;
    }

    public void setExpirationTS(long expirationTS) {
        this.expirationTS = expirationTS;
    }

    public long getExpirationTS() {
        return expirationTS;
    }

    /**
     * The start bound is inclusive and the end bound exclusive, and a bound of zero or below
     * switches that side off; for example with validFromTS 100 and expirationTS 200, a nowTS of
     * 100 or 199 is valid and 200 is not, while both bounds at 0 make every time valid.
     */
    public boolean isValid(long nowTS) {
        boolean valid = true;

        // Check From
        if(validFromTS > 0) {
            valid = (nowTS >= validFromTS);
        }

        // Check To
        if(valid && expirationTS > 0) {
            valid = (nowTS < expirationTS);
        }

        return valid;
    }

    public void setLastUpdateTS(long lastUpdateTS) {
        this.lastUpdateTS = lastUpdateTS;
    }

    public long getLastUpdateTS() {
        return lastUpdateTS;
    }

    public void setBookingBreaks(BookingBreak[] bookingBreaks) {
        this.bookingBreaks = bookingBreaks;
    }

    public BookingBreak[] getBookingBreaks() {
        return bookingBreaks;
    }

    public void setPaymentMethod(int paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public long getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(long companyCode) {
        this.companyCode = companyCode;
    }

    @Override
    public String toString() {
        return "Authorization [id=" + id + ", alias=" + alias + ", status=" + status + ", validFromTS=" + validFromTS
                + ", expirationTS=" + expirationTS + ", lastUpdateTS=" + lastUpdateTS + ", bookingBreaks="
                + Arrays.toString(bookingBreaks) + ", paymentMethod=" + paymentMethod + "]";
    }
}
