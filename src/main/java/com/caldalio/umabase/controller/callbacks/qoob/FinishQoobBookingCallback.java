/*
 * Finishing succeeds with no data or fails with a message.
 */
package com.caldalio.umabase.controller.callbacks.qoob;

public interface FinishQoobBookingCallback {

    void onFinishQoobBookingOk();
    void onFinishQoobBookingError(String errorMessage);
}
