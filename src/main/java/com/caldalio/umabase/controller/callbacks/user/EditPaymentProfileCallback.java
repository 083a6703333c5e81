/*
 * Reports a payment profile update: a success call with no arguments, or an error message.
 */
package com.caldalio.umabase.controller.callbacks.user;

public interface EditPaymentProfileCallback {
    void onPayProfileUpdatedOk();
    void onPayProfileUpdateError(String mess);
}
