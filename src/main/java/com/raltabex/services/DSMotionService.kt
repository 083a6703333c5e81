/*
 * Runs a foreground service that subscribes to Play services activity recognition and sends the
 * results to two broadcast receivers. onStartCommand captures an optional ResultReceiver, posts
 * the foreground notification, signals that receiver, marks the service running and records
 * foreground motion mode in DSManager. It then registers both a transition request and periodic
 * activity updates. The two PendingIntents are lazy, so they exist only once createTransactions
 * has used them, and stopMotion relies on that to tell whether registration happened. onDestroy
 * clears the running flag and unregisters both.
 */
package com.raltabex.services

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Parcelable
import android.os.ResultReceiver
import android.util.Log
import com.raltabex.R
import com.raltabex.enums.DSNotification
import com.raltabex.enums.DSTypeMotion
import com.raltabex.enums.Errors
import com.raltabex.enums.Outcome
import com.raltabex.extensions.isLazyInitialized
import com.raltabex.receiver.MotionBroadcastReceiver
import com.raltabex.receiver.MotionDetectedActivitiesBroadcastReceiver
import com.raltabex.singleton.DSManager
import com.raltabex.utils.Notifications
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity
import com.google.android.gms.tasks.Task

class DSMotionService : Service() {
    val MODE_DEFINED: String = "com.raltabex.MODE_DEFINED"
    private val TAG = "TAG.Tracker.DSMotionService"
    /**
     * Requested interval for requestActivityUpdates: 30000 ms, i.e. a detection result about every
     * 30 seconds.
     */
    private val DETECTION_INTERVAL_IN_MILLISECONDS: Long = 30000
    private var resultReceiver: ResultReceiver? = null
    private var handler: Handler? = null
    private lateinit var request: ActivityTransitionRequest
    /**
     * Delivers transition results to MotionBroadcastReceiver; it is mutable so Play services can
     * add the result extras to the intent when it fires.
     */
    private val motionPendingIntent by lazy {
        val intent = Intent(applicationContext, MotionBroadcastReceiver::class.java)
        intent.action = "com.raltabex.MOTION_TRANSITION"
        PendingIntent.getBroadcast(
            applicationContext,
            0,
            intent,
            PendingIntent.FLAG_MUTABLE
        )
    }

    /**
     * Uses the same request code 0 as the transition intent, but the different receiver class and
     * action keep the two PendingIntents distinct.
     */
    private val motionActivitiesPendingIntent by lazy {
        val intent = Intent(applicationContext, MotionDetectedActivitiesBroadcastReceiver::class.java)
        intent.action = "com.raltabex.MOTION_ACTIVITY_TRANSITION"
        PendingIntent.getBroadcast(
            applicationContext,
            0,
            intent,
            PendingIntent.FLAG_MUTABLE
        )
    }

    override fun onCreate() {
        Log.i(TAG, "onCreate")
        super.onCreate()
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            if (intent.hasExtra("RESULT_RECEIVER")) {
                // The extra must be a ResultReceiver; any other Parcelable under this key makes
                // the cast throw.
                val output = intent.getParcelableExtra<Parcelable>("RESULT_RECEIVER")
                resultReceiver = output as ResultReceiver
            }
        }
        // Runs before createTransactions, so the notification is posted and the ResultReceiver is
        // signalled before any registration starts.
        startForeground()
        isRunning = true
        DSManager.setTYPE_MOTION(DSTypeMotion.DS_FOREGROUND)
        createTransactions()
        // START_STICKY lets the system recreate the service after it is killed and call here again
        // with a null intent; in that case no ResultReceiver is captured, and registration runs
        // again.
        return START_STICKY
    }

    private fun stopService() {
        Log.i(TAG, "stopService super onDestroy")
    }

    override fun onDestroy() {
        super.onDestroy()
        isRunning = false
        stopMotion { Log.i(TAG, "onDestroy stopMotion $it") }
    }

    override fun onBind(intent: Intent): IBinder {
        TODO("Return the communication channel to the service.")
    }

    private fun createTransactions() {
        // Six transitions in total, enter and exit for each of in vehicle, walking and still;
        // other activity types produce no transition events.
        val transitions = mutableListOf<ActivityTransition>()

        transitions +=
            ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()

        transitions +=
            ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build()

        transitions +=
            ActivityTransition.Builder()
                .setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build()

        transitions +=
            ActivityTransition.Builder()
                .setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()

        transitions +=
            ActivityTransition.Builder()
                .setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()

        transitions +=
            ActivityTransition.Builder()
                .setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build()

        request = ActivityTransitionRequest(transitions)

        val task: Task<Void> = ActivityRecognition.getClient(applicationContext)
            .requestActivityTransitionUpdates(request, motionPendingIntent)

        // These listeners only log, so a failed registration leaves the service in the foreground
        // with no updates arriving.
        task.addOnSuccessListener {
            Log.i(TAG, "Success motion listener added")
        }
        task.addOnFailureListener { e: Exception ->
            Log.i(TAG, e.localizedMessage ?: "Unexpected exception")
        }

        val task2 = ActivityRecognition.getClient(applicationContext)
            .requestActivityUpdates(DETECTION_INTERVAL_IN_MILLISECONDS, motionActivitiesPendingIntent)
        task2.addOnSuccessListener {
            Log.i(TAG, "Success motion activities listener added")
        }
        task2.addOnFailureListener { e: Exception ->
            Log.i(TAG, e.localizedMessage ?: "Unexpected exception")
        }
    }

    private fun startForeground() {
        // Notification channels exist only from Android O; on older versions the channel id stays
        // blank.
        var channel = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = Notifications.createNotificationChannel(this, "motion service")
        }
        startForeground(
            103,
            Notifications.createNotification(
                this,
                getString(R.string.TRACKER_MOTION_NOTIFICATION_SUBTITLE),
                getString(R.string.TRACKER_MOTION_NOTIFICATION_TITLE),
                channel,
                R.drawable.ic_tracker_notification
            )
        )
        if (resultReceiver != null) {
            val bundle = Bundle()
            // Sends result code 0 with an empty bundle, which signals the caller once the service
            // is in the foreground.
            resultReceiver?.send(0, bundle)
        }
    }

    private fun stopMotion(completion: (outcome: Outcome) -> Unit) {
        // Checking initialization avoids building PendingIntents only to remove them;
        // createTransactions creates both together, so either both are set or neither is.
        if (this::motionPendingIntent.isLazyInitialized && this::motionActivitiesPendingIntent.isLazyInitialized) {
            ActivityRecognition
                .getClient(applicationContext)
                .removeActivityTransitionUpdates(motionPendingIntent)
            ActivityRecognition
                .getClient(applicationContext)
                .removeActivityUpdates(motionActivitiesPendingIntent)
            // Success is reported at once because the removal tasks are not awaited, so it does
            // not confirm that Play services accepted them.
            completion.invoke(Outcome.Success(DSNotification.DS_NOTIFICATION_OK))
        } else {
            completion.invoke(Outcome.Error(Errors.DS_MOTION_NOT_RUNNING))
        }
    }

    companion object {
        /**
         * Set true in onStartCommand and false in onDestroy, and read across the process through
         * isRunning().
         */
        private var isRunning : Boolean = false

        fun isRunning() : Boolean {
            return this.isRunning
        }
    }
}
