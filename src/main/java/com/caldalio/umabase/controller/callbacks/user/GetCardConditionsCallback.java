/*
 * Receives the card conditions object on success, or an error text.
 */
package com.caldalio.umabase.controller.callbacks.user;

import com.caldalio.umabase.model.user.CardConditions;

public interface GetCardConditionsCallback {
    void onCardConditionsOk(CardConditions cardConditions);
    void onCardConditionsError(String error);
}
