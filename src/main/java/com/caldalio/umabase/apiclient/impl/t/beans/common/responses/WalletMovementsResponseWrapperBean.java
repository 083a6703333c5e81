/*
 * Top-level movements reply. WalletMovementsResponse has no toString, so the response part prints
 * in default Object form.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class WalletMovementsResponseWrapperBean {
    public ResponseMetaBean meta;
    public WalletMovementsResponse response;

    @Override
    public String toString() {
        return "WalletMovementsResponseWrapperBean{" +
                "meta=" + meta +
                ", response=" + response +
                '}';
    }
}
