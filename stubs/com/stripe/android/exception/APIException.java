// Stand-in for com.stripe.android.exception.APIException of Stripe Android (not served):
// the billing service failed.
package com.stripe.android.exception;

import com.stripe.android.model.StripeError;

public class APIException extends StripeException {
    public APIException(StripeError stripeError, String message) {
        super(stripeError, message);
    }
}
