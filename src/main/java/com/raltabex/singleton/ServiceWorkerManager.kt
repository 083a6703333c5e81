/*
 * A WorkManager worker that, when neither the trip-recording nor the forced-send service is
 * running, uploads stored backup data through DSManager, or cancels the unique work named "SMART
 * WORK" once no backup is pending. doWork makes that choice, and startService checks both running
 * flags again just before calling sendBackup.
 */
package com.raltabex.singleton

import android.content.Context
import android.os.Handler
import android.util.Log
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.raltabex.services.DSForzeSendDataService
import com.raltabex.services.DSRecordingTripService

class ServiceWorkerManager(private val mContext: Context, workerParams: WorkerParameters) : Worker(mContext, workerParams) {

    private var handler: Handler? = null
    private val TAG = "TAG.ServiceWorkerManager"

    override fun doWork(): Result {

        Log.i(TAG, "doWork")
        // Both services must be idle; if either is running, the worker only logs and leaves the
        // scheduled work in place.
        if (!DSRecordingTripService.isRunning() && !DSForzeSendDataService.isRunning()) {
            if (DSManager.getInstance(applicationContext).getBackupInternalAmount() > 0) {
                startService()
            } else {
                WorkManager.getInstance().cancelUniqueWork("SMART WORK")
            }
        } else {
            Log.i(TAG, "Service isRunning DSRecordingTripService -->${DSRecordingTripService.isRunning()}DSForzeSendDataService -->${DSForzeSendDataService.isRunning()}")
        }


        // Success is returned on every branch, including runs that were skipped or that cancelled
        // the work.
        return Result.success()
    }

    private fun startService() {
        Log.i(TAG, "startService" )
        if (!DSRecordingTripService.isRunning() && !DSForzeSendDataService.isRunning()) {
            Log.i(TAG, "startService DSForzeSendDataService ")
            DSManager.getInstance(applicationContext).sendBackup()
        }

    }

}
