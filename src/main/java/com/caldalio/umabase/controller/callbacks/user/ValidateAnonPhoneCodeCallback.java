/*
 * Success returns the validation result, while failure echoes the phone number, region code and
 * auth code in that order, which is not the order the anon code request callback uses.
 */
package com.caldalio.umabase.controller.callbacks.user;

import com.caldalio.umabase.model.user.AnonPhoneValidationResult;

public interface ValidateAnonPhoneCodeCallback {
    void onAnonValidationCodeOk(AnonPhoneValidationResult validationResult);
    void onAnonValidationCodeError(String errorMsg, String phoneNumber, String regionCode, String auhtCode);
}
