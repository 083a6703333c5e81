/*
 * Both methods echo the booking id, so the promo info or the error can be tied to its booking.
 */
package com.caldalio.umabase.controller.callbacks.user;

import com.caldalio.umabase.model.user.PromosInfo;

public interface GetPromosCallback {
    void onGetPromosInfoOk(long bookingId, PromosInfo promosInfo);
    void onGetPromosInfoError(long bookingId, String mess);
}
