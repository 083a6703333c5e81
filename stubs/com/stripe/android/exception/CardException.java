// Stand-in for com.stripe.android.exception.CardException of Stripe Android (not served): the card
// was refused.
package com.stripe.android.exception;

import com.stripe.android.model.StripeError;

public class CardException extends StripeException {
    public CardException(StripeError stripeError) {
        super(stripeError, stripeError.getMessage());
    }
}
