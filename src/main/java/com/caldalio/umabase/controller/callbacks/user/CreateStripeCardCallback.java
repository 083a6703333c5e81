/*
 * Reports Stripe card creation, and both methods get the CardParams back: success adds a token,
 * failure adds an int code.
 */
package com.caldalio.umabase.controller.callbacks.user;

import com.stripe.android.model.CardParams;

public interface CreateStripeCardCallback {
    void onStripeCardCreatedOk(CardParams card, String stripeToken, String message);
    void onStripeCardCreatedError(CardParams card, int errorCode, String message);
}
