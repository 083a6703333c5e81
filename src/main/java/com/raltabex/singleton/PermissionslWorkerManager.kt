package com.raltabex.singleton

import android.content.Context
import android.os.Handler
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.raltabex.utils.ValidateLocation
import com.raltabex.utils.checkMotionPermission
import com.raltabex.utils.checkTypeOptimized

/**
 * WorkManager job that re-checks location, GPS, battery optimisation and activity-recognition
 * permission. The results are only logged.
 */
class PermissionslWorkerManager(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    private var TAG = "TAG.PermissionslWorkerManager"
    private var mContext: Context
    private var handler: Handler? = null


    init {
        mContext = context
    }

    override fun doWork(): Result {
        Log.i(TAG, "doWork")

        val validateLocationSingleton = ValidateLocation()

        //verified if the app still has permission of location
        val  availableLocation = validateLocationSingleton.checkAvailableLocation(this.applicationContext)
        Log.d(TAG, "availableLocation" + availableLocation)

        //Check that gps is still active
        val  availableGPS = validateLocationSingleton.checkAvailableGPS(this.applicationContext)
        Log.d(TAG, "availableGPS" + availableGPS)

        //check the device optimization type
        val  checkType = checkTypeOptimized(this.applicationContext)
        Log.d(TAG, "checkTypeOptimized" + checkType)

        //verified if the app still has permission of physical activity
        val  check = checkMotionPermission(this.applicationContext)
        Log.d(TAG, "checkMotionPermission" + check)


        // Always succeeds whatever the checks found, so WorkManager never retries this job.
        return Result.success()

    }



}
