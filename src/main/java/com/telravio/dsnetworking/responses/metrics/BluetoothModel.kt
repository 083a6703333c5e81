/*
 * Holds Bluetooth state that Gson reads from the JSON keys Enabled, Paired and Devices. Both flags
 * default to false.
 */
package com.telravio.dsnetworking.responses.metrics

import com.google.gson.annotations.SerializedName

data class BluetoothModel(
        @SerializedName("Enabled")val isEnabled: Boolean? = false,
        @SerializedName("Paired") val isPaired: Boolean? = false,
        @SerializedName("Devices") val devices: ArrayList<DeviceBluetooth>? = null
){
        private fun getMeDevices(): List<DeviceBluetooth> {
                return ArrayList<DeviceBluetooth>()
        }

        /**
         * Returns the same devices list, not a copy, so the result is null when Devices was
         * absent.
         */
        fun getDevices_2(): List<DeviceBluetooth>? {
                return devices
        }
}
