/*
 * Turns geofence broadcasts into region enter or exit callbacks on a listener held statically.
 * onReceive parses the intent into a GeofencingEvent and stops on a null or error event.
 * handleEvent then looks up the reminder whose id matches the first triggering geofence's request
 * id, using the repository from ReminderFactory. The listener is told only when that reminder has
 * both a message and a latLng, so geofences with no stored reminder produce no callback.
 */
package com.raltabex.reminder.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.raltabex.enums.DSRegionEvents
import com.raltabex.interfaces.DSRegionManagerInterface
import com.raltabex.reminder.model.Reminder
import com.raltabex.reminder.repository.ReminderFactory
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent

class GeofenceTransitionsBroadcastReceiver : BroadcastReceiver() {
    companion object {
        private const val LOG_TAG = "TAG.GeofenceTransitionsBroadcastReceiver"
        /**
         * Set from outside the receiver; while it is null, transitions are still parsed but then
         * dropped.
         */
        var geofenceBroadcastReceiverReceiverListener : DSRegionManagerInterface? = null
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.i(LOG_TAG, "received")
        val geofencingEvent = GeofencingEvent.fromIntent(intent) ?: return
        if (geofencingEvent.hasError()) {
            Log.e(LOG_TAG, "Geofence error")
            return
        }
        handleEvent(geofencingEvent, context)
    }

    private fun handleEvent(event: GeofencingEvent, context: Context) {
        // Any transition other than enter or exit, such as dwell, falls through both branches and
        // is ignored.
        if (event.geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            val reminder = getFirstReminder(event.triggeringGeofences, context)
            val message = reminder?.message
            val latLng = reminder?.latLng
            if (message != null && latLng != null) {
                geofenceBroadcastReceiverReceiverListener?.statusRegion(DSRegionEvents.EVENT_REGION_ENTER)
            }
        } else if (event.geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            val reminder = getFirstReminder(event.triggeringGeofences, context)
            val message = reminder?.message
            val latLng = reminder?.latLng
            if (message != null && latLng != null) {
                geofenceBroadcastReceiverReceiverListener?.statusRegion(DSRegionEvents.EVENT_REGION_EXIT)
            }
        }
    }

    private fun getFirstReminder(triggeringGeofences: List<Geofence>?, context: Context) : Reminder? {
        // Only the first triggering geofence is consulted, and its request id doubles as the
        // reminder key.
        val reminderId = triggeringGeofences?.get(0)?.requestId
        return ReminderFactory.getRepository()?.get(reminderId)
    }

}
