package com.caldalio.umabase.controller.callbacks.user;

import com.caldalio.umabase.model.user.User;

/**
 * Reports a profile update: the user object on success, or an error message.
 */
public interface UpdateUserDataProcessCallback {
    void onUserUpdatedOK(User user);
    void onUserUpdateError(String error);
}
