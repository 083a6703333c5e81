/*
 * Extends a payment profile with wallet data: the balance, the available balance and the currency
 * as preformatted strings, a rechargeable flag and the amounts offered for a top-up. buildFromPP
 * turns a plain profile into this subtype by copying its base fields, and the wallet setters then
 * fill in the rest.
 */
package com.caldalio.umabase.model.user;

public class PaymentProfileDetail extends PaymentProfile {


    private String walletBalance;
    private String walletCurrency;
    private boolean walletRechargeable;
    /**
     * Stored and returned as the same array, so changes a caller makes to its elements show up
     * here.
     */
    private double[] walletAmountOptions;
    private String walletAvailableBalance;


    public PaymentProfileDetail() {
    }

     public String getWalletBalance() {
        return walletBalance;
    }

    public void setWalletBalance(String walletBalance) {
        this.walletBalance = walletBalance;
    }

    public String getWalletCurrency() {
        return walletCurrency;
    }

    public void setWalletCurrency(String walletCurrency) {
        this.walletCurrency = walletCurrency;
    }

    public boolean isWalletRechargeable() {
        return walletRechargeable;
    }

    public void setWalletRechargeable(boolean walletRechargeable) {
        this.walletRechargeable = walletRechargeable;
    }

    public double[] getWalletAmountOptions() {
        return walletAmountOptions;
    }

    public void setWalletAmountOptions(double[] walletAmountOptions) {
        this.walletAmountOptions = walletAmountOptions;
    }

    /**
     * Copies each listed base field by assignment, so arrays and objects such as
     * profilePaymentMethods and travelPrograms are shared with pp, not duplicated. The wallet
     * fields keep their defaults (null, false) until set. A null pp throws NullPointerException on
     * the first read.
     */
    public static PaymentProfileDetail buildFromPP(PaymentProfile pp) {
        PaymentProfileDetail d = new PaymentProfileDetail();
        d.id = pp.id;
        d.name = pp.name;
        d.subtitle = pp.subtitle;
        d.iconURL = pp.iconURL;
        d.status = pp.status;
        d.idCard = pp.idCard;
        d.profilePaymentMethods = pp.profilePaymentMethods;
        d.idCompany = pp.idCompany;
        d.paymentMethodId = pp.paymentMethodId;
        d.travelPrograms = pp.travelPrograms;
        d.authorizationValidationURL = pp.authorizationValidationURL;
        d.paymentDebt = pp.paymentDebt;
        return d;
    }

    public void setWalletAvailableBalance(String walletAvailableBalance) {
        this.walletAvailableBalance = walletAvailableBalance;
    }
    public String getWalletAvailableBalance() {
        return walletAvailableBalance;
    }
}
