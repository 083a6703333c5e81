/*
 * Builds the same keys as Frame, but its events are stored strings, and each one is passed through
 * the String.toJson extension before it goes into the array.
 */
package com.raltabex.models

import com.raltabex.extensions.toJson
import com.raltabex.utils.Json
import org.json.JSONArray

class FrameFromDB(
    val version: String,
    val appVersion: String,
    val deviceId: String,
    val userId: String,
    val bluetoothDevice: BluetoothDeviceEvent,
    val events: ArrayList<String>
){

    fun toJson(): Json = Json {
        to("v", version)
        to("appv", appVersion)
        to("id", deviceId)
        to("uid", userId)
        to("d", bluetoothDevice.toJson())
        to("ev", JSONArray().also { arr ->
            events.forEach { event ->
                arr.put(event.toJson())
            }
        })
    }
}
