/*
 * A process-wide facade that forwards tracking calls to one DSManager held in the companion
 * object. getInstance creates the facade and the manager together, so the other methods rely on it
 * having been called first. Until then, the forwarding calls do nothing through the safe call,
 * while getStatus asserts that the manager exists.
 */
package com.raltabex.singleton

import android.app.Service
import android.content.Context
import android.util.Log
import com.raltabex.enums.Outcome
import com.raltabex.interfaces.ManagerInterface
import com.raltabex.models.TrackingStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TrackerLite private constructor(val context: Context) {

    fun getOrAddUserIdBy(clientId: String, completion: (Outcome) -> Unit) {
        // Only this call is launched on the main dispatcher; the other methods call the manager on
        // the caller's thread.
        GlobalScope.launch(Dispatchers.Main) {
            managerInstance?.getOrAddUserIdBy(clientId, completion)
        }
    }

    fun setUserId(userID: String, completion: (Outcome) -> Unit) {
        managerInstance?.setUserID(userID, completion)
    }

    @JvmOverloads
    fun configure(
        licenseKey: String,
        checkPendingData: Boolean = true,
        completion: (Outcome) -> Unit,
    ) {
        managerInstance?.configure(licenseKey, checkPendingData,  false, completion)
    }

    @JvmOverloads
    fun start(withMetaData: String? = null) {
        managerInstance?.startDecoupledService(withMetaData)
    }

    fun stop() {
        managerInstance?.stopDecoupledService()
    }

    fun getStatus(): TrackingStatus {
        return managerInstance?.checkService()!!
    }

    fun setListener(listener: ManagerInterface) {
        managerInstance?.setListener(listener)
    }

    fun upload(service: Service) {
        managerInstance?.startManualUpload(service)
    }


    companion object {

        @Volatile
        private var instance: TrackerLite? = null

        /**
         * Internal, so other classes in the module can reach the same manager.
         */
        internal var managerInstance: DSManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): TrackerLite {
            Log.d("DSManager", "getInstance")
            instance ?: synchronized(Tracker) {
                // The manager is obtained only together with the first facade, so later calls with
                // a different context reuse both.
                if (instance == null) {
                    Log.d("RaltaBexLite", "getInstance NOT NULL")
                    instance = TrackerLite(context)
                    managerInstance = DSManager.getInstance(context)
                }
            }
            return instance!!
        }

    }

}
