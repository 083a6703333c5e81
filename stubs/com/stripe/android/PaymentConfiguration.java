// Stand-in for com.stripe.android.PaymentConfiguration of Stripe Android (not served): holds the
// publishable key of the app.
package com.stripe.android;

import android.content.Context;

public final class PaymentConfiguration {
    private static volatile String publishableKey;

    private PaymentConfiguration() {
    }

    public static void init(Context context, String publishableKey) {
        PaymentConfiguration.publishableKey = Stripe.checkKey(publishableKey);
    }
}
