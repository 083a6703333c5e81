/*
 * A single result method that receives the payment profile detail and a description string
 * together.
 */
package com.caldalio.umabase.controller.callbacks.user;

import com.caldalio.umabase.model.user.PaymentProfileDetail;

public interface GetPaymentProfileDetailsCallback {
    void onGetPaymentProfileDetailsResult(PaymentProfileDetail paymentProfileDetail, String desc);
}
