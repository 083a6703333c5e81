package com.raltabex.singleton

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.raltabex.services.DSForzeSendDataService
import com.raltabex.services.DSRecordingTripService

/**
 * Scheduled when a trip stops and cancelled when its upload finishes: while no service runs and
 * events are pending, it starts the upload again.
 */
class UtilWorkerManager(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        val manager = DSManager.getInstance(applicationContext)
        if (!DSRecordingTripService.isRunning() && !DSForzeSendDataService.isRunning() && manager.getBackupInternalAmount() > 0) {
            manager.sendBackup()
        }
        return Result.success()
    }
}
