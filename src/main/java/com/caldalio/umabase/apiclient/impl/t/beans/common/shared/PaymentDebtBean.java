/*
 * Outstanding debt summary: a double amount, a formatted balance string, status text and currency.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

public class PaymentDebtBean {
    /**
     * Primitive double, so an absent amount reads as 0.0.
     */
    public double amountBalance;
    public String balance;
    public String statusText;
    public String currency;

    @Override
    public String toString() {
        return "PaymentDebtBean{" +
                "amountBalance=" + amountBalance +
                ", balance='" + balance + '\'' +
                ", statusText='" + statusText + '\'' +
                ", currency='" + currency + '\'' +
                '}';
    }
}
