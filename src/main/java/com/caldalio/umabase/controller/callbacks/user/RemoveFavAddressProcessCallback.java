/*
 * Reports fav address removal: a success call with no arguments, or an error message.
 */
package com.caldalio.umabase.controller.callbacks.user;

public interface RemoveFavAddressProcessCallback {
    void onRemoveFavAddressOk();
    void onRemoveFavAddressError(String error);
}
