/*
 * Takes a ResultReceiver callback, run on the given Handler's thread, and reports it to the
 * completion as a success.
 */
package com.raltabex.singleton

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

import com.raltabex.enums.DSNotification
import com.raltabex.enums.Outcome

internal class SetMotionStartReceiver(
    private val completion: (Outcome) -> Unit,
    handler: Handler)
    : ResultReceiver(handler) {

    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        // resultCode and resultData are ignored, so any result reports DS_NOTIFICATION_OK.
        completion(Outcome.Success(DSNotification.DS_NOTIFICATION_OK))
    }

}
