package com.raltabex.singleton

import android.app.Service

import com.raltabex.singleton.services.ForceUploadataRepositoryFactory

/**
 * Completion used by [DSManager.startManualUpload]. Clears the force-upload repository instance
 * and stops [service].
 *
 * @param service The service that is stopped when the completion runs.
 */
internal class StartManualUploadCompletion(
    private val service: Service?)
    : (Any) -> Unit {
    override fun invoke(result: Any) {
        ForceUploadataRepositoryFactory.clearInstance()
        service!!.stopSelf()
    }
}
