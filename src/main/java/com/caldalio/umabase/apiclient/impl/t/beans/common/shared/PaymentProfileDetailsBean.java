/*
 * Extends PaymentProfileBean with wallet fields. It inherits the parent's toString, so these
 * fields never appear in its output.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

public class PaymentProfileDetailsBean extends PaymentProfileBean {
    public String walletBalance;
    public String walletCurrency;
    public double[] walletAmountOptions;
    public boolean walletRechargeable;
    public String walletAvailableBalance;
}
