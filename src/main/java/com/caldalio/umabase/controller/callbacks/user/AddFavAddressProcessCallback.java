/*
 * Reports a fav address addition: a success call with no arguments, or an error message.
 */
package com.caldalio.umabase.controller.callbacks.user;

public interface AddFavAddressProcessCallback {
    void onFavAddedOK();
    void onFavAddError(String errorMsg);
}
