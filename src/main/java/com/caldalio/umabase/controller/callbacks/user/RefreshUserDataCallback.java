/*
 * A single method that receives the user email and the refreshed user object.
 */
package com.caldalio.umabase.controller.callbacks.user;

import com.caldalio.umabase.model.user.User;

public interface RefreshUserDataCallback {
    void onUserDataRefreshed(String userEmail, User user);
}
