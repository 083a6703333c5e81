/*
 * Success returns the code request result, while failure echoes the region code and then the phone
 * number alongside the message, so the caller gets its inputs back.
 */
package com.caldalio.umabase.controller.callbacks.user;

import com.caldalio.umabase.model.user.RequestAnonPhoneCodeResult;

public interface RequestSendAnonValidationCodeCallback {
    void onSendAnonValidationCodeOk(RequestAnonPhoneCodeResult sent);
    void onSendAnonValidationCodeError(String errorMsg, String regionCode, String phoneNumber);
}
