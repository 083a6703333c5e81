/*
 * Gives three wallet load outcomes: done, a validation URL when payment validation is required, or
 * an error.
 */
package com.caldalio.umabase.controller.callbacks.user;

public interface LoadWalletCallback {
    void onLoadWalletOk();
    void onLoadWalletPaymentValidationRequired(String validationURL);
    void onLoadWalletError(String msg);
}
