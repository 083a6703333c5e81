// Stand-in for com.stripe.android.PaymentConfiguration of Stripe Android (not served): checks the
// publishable key of the app.
package com.stripe.android;

import android.content.Context;

public final class PaymentConfiguration {
    private PaymentConfiguration() {
    }

    public static void init(Context context, String publishableKey) {
        Stripe.checkKey(publishableKey);
    }
}
