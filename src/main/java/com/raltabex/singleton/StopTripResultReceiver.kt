/*
 * Reports any ResultReceiver callback as a DS_STOP_TRIP success, ignoring resultCode and
 * resultData. A non-null completion is invoked via manager.sendCompletion. Otherwise the outcome
 * goes to DSManager.listener's startService, if a listener is set.
 */
package com.raltabex.singleton

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

import com.raltabex.enums.DSNotification
import com.raltabex.enums.Outcome

internal class StopTripResultReceiver(
    private val completion: ((Outcome) -> Unit)?,
    private val manager: DSManager,
    handler: Handler)
    : ResultReceiver(handler) {

    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        if (completion != null) {
            manager.sendCompletion(
                Outcome.Success(DSNotification.DS_STOP_TRIP),
                completion)
        } else {
            DSManager.listener?.startService(Outcome.Success(DSNotification.DS_STOP_TRIP))
        }
    }

}
