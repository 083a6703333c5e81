/*
 * Pairs a single-ticket purchase summary with a wallet payment validation result, both fixed in
 * the constructor. The references are final, but the summary object itself can still be changed
 * through its setters.
 */
package com.caldalio.umabase.model.transit;

import com.caldalio.umabase.controller.callbacks.user.ValidateWalletPaymentCallback;

public class ValidateTicketQRResult {

    private final TransitTicketPurchaseSummary purchaseSummary;

    private final ValidateWalletPaymentCallback.WalletPaymentValidationResult paymentValidation;

    /**
     * Neither argument is checked, so either result may be null.
     */
    public ValidateTicketQRResult(TransitTicketPurchaseSummary purchaseSummary, ValidateWalletPaymentCallback.WalletPaymentValidationResult paymentValidation) {
        this.purchaseSummary = purchaseSummary;
        this.paymentValidation = paymentValidation;
    }

    public TransitTicketPurchaseSummary getPurchaseSummary() {
        return purchaseSummary;
    }

    public ValidateWalletPaymentCallback.WalletPaymentValidationResult getPaymentValidation() {
        return paymentValidation;
    }

    @Override
    public String toString() {
        return "ValidateTicketQRResult{" +
                "purchaseSummary=" + purchaseSummary +
                ", paymentValidation=" + paymentValidation +
                '}';
    }
}
