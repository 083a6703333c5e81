// Stand-in for com.stripe.android.exception.AuthenticationException of Stripe Android (not served):
// the API key was refused.
package com.stripe.android.exception;

import com.stripe.android.model.StripeError;

public class AuthenticationException extends StripeException {
    public AuthenticationException(StripeError stripeError, String message) {
        super(stripeError, message);
    }
}
