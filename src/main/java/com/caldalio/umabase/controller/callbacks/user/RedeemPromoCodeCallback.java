/*
 * Reports promo code redemption: a success call with no arguments, or an error message.
 */
package com.caldalio.umabase.controller.callbacks.user;

public interface RedeemPromoCodeCallback {
    void onRedeemPromoCodeOk();
    void onRedeemPromoCodeError(String mess);
}
