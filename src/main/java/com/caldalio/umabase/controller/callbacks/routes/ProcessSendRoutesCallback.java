/*
 * Sending routes succeeds with no data or fails with a message.
 */
package com.caldalio.umabase.controller.callbacks.routes;

public interface ProcessSendRoutesCallback {
    void onSendRoutesOk();
    void onSendRoutesError(String message);
}
