/*
 * Signals a password change outcome: a success call with no arguments, or an error message.
 */
package com.caldalio.umabase.controller.callbacks.user;

public interface ChangeUserPasswordProcessCallback {
    void onPassChangedOk();
    void onPassChangeError(String errorMsg);
}
