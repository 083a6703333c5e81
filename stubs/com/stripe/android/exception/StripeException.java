// Stand-in for com.stripe.android.exception.StripeException of Stripe Android (not served): a
// failure answered by the billing service, with the service's error.
package com.stripe.android.exception;

import com.stripe.android.model.StripeError;

public abstract class StripeException extends Exception {
    private final StripeError stripeError;

    protected StripeException(StripeError stripeError, String message) {
        super(message);
        this.stripeError = stripeError;
    }

    public StripeError getStripeError() {
        return stripeError;
    }
}
