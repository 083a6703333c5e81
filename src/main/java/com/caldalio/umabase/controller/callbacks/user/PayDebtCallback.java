/*
 * Gives three debt payment outcomes: paid, a web validation URL, or an error message.
 */
package com.caldalio.umabase.controller.callbacks.user;

public interface PayDebtCallback {
    void onDebtPaymentOK();
    void onDebtPaymentValidationWebRequired(String validationWebURL);
    void onDebtPaymentError(String error);
}
