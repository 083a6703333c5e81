/*
 * Receives the added credit card on success, or an error message.
 */
package com.caldalio.umabase.controller.callbacks.user;

import com.caldalio.umabase.model.user.CreditCard;

public interface AddCardProcessCallback {
    void onAddCardOk(CreditCard creditCard);
    void onAddCardError(String errorMsg);
}
