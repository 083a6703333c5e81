/*
 * A checked exception carrying a message and the id of the payment profile it concerns, read back
 * through getPaymentProfileId.
 */
package com.caldalio.umabase.apiclient.impl.t.exceptions;

public class PaymentWalletLowBalanceException extends Exception {

    private final long paymentProfileId;

    public PaymentWalletLowBalanceException(long paymentProfileId, String message) {
        super(message);
        this.paymentProfileId = paymentProfileId;
    }

    public long getPaymentProfileId() {
        return paymentProfileId;
    }
}
