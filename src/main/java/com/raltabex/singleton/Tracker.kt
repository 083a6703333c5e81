/*
 * Tracker is a process-wide singleton front end that passes calls on to a shared DSManager held in
 * its companion object. getInstance creates the Tracker and the DSManager together on the first
 * call. Most methods then reach the manager through the nullable managerInstance. setMode and
 * getMode combine three things to choose between MANUAL, BLUETOOTH and MOTION: the automatic-start
 * flag, the stored Bluetooth devices and the state of the motion service. Bluetooth device lists
 * are read from and cleared in DSManager's preferences through utility functions.
 */
package com.raltabex.singleton

import android.content.Context
import android.util.Log
import com.raltabex.enums.DSNotification
import com.raltabex.enums.Errors
import com.raltabex.enums.Outcome
import com.raltabex.enums.TripLauncherMode
import com.raltabex.interfaces.ManagerInterface
import com.raltabex.models.BluetoothDevice
import com.raltabex.models.TrackingStatus
import com.raltabex.utils.checkBtPermissions
import com.raltabex.utils.checkMotionPermission
import com.raltabex.utils.deleteAllBluetoothDevices
import com.raltabex.utils.getBluetoothDeviceMacListBeacons
import com.raltabex.utils.getBluetoothDeviceMacListNotBeacon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so instances come only from getInstance.
 */
class Tracker  private constructor(val context: Context) {

