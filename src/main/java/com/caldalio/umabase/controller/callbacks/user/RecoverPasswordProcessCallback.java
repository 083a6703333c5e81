/*
 * Reports password recovery: a success call with no arguments, or an error message.
 */
package com.caldalio.umabase.controller.callbacks.user;

public interface RecoverPasswordProcessCallback {
    void onRecoverPasswordOK();
    void onRecoverPasswordError(String error);
}
