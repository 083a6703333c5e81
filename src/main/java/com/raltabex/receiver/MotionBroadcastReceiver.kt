/*
 * Turns activity-transition broadcasts from the Google Play services location API into motion
 * events for a shared listener. onReceive takes every transition event from the intent and passes
 * each one to handleEvent. handleEvent drops events older than 120 seconds. It then maps entering
 * and exiting the still, walking and in-vehicle states to start and stop DSMotionEvents values,
 * and only logs other activity types. The listener lives in the companion object, so events are
 * discarded until other code assigns it.
 */
package com.raltabex.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log

import com.raltabex.enums.DSMotionEvents
import com.raltabex.interfaces.MotionManagerInterface
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity

internal class MotionBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.i(LOG_TAG,"received")

        // hasResult is checked first, and the non-null assertion on extractResult relies on that
        // check; intents without a transition result are ignored.
        if (ActivityTransitionResult.hasResult(intent)) {
            val result: ActivityTransitionResult =
                ActivityTransitionResult.extractResult(intent)!!
            // One broadcast can carry several transitions, and each is handled in the order the
            // result lists them.
            for (event in result.transitionEvents) {
                handleEvent(event)
            }
        }
    }

    companion object {
        private const val LOG_TAG = "TAG.MotionBroadcastReceiver"

        /**
         * Shared by every instance of this receiver, so whichever instance gets the broadcast
         * reaches the same listener; while it is null, the safe calls drop all mapped events.
         */
        var motionBroadcastReceiverReceiverListener : MotionManagerInterface? =null
    }

    private fun handleEvent(event: ActivityTransitionEvent) {
        val activity = event.activityType
        val transition = event.transitionType

        Log.i(LOG_TAG,"$transition-$activity")

        //ignore events that are more than 2 minutes old
        if ((SystemClock.elapsedRealtime() - event.elapsedRealTimeNanos / 1000000) / 1000 > 120)
            // The event time is in nanoseconds since boot, so it is divided by 1,000,000 to match
            // elapsedRealtime's milliseconds, and integer division then cuts the gap to whole
            // seconds. An event 150,000 ms old gives 150 and is dropped, while one 120,900 ms old
            // gives 120 and is kept.
            return

        // Only STILL, WALKING and IN_VEHICLE reach the listener, each as a start on ENTER and a
        // stop on EXIT; activity types not listed here match no branch and have no effect.
        when (activity) {
            DetectedActivity.STILL -> {
                Log.i(LOG_TAG,"You are Still " + transition)
                when (transition) {
                    ActivityTransition.ACTIVITY_TRANSITION_ENTER -> {
                        motionBroadcastReceiverReceiverListener?.motionStatus(DSMotionEvents.EVENT_STILL_START)
                    }
                    ActivityTransition.ACTIVITY_TRANSITION_EXIT -> {
                        motionBroadcastReceiverReceiverListener?.motionStatus(DSMotionEvents.EVENT_STILL_STOP)
                    }
                }
            }

            // Running, tilting, unknown, bicycle and on-foot transitions are logged but never
            // forwarded.
            DetectedActivity.RUNNING -> {
                Log.i(LOG_TAG,"You are Running " + transition)
            }
            DetectedActivity.WALKING -> {
                Log.i(LOG_TAG,"You are Walking " + transition)
                when (transition) {
                    ActivityTransition.ACTIVITY_TRANSITION_ENTER -> {
                        motionBroadcastReceiverReceiverListener?.motionStatus(DSMotionEvents.EVENT_WALKING_START)
                    }
                    ActivityTransition.ACTIVITY_TRANSITION_EXIT -> {
                        motionBroadcastReceiverReceiverListener?.motionStatus(DSMotionEvents.EVENT_WALKING_STOP)
                    }
                }
            }

            DetectedActivity.IN_VEHICLE -> {
                Log.i(LOG_TAG,"You are in Vehicle " + transition)
                when (transition) {
                    ActivityTransition.ACTIVITY_TRANSITION_ENTER -> {
                        motionBroadcastReceiverReceiverListener?.motionStatus(DSMotionEvents.EVENT_DRIVING_START)
                    }
                    ActivityTransition.ACTIVITY_TRANSITION_EXIT -> {
                        motionBroadcastReceiverReceiverListener?.motionStatus(DSMotionEvents.EVENT_DRIVING_STOP)
                    }
                }
            }
            DetectedActivity.TILTING -> {
                Log.i(LOG_TAG,"Your phone is Tilted " + transition)
            }
            DetectedActivity.UNKNOWN -> {
                Log.i(LOG_TAG,"Unkown Activity " + transition)
            }

            DetectedActivity.ON_BICYCLE -> {
                Log.i(LOG_TAG,"You are on Bicycle " + transition)
            }
            DetectedActivity.ON_FOOT -> {
                Log.i(LOG_TAG,"You are on Foot " + transition)
            }

        }
    }

    private fun startService() {
        Log.d(LOG_TAG, "startService")
    }

    private fun stopService(context: Context) {
        Log.d(LOG_TAG, "stopService")
    }
}
