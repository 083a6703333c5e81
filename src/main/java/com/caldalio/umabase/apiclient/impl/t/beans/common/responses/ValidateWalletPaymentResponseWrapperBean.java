/*
 * Top-level wallet validation reply made of shared metadata plus the validatePayment body, with
 * toString nesting both renderings.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class ValidateWalletPaymentResponseWrapperBean {
    public ResponseMetaBean meta;
    public ValidateWalletPaymentResponseBean response;

    @Override
    public String toString() {
        return "ValidateWalletPaymentResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
