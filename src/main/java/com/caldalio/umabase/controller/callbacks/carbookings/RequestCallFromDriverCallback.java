/*
 * Receives the result of asking for a call from the driver: the driver identification, or an
 * error.
 */
package com.caldalio.umabase.controller.callbacks.carbookings;

public interface RequestCallFromDriverCallback {
    void onRequestCallFromDriverOk(String driverIdentification);

    void onRequestCallFromDriverError(String error);
}
