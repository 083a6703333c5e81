package com.raltabex.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.raltabex.enums.DSNotification
import com.raltabex.enums.Outcome
import com.raltabex.interfaces.ManagerInterface

/** Receives com.raltabex.MODE_DEFINED and tells the listener that the motion mode is set. */
class ProcessReceiver(private val listener: ManagerInterface?) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        listener?.statusEventService(Outcome.Success(DSNotification.MODE_MOTION_DONE))
    }
}
