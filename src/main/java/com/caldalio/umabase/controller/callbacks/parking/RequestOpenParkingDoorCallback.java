/*
 * An open-door request succeeds with no data or fails with a message.
 */
package com.caldalio.umabase.controller.callbacks.parking;

public interface RequestOpenParkingDoorCallback {
    void onOpenParkingDoorOk();
    void onOpenParkingDoorError(String errorMessage);
}
