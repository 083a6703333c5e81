/*
 * Reports signup: the user on success, or an error with a retryable flag.
 */
package com.caldalio.umabase.controller.callbacks.user;

import com.caldalio.umabase.model.user.User;

public interface SignUpProcessCallback {
    void onSignupOk(User user);
    void onSignupError(String err, boolean retryable);
}
