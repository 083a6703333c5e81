/*
 * Reports login: the user object on success, or an error string.
 */
package com.caldalio.umabase.controller.callbacks.user;

import com.caldalio.umabase.model.user.User;

public interface LoginProcessCallback {
    void onLoginOK(User user);
    void onLoginError(String err);
}
