/*
 * Returns the user object once link authorization succeeds, or an error message.
 */
package com.caldalio.umabase.controller.callbacks.user;

import com.caldalio.umabase.model.user.User;

public interface LinkAuthorizationProcessCallback {
    void onLinkAuthorizationOk(User user);
    void onLinkAuthorizationError(String msg);
}
