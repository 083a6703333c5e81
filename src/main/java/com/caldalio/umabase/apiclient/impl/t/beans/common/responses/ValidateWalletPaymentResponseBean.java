/*
 * Places the wallet payment validation result under validatePayment, and toString delegates to
 * that result bean's own rendering.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class ValidateWalletPaymentResponseBean {
    public ValidateWalletPaymentResultBean validatePayment;

    @Override
    public String toString() {
        return "ValidateWalletPaymentResponseBean{" +
                "validatePayment=" + validatePayment +
                '}';
    }
}
