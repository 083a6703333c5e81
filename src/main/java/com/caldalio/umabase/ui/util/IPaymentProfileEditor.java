/*
 * Takes a source PaymentProfile to edit, and separately receives the new profile when editing
 * finishes.
 */
package com.caldalio.umabase.ui.util;

import com.caldalio.umabase.model.user.PaymentProfile;

public interface IPaymentProfileEditor {

    void _editPaymentProfile(PaymentProfile src);
    void onEditionFinished(PaymentProfile newPp);

}
