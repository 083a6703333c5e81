// Stand-in for com.stripe.android.exception.APIConnectionException of Stripe Android (not served):
// the billing service could not be reached.
package com.stripe.android.exception;

import com.stripe.android.model.StripeError;

public class APIConnectionException extends StripeException {
    public APIConnectionException(StripeError stripeError, String message) {
        super(stripeError, message);
    }
}
