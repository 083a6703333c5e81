/*
 * Outcome of a wallet payment check: a validated flag, balance and charge amounts in several
 * forms, lists of amount options and the selected card id.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import java.util.Arrays;

public class ValidateWalletPaymentResultBean {
    public boolean validated;
    /**
     * Amounts come as int cents, a double and a preformatted string, and the bean keeps no link
     * between these forms.
     */
    public int balanceAmountCents;
    public double balanceAmount;
    public String currency;
    public String balance;
    public int amountToChargeCents;
    public String amountToCharge;
    public String statusText;
    public double[] amountOptions;
    public double[] amountOptionsDecimal;
    public String paymentDescription;
    /**
     * Boxed Long, so it can be null where a primitive would read 0.
     */
    public Long idCardSelected;

    /**
     * amountOptionsDecimal is left out of this output, so only amountOptions shows in logs.
     */
    @Override
    public String toString() {
        return "ValidateWalletPaymentResultBean{" +
                "validated=" + validated +
                ", balanceAmountCents=" + balanceAmountCents +
                ", balanceAmount=" + balanceAmount +
                ", currency='" + currency + '\'' +
                ", balance='" + balance + '\'' +
                ", amountToChargeCents=" + amountToChargeCents +
                ", amountToCharge='" + amountToCharge + '\'' +
                ", statusText='" + statusText + '\'' +
                ", amountOptions=" + Arrays.toString(amountOptions) +
                ", paymentDescription='" + paymentDescription + '\'' +
                ", idCardSelected=" + idCardSelected +
                '}';
    }
}