    companion object  {

        @Volatile
        private var instance: Tracker? = null

        /**
         * This is set by getInstance together with instance. Until then, wrappers using ?. do
         * nothing, and those using !! throw NullPointerException.
         */
        internal var managerInstance: DSManager? = null


        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): Tracker {
            Log.d("DSManager", "getInstance")
            // The method is already @Synchronized on the companion, so this block re-enters the
            // same lock. The context passed on later calls is ignored.
            return instance ?: synchronized(this) {
                instance ?: run {
                    Log.d("RaltaBex", "getInstance NOT NULL")
                    instance =  Tracker(context)
                    managerInstance = DSManager.getInstance(context)
                    // return@run hands the new Tracker back as the result of the elvis expression.
                    return@run instance!!
                }
            }
        }
    }

    /**
     * Configuration
     */
    @JvmOverloads
    fun configure(licenseKey: String, checkPendingData: Boolean = true, doRequestPermissions: Boolean = false, completion: (Outcome) -> Unit) {
        // If managerInstance is null, nothing runs and completion is never called.
        managerInstance?.configure(licenseKey, checkPendingData, doRequestPermissions, completion)
    }

    /**
     * Listener
     */
    fun setListener(listener: ManagerInterface) {
        managerInstance?.setListener(listener)
    }


    /**
     * Get Trip Launcher Mode.
     */
    fun getMode(): TripLauncherMode {
        // BLUETOOTH is chosen only when automatic start is on and at least one trip launcher
        // device is stored. Otherwise the result is MOTION if the motion service is alive, else
        // MANUAL.
        if (managerInstance?.getAutomaticStart()!!) {
            if (managerInstance?.getTripLauncherBluetoothDevices()?.isNotEmpty()!!) return TripLauncherMode.BLUETOOTH
        }
        return if (managerInstance?.isMotionServiceAlive()!!) TripLauncherMode.MOTION else TripLauncherMode.MANUAL
    }

    /**
     * Set Trip Launcher Mode.
     */
    @JvmOverloads
    fun setMode(withType: TripLauncherMode? = null, bluetoothDevices: List<BluetoothDevice>? = null, completion: (Outcome) -> Unit) {
        // Mode changes are refused while the recording service is alive.
        if (managerInstance?.isRecordingServiceAlive()!!) {
            completion(Outcome.Error(Errors.DS_RECORDING_TRIP_CANT_CHANGE_MODE_ERROR))
        } else {
            // A null withType, which is the default, reaches the empty else branch, and completion
            // is not called.
            when(withType) {
                TripLauncherMode.MANUAL -> {
                    managerInstance?.setLauncherMode(TripLauncherMode.MANUAL)
                    // The result of disabling automatic start is discarded with an empty callback.
                    managerInstance?.setAutomaticStart(false) {}
                    clearAllBluetoothDevices()
                    // With no motion manager there is nothing to stop, so success is reported at
                    // once. Otherwise completion receives the result of stopping motion.
                    if (DSManager.motionManager == null) completion(Outcome.Success(DSNotification.DS_NOTIFICATION_OK))
                    // stop movement service
                    else managerInstance?.setMotionStart(false, false) { result -> completion(result) }

                }
                TripLauncherMode.BLUETOOTH -> {
                    managerInstance?.setLauncherMode(TripLauncherMode.BLUETOOTH)
                    // The BLUETOOTH mode is stored before the permission check, so it remains set
                    // even when the permission error is returned.
                    if (!checkBtPermissions(context)) {
                        completion(Outcome.Error(Errors.DS_BT_PERMISSION_ERROR))
                    }
                    else {
                        this.clearAllBluetoothDevices()
                        // hasDevices becomes true only for a non-null, non-empty list. For
                        // example, null or emptyList() yields DS_BT_NO_DEVICES after the old
                        // devices are already cleared.
                        var hasDevices = false
                        bluetoothDevices?.forEach {
                            this.addBluetoothDevice(it)
                            hasDevices = true
                        }
                        if (hasDevices) {
                            // Stopping motion has its result ignored. Completion reports only the
                            // automatic-start outcome.
                            managerInstance?.setMotionStart(false, false) {} // stop movement service
                            managerInstance?.setAutomaticStart(true) { result -> completion(result) }
                        } else {
                            completion(Outcome.Error(Errors.DS_BT_NO_DEVICES))
                        }
                    }
                }
                TripLauncherMode.MOTION -> {
                    managerInstance?.setLauncherMode(TripLauncherMode.MOTION)
                    if (!checkMotionPermission(context)) {
                        completion(Outcome.Error(Errors.DS_MOTION_PERMISSION_ERROR))
                    }
                    else {
                        // Turning off automatic start and clearing the devices stops getMode from
                        // reporting BLUETOOTH.
                        managerInstance?.setAutomaticStart(false) {} // stop bluetooth automatic start
                        this.clearAllBluetoothDevices()
                        // The motion manager is created if it is missing before the motion service
                        // is started.
                        if (DSManager.motionManager == null) managerInstance?.startMotion(context)
                        managerInstance?.setMotionStart(true, true) { result -> completion(result) } // start movement service
                    }
                }
                else -> { }
            }
        }
    }

    /**
     * Get anonymous user.
     */
    fun getAnonymousUser(completion: (Outcome) -> Unit) {
        // Launching in GlobalScope ties the call to no lifecycle, and withContext moves the
        // manager call onto the IO dispatcher.
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                managerInstance?.getAnonymousUser(completion)
            }
        }
    }

    /**
     * Get or add User ID.
     */
    fun getOrAddUserIdBy(clientId: String, completion: (Outcome) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                managerInstance?.getOrAddUserIdBy(clientId, completion)
            }
        }
    }

    /**
     * Set User ID.
     */
    fun setUserId(userID: String, completion: (Outcome) -> Unit) {
        // A backup is requested before the new user ID is stored.
        managerInstance?.sendBackup(true)
        managerInstance?.setUserID(userID, completion)
    }

    /**
     * Start Tracking.
     */
    @JvmOverloads
    fun start(withMetaData: String? = null, completion: ((Outcome) -> Unit)? = null) {
        managerInstance?.start(withMetaData, completion)
    }

    /**
     * Stop Tracking.
     */
    @JvmOverloads
    fun stop(completion: ((Outcome) -> Unit)? = null) {
        managerInstance?.stopService(completion)
    }

    fun sendPendingTrackingData() {
        managerInstance?.startManualUpload()
    }

    /**
     * Status of DS Tracker
     */
    fun getStatus(): TrackingStatus = managerInstance?.checkService()!!

    /**
     * This throws NullPointerException if getInstance has not run.
     */
    fun isRunningService(): Boolean = managerInstance?.isRunningService()!!

    /**
     * Beacon entries come first, followed by non-beacon ones. A null beacon list contributes
     * nothing.
     */
    fun getTripLauncherBluetoothDevices(): List<BluetoothDevice> {
        val btList : MutableList<BluetoothDevice> = mutableListOf()
        val beaconList = getBluetoothDeviceMacListBeacons()
        val deLegacyList = getBluetoothDeviceMacListNotBeacon(DSManager.getPrefs())
        beaconList?.let { btList.addAll(it) }
        btList.addAll(deLegacyList)
        return btList
    }

    /**
     * The call passes a preferences argument, so it resolves to the top-level utility function
     * rather than this no-argument member.
     */
    fun getBluetoothDeviceMacListBeacons(): List<BluetoothDevice>? {
        return getBluetoothDeviceMacListBeacons(DSManager.getPrefs())
    }


    fun clearAllBluetoothDevices() {
        // setMode clears the stored devices here before it adds the new ones or switches away from
        // BLUETOOTH.
        deleteAllBluetoothDevices(DSManager.getPrefs())
    }

    fun addBluetoothDevice(value: BluetoothDevice) {
        managerInstance?.addBluetoothDeviceMac(value)
    }
}
