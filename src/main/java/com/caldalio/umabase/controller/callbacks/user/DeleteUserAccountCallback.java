/*
 * Reports account deletion: a success call with no arguments, or a failure message.
 */
package com.caldalio.umabase.controller.callbacks.user;

public interface DeleteUserAccountCallback {
    void onDeleteUserAccountOk();
    void onDeleteUserAccountError(String mess);
}
