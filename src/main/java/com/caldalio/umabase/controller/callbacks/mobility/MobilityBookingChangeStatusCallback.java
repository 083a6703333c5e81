/*
 * Reports a mobility booking status change: success carries the new status code and a state
 * update, and failure carries an error status code and a message.
 */
package com.caldalio.umabase.controller.callbacks.mobility;

import com.caldalio.umabase.model.mobility.MobilityBookingStateUpdate;

public interface MobilityBookingChangeStatusCallback {
    void onMobilityStatusChangeOk(int newStatus, MobilityBookingStateUpdate result);
    void onMobilityStatusChangeError(int errorStatus, String message);
}
