// Stand-in for the StripeError of Stripe Android (not served): the error the billing service
// answered with.
package com.stripe.android.model;

public final class StripeError {
    private final String message;

    public StripeError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
