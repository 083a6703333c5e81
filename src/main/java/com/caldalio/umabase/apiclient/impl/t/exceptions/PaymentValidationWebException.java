/*
 * A checked exception holding a validation URL and either a booking id or a response object,
 * depending on which constructor built it; neither constructor sets a message.
 */
package com.caldalio.umabase.apiclient.impl.t.exceptions;

public class PaymentValidationWebException extends Exception {

    private final String validationURL;
    private long bookingId;
    private Object responseContent;

    /**
     * Leaves responseContent null.
     */
    public PaymentValidationWebException(String validationURL, long bookingId) {
        super();
        this.validationURL = validationURL;
        this.bookingId = bookingId;
    }

    /**
     * Leaves bookingId at 0, so getBookingId returns 0 for exceptions built this way.
     */
    public PaymentValidationWebException(String validationURL, Object responseContent) {
        super();
        this.validationURL = validationURL;
        this.responseContent = responseContent;
    }

    public String getValidationURL() {
        return validationURL;
    }

    public long getBookingId() {
        return bookingId;
    }

    public Object getResponseContent() {
        return responseContent;
    }

}
