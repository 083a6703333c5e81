/*
 * Forwards every probable activity in an activity-recognition broadcast to a shared listener,
 * together with its confidence. onReceive extracts the ActivityRecognitionResult, which is null
 * when the intent carries none, and hands each entry of probableActivities to handleEvent.
 * handleEvent maps each of the eight handled activity types onto the DSInternalMotionActivities
 * value of the same name, so one broadcast can produce several listener calls. The listener sits
 * in the companion object and must be assigned before broadcasts arrive, and this receiver applies
 * no age filter to what it reports.
 */
package com.raltabex.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.raltabex.enums.DSInternalMotionActivities
import com.raltabex.interfaces.MotionManagerInterface
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.DetectedActivity

internal class MotionDetectedActivitiesBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.i(LOG_TAG,"received")
        val result: ActivityRecognitionResult? =
            ActivityRecognitionResult.extractResult(intent)
        // A null result means the intent carried no recognition data, and the broadcast is then
        // ignored.
        if (result != null) {
            // Every candidate is reported, not only the most likely one, so the listener has to
            // weigh them by confidence itself.
            for (event in result.probableActivities) {
                handleEvent(event)
            }
        }
    }

    companion object {
        private const val LOG_TAG = "TAG.MotionDetectedActivitiesBroadcastReceiver"
        /**
         * Shared by all instances of this receiver; while it is null, handleEvent still logs but
         * reports nothing.
         */
        var motionBroadcastReceiverReceiverListener : MotionManagerInterface? =null
    }

    private fun handleEvent(event: DetectedActivity) {
        Log.i(LOG_TAG,"Detected activity: " + event.type + ", " + event.confidence)
        // A type outside these eight branches is neither reported nor logged beyond the line
        // above.
        when (event.type) {
            DetectedActivity.STILL -> {
                motionBroadcastReceiverReceiverListener?.motionDetectedActivity(DSInternalMotionActivities.STILL,event.confidence)
                Log.i(LOG_TAG,"You are Still  " + event + ".confidence")
            }
            DetectedActivity.RUNNING -> {
                motionBroadcastReceiverReceiverListener?.motionDetectedActivity(DSInternalMotionActivities.RUNNING,event.confidence)
                Log.i(LOG_TAG,"You are Running  " + event + ".confidence")
            }
            DetectedActivity.WALKING -> {
                motionBroadcastReceiverReceiverListener?.motionDetectedActivity(DSInternalMotionActivities.WALKING,event.confidence)
                Log.i(LOG_TAG,"You are Walking  " + event + ".confidence")
            }
            DetectedActivity.IN_VEHICLE -> {
                motionBroadcastReceiverReceiverListener?.motionDetectedActivity(DSInternalMotionActivities.IN_VEHICLE,event.confidence)
                Log.i(LOG_TAG,"You are in Vehicle " + event + ".confidence")
            }
            DetectedActivity.TILTING -> {
                motionBroadcastReceiverReceiverListener?.motionDetectedActivity(DSInternalMotionActivities.TILTING,event.confidence)
                Log.i(LOG_TAG,"Your phone is Tilted  " + event + ".confidence")
            }
            DetectedActivity.UNKNOWN -> {
                motionBroadcastReceiverReceiverListener?.motionDetectedActivity(DSInternalMotionActivities.UNKNOWN,event.confidence)
                Log.i(LOG_TAG,"Unkown Activity  " + event + ".confidence")
            }
            DetectedActivity.ON_BICYCLE -> {
                motionBroadcastReceiverReceiverListener?.motionDetectedActivity(DSInternalMotionActivities.ON_BICYCLE,event.confidence)
                Log.i(LOG_TAG,"You are on Bicycle  " + event + ".confidence")
            }
            DetectedActivity.ON_FOOT -> {
                motionBroadcastReceiverReceiverListener?.motionDetectedActivity(DSInternalMotionActivities.ON_FOOT,event.confidence)
                Log.i(LOG_TAG,"You are on Foot  " + event + ".confidence")
            }
        }
    }
}
