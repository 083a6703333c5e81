/*
 * Reports user validation: the user object on success, or an error message.
 */
package com.caldalio.umabase.controller.callbacks.user;

import com.caldalio.umabase.model.user.User;

public interface ValidateUserProcessCallback {
    void onValidateUserOk(User user);
    void onValidateUserError(String msg);
}
