/*
 * Lets PPSelector report each selection, with hasPM false when no button holder matched the
 * profile.
 */
package com.caldalio.umabase.ui.ppselector;

import com.caldalio.umabase.model.user.PaymentProfile;

public interface PPSelectorCallback {

    void onSelectedPaymentProfile(PaymentProfile paymentProfile, long newSelectedPPId, boolean isExplicit, boolean hasPM);


}
