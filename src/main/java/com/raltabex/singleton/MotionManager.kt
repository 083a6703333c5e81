/*
 * Keeps a single instance that registers the app with Google Play services activity recognition,
 * with each result type sent by broadcast to its own receiver. The first request covers
 * transitions into and out of the vehicle, walking and still states. The second asks for detected
 * activities every 30 seconds. getInstance creates the instance on first use, and every call
 * re-issues both requests. Results of the registrations arrive asynchronously and set two flags,
 * which isRunning combines. stopMotion removes both registrations through the same PendingIntents
 * and clears the flags.
 */
package com.raltabex.singleton

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import com.raltabex.enums.DSNotification
import com.raltabex.enums.DSTypeMotion
import com.raltabex.enums.Errors
import com.raltabex.enums.Outcome
import com.raltabex.extensions.isLazyInitialized
import com.raltabex.receiver.MotionBroadcastReceiver
import com.raltabex.receiver.MotionDetectedActivitiesBroadcastReceiver
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity
import java.util.ArrayList

class MotionManager private constructor(context: Context) {

    companion object {
        @Volatile
        private var INSTANCE: MotionManager? = null
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MotionManager {
            Log.i("DSManager","getInstance")
            if (INSTANCE == null) {
                synchronized(DSManager) {
                    if (INSTANCE == null) {
                        Log.d("DSManager","getInstance NOT NULL")
                        INSTANCE = MotionManager(context)
                        INSTANCE?.createTransactions()
                        // First creation also records foreground motion mode in
                        // DSManager.TYPE_MOTION.
                        DSManager.TYPE_MOTION = DSTypeMotion.DS_FOREGROUND
                    }
                }
            }else{
                INSTANCE?.createTransactions()
            }
            return INSTANCE!!
        }

    }

    private var TAG = "TAG.MotionManager"
    private var mContext: Context
    private var handler: Handler? = null
    private lateinit var request: ActivityTransitionRequest
    /**
     * 30000 ms equals 30 s between the activity updates requested in createTransactions.
     */
    private val DETECTION_INTERVAL_IN_MILLISECONDS: Long = 30000


    init {
        mContext = context
    }

    private var motionTransitionRunning = false
    private var motionActivitiesRunning = false

    /**
     * True only after both success listeners have run. Registration is asynchronous, so a call
     * made right after getInstance can still return false.
     */
    fun isRunning() : Boolean {
        return motionTransitionRunning && motionActivitiesRunning
    }

    /**
     * Created on first access inside createTransactions. Its receiver class and action let
     * stopMotion remove exactly this registration later.
     */
    private val motionPendingIntent: PendingIntent by lazy {
        val intent = Intent(context, MotionBroadcastReceiver::class.java).apply(){
            action = "com.raltabex.MOTION_TRANSITION"
        }
        // FLAG_MUTABLE lets the activity recognition service add its results to the intent when it
        // fires.
        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE)
    }

    private val motionActivitiesPendingIntent: PendingIntent by lazy {
        val intent = Intent(context, MotionDetectedActivitiesBroadcastReceiver::class.java).apply(){
            action = "com.raltabex.MOTION_ACTIVITY_TRANSITION"
        }
        // This uses request code 0 like motionPendingIntent, but the different receiver class and
        // action keep the two PendingIntents distinct.
        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE)
    }

    private fun createTransactions(){
        // Six transitions are requested: ENTER and EXIT for each of IN_VEHICLE, WALKING and STILL.
        val transactions: MutableList<ActivityTransition> = ArrayList()
        transactions.add(
            ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build())
        transactions.add(
            ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build())
        transactions.add(
            ActivityTransition.Builder()
                .setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build())
        transactions.add(
            ActivityTransition.Builder()
                .setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build())
        transactions.add(
            ActivityTransition.Builder()
                .setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build())
        transactions.add(
            ActivityTransition.Builder()
                .setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build())
        request = ActivityTransitionRequest(transactions)

        var task = ActivityRecognition.getClient(mContext)
            .requestActivityTransitionUpdates(request, motionPendingIntent)
            // The flag changes only when the task completes. On failure it stays false and only
            // the message is logged.
            task.addOnSuccessListener {
                motionTransitionRunning = true
                Log.i(TAG,"Success motion listener added")
            }

            task.addOnFailureListener { e: java.lang.Exception ->
                motionTransitionRunning = false
                Log.i(TAG,e.localizedMessage ?: "Unexpected exception")
            }

        // The task variable is reused for the periodic activity updates, which set the second flag
        // in the same way.
        task =  ActivityRecognition.getClient(mContext)
            .requestActivityUpdates(
                DETECTION_INTERVAL_IN_MILLISECONDS,
                motionActivitiesPendingIntent
            )
            task.addOnSuccessListener {
                motionActivitiesRunning = true
                Log.i(TAG,"Success motion activities listener added")
            }

            task.addOnFailureListener { e: java.lang.Exception ->
                motionActivitiesRunning = false
                Log.i(TAG,e.localizedMessage ?: "Unexpected exception")
            }
    }

    fun stopMotion(completion: (Outcome) -> Unit) {
        // Reading a lazy PendingIntent here would create it. The check therefore uses
        // isLazyInitialized and reports DS_MOTION_NOT_RUNNING instead of building a PendingIntent
        // only to remove it.
        if (!this::motionPendingIntent.isLazyInitialized || !this::motionActivitiesPendingIntent.isLazyInitialized) {
            completion(Outcome.Error(Errors.DS_MOTION_NOT_RUNNING))
            return
        }
        ActivityRecognition.getClient(mContext).removeActivityTransitionUpdates(motionPendingIntent)
        ActivityRecognition.getClient(mContext).removeActivityUpdates(motionActivitiesPendingIntent)
        // Success is reported right after the two removal calls are issued, without waiting for
        // their tasks to complete. The flags are cleared only after the callback has run.
        completion(Outcome.Success(DSNotification.DS_NOTIFICATION_OK))
        motionActivitiesRunning = false
        motionTransitionRunning = false
        Log.i(TAG,"stopMotion")
    }
}
