/*
 * Mutable pair of a wallet payment validation result and a multi-ticket purchase summary; both
 * stay null until set.
 */
package com.caldalio.umabase.model.transit;

import com.caldalio.umabase.controller.callbacks.user.ValidateWalletPaymentCallback;

public class ValidateTitleTicketsResult {

    private ValidateWalletPaymentCallback.WalletPaymentValidationResult validationResult;

    private TransitTitleTicketPurchaseSummary purchaseSummary;

    /**
     * Setter for validationResult; its value is read back through getValidationResult, since the
     * two accessor names differ.
     */
    public void setValidatePayment(ValidateWalletPaymentCallback.WalletPaymentValidationResult validationResult) {
        this.validationResult = validationResult;
    }

    public ValidateWalletPaymentCallback.WalletPaymentValidationResult getValidationResult() {
        return validationResult;
    }

    public void setPurchaseSummary(TransitTitleTicketPurchaseSummary purchaseSummary) {
        this.purchaseSummary = purchaseSummary;
    }

    public TransitTitleTicketPurchaseSummary getPurchaseSummary() {
        return purchaseSummary;
    }

    @Override
    public String toString() {
        return "ValidateTitleTicketsResult{" +
                "validationResult=" + validationResult +
                ", purchaseSummary=" + purchaseSummary +
                '}';
    }
}
