// Stand-in for com.stripe.android.exception.InvalidRequestException of Stripe Android (not served):
// the request was refused as invalid.
package com.stripe.android.exception;

import com.stripe.android.model.StripeError;

public class InvalidRequestException extends StripeException {
    public InvalidRequestException(StripeError stripeError, String message) {
        super(stripeError, message);
    }
}
