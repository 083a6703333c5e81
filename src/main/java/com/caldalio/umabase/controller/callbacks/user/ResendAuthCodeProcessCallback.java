/*
 * Reports an auth code resend: a success call with no arguments, or an error message.
 */
package com.caldalio.umabase.controller.callbacks.user;

public interface ResendAuthCodeProcessCallback {
    void onResendAuthCodeOk();
    void onResendAuthCodeError(String mess);
}
