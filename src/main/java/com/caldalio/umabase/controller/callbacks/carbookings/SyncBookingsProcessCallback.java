/*
 * Receives the outcome of syncing bookings: success, or an error message.
 */
package com.caldalio.umabase.controller.callbacks.carbookings;

public interface SyncBookingsProcessCallback {

    void onSyncBookingsOK();

    void onSyncBookingsError(String error);
}
