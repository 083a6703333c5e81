// Stand-in for the StripeError of Stripe Android (not served): the error the billing service
// answered with.
package com.stripe.android.model;

public final class StripeError {
    private final String code;
    private final String message;

    public StripeError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
