// Stand-in for com.stripe.android.Stripe of Stripe Android (not served). This is a billing service:
// here it answers unpaid, and every card token request is refused with a CardException. Only test
// code may set it to issue tokens (issueTokensForTests); it then checks the card as Stripe does and
// issues a fresh token for a valid one. Main code never sets it.
package com.stripe.android;

import android.content.Context;

import com.stripe.android.exception.APIConnectionException;
import com.stripe.android.exception.APIException;
import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.exception.CardException;
import com.stripe.android.exception.InvalidRequestException;
import com.stripe.android.model.Card;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.StripeError;
import com.stripe.android.model.Token;

import java.security.SecureRandom;

public class Stripe {
    /** Test hook, set only by code under src/test: valid cards then get tokens. */
    public static volatile boolean issueTokensForTests;

    private static final SecureRandom RANDOM = new SecureRandom();

    public Stripe(Context context, String publishableKey, String stripeAccountId, boolean enableLogging) {
        checkKey(publishableKey);
    }

    /** As in Stripe Android, a blank key or a secret key is refused. */
    static void checkKey(String key) {
        if (key == null || key.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid Publishable Key: You must use a valid Stripe API key to make a Stripe API request. For more info, see https://stripe.com/docs/keys");
        }
        if (key.startsWith("sk_")) {
            throw new IllegalArgumentException("Invalid Publishable Key: You are using a secret key instead of a publishable one. For more info, see https://stripe.com/docs/keys");
        }
    }

    public Token createCardTokenSynchronous(CardParams cardParams)
            throws AuthenticationException, InvalidRequestException, APIConnectionException, CardException, APIException {
        if (!issueTokensForTests) {
            throw new CardException(new StripeError("Your card was declined."));
        }
        if (!CardUtils.isValidNumber(cardParams.getNumber())) {
            throw new CardException(new StripeError("Your card number is incorrect."));
        }
        if (!CardUtils.isValidExpiry(cardParams.getExpMonth(), cardParams.getExpYear())) {
            throw new CardException(new StripeError("Your card's expiration date is incorrect."));
        }
        if (!CardUtils.isValidCvc(cardParams.getCvc())) {
            throw new CardException(new StripeError("Your card's security code is incorrect."));
        }
        return new Token("tok_" + _randomId(), new Card("card_" + _randomId()));
    }

    private static String _randomId() {
        StringBuilder sb = new StringBuilder(24);
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        for (int i = 0; i < 24; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
