/*
 * Reports card removal: a success call with no arguments, or an error message.
 */
package com.caldalio.umabase.controller.callbacks.user;

public interface RemoveCardProcessCallback {
    void onRemoveCardOk();
    void onRemoveCardError(String mess);
}
