/*
 * Reports a validation code request: the user object on success, or an error string.
 */
package com.caldalio.umabase.controller.callbacks.user;

import com.caldalio.umabase.model.user.User;

public interface RequestSendValidationCodeProcessCallback {
    void onRequestSendValidationOk(User user);
    void onRequestSendValidationCodeError(String err);
}
