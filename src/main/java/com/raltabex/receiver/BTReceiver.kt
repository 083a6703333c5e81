/*
 * Reacts to Bluetooth link broadcasts to start or stop automatic trip recording. onReceive first
 * makes sure the encrypted manager is running and the enterprise flag is restored. It then acts
 * only when automatic start is enabled in the shared preferences, checking the event's device
 * against the stored MAC list. A connect event stops the forced data-send service if needed, then
 * calls startRecordingTrip, which loads the user configuration before starting
 * DSRecordingTripService. A disconnect from a listed device sends that service a stop request. The
 * prefs field is set on each onReceive and later read by startRecordingTrip.
 */
package com.raltabex.receiver

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.util.Log
import com.raltabex.enums.DSTypeTrip
import com.raltabex.enums.DSValidateApkEnterprise
import com.raltabex.interfaces.DSBtManagerInterface
import com.raltabex.services.DSForzeSendDataService
import com.raltabex.services.DSRecordingTripService
import com.raltabex.singleton.DSManager
import com.raltabex.singleton.EncryptedManager
import com.raltabex.storage.PrefsManager
import com.raltabex.utils.getBluetoothDeviceMacList
import com.raltabex.utils.getUserConfiguration

class BTReceiver: BroadcastReceiver()  {
    private var prefs: SharedPreferences? = null
    private var listener: DSBtManagerInterface? = null

    companion object {
        private const val TAG = ".BTReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {

        Log.i(TAG, "onReceive-->")
        val action: String? = intent.action
        val extras = intent.extras
        var bluetoothDevice: BluetoothDevice? = null
        var recordTrip = false

        prefs = PrefsManager.customPrefs(context)
        // The manager is started only if it is not already running, and only then is
        // DSManager.VALID_APK_ENTERPRISE restored from the stored IS_VALID_APK_ENTERPRISE boolean;
        // a missing key yields NONE.
        if (!EncryptedManager.isRunning()) {
            EncryptedManager.startManager(context)
            val isEnterprise = prefs?.getBoolean("IS_VALID_APK_ENTERPRISE", false) ?: false
            DSManager.VALID_APK_ENTERPRISE = if (isEnterprise) {
                Log.i(TAG, "onReceive--> VALID_APK_ENTERPRISE")
                DSValidateApkEnterprise.VALIDATE
            } else {
                Log.i(TAG, "onReceive--> VALID_APK_ENTERPRISE NONE")
                DSValidateApkEnterprise.NONE
            }
        }

        val automaticStart: Boolean = prefs?.getBoolean("AUTOMATIC_START", false) ?: false

        // With AUTOMATIC_START off or missing, neither the connect nor the disconnect action is
        // handled.
        if (automaticStart) {

            if (extras != null) {

                bluetoothDevice = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE)

                if (bluetoothDevice != null) {
                    //Only devices in the stored MAC list start or stop a trip
                    val macBluetoothAddress = getBluetoothDeviceMacList(prefs)

                    // Addresses are compared ignoring letter case; a null list, missing extras or
                    // a missing device leave recordTrip false, which later blocks both starting
                    // and stopping.
                    macBluetoothAddress?.forEach { bEntry ->
                        if (bluetoothDevice?.address.equals(bEntry, true)) {
                            recordTrip = true
                            return@forEach
                        }
                    }
                }
            }

            if (BluetoothDevice.ACTION_ACL_CONNECTED == action) {
                Log.i(TAG, "onReceive-->ACTION_ACL_CONNECTED")

                // If the forced-send service is running it is stopped first, and recording is
                // requested 5000 ms later through a Handler on the receiving thread's looper, with
                // the device and match result captured in the lambda.
                if (DSForzeSendDataService.isRunning()) {
                    Log.i(TAG, "DSForzeSendDataService Running")
                    val forzeIntent = Intent(context, DSForzeSendDataService::class.java)
                    context.stopService(forzeIntent)

                    //Espera 5 segundos antes de iniciar la grabacion
                    Handler().postDelayed({
                        Log.i(TAG, "DSForzeSendDataService finish Running, ")
                        startRecordingTrip(context, bluetoothDevice, recordTrip)
                    }, 5000)

                } else {
                    //Inicia el servicio para grabar el viaje
                    startRecordingTrip(context, bluetoothDevice, recordTrip)
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED == action) {

                Log.i(TAG, "onReceive-->ACTION_ACL_DISCONNECTED")
                // Disconnected from a BT associated to a trip. Now stopping it.
                if (recordTrip && DSRecordingTripService.isRunning()) {
                    val myService = Intent(context, DSRecordingTripService::class.java)
                    myService.putExtra(BluetoothDevice.EXTRA_DEVICE, bluetoothDevice)
                    myService.putExtra(DSRecordingTripService.EXTRA_STOP, true)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(myService)
                    } else {
                        context.startService(myService)
                    }
                }
            }
        }
    }

    /**
     * Starts DSRecordingTripService only when it is not already running and starStopService, the
     * device-match result, is true; otherwise it returns without effect. FORZE_START is set before
     * the user configuration is fetched with the stored VALID_APK_ENTERPRISE string as token and
     * USERID as userId, both defaulting to empty. The service start happens inside the
     * getUserConfiguration callback, and nothing starts if prefs is null.
     */
    private fun startRecordingTrip(
        context: Context,
        bluetoothDevice: BluetoothDevice?,
        starStopService: Boolean
    ) {
        Log.i(TAG, "startRecordingTrip if we can")
        if (!DSRecordingTripService.isRunning()) {
            Log.i(TAG, "preparing startRecordingTrip")
            val myService = Intent(context, DSRecordingTripService::class.java)
            myService.putExtra(BluetoothDevice.EXTRA_DEVICE, bluetoothDevice)

            if (starStopService) {
                Log.i(TAG, "startRecordingTrip")

                DSRecordingTripService.FORZE_START = true

                prefs?.let { prefs ->
                    val token: String = prefs.getString("VALID_APK_ENTERPRISE", "") ?: ""
                    val userID: String = prefs.getString("USERID", "") ?: ""

                    getUserConfiguration(
                        prefs,
                        mutableListOf("userId" to userID),
                        token
                    ) {
                        // The trip type is set to an automatic Bluetooth trip immediately before
                        // the service start request.
                        DSManager.TYPE_TRIP = DSTypeTrip.DS_AUTOMATIC_BT_TRIP
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(myService)
                        } else {
                            context.startService(myService)
                        }
                    }
                }
            }
        }
    }
}
