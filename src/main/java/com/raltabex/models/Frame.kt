/*
 * Builds one frame as JSON from the header strings, the Bluetooth device's own JSON, and an array
 * holding each EventBean's toJson output.
 */
package com.raltabex.models

import com.raltabex.utils.Json
import org.json.JSONArray

class Frame(
        val version: String,
        val appVersion: String,
        val deviceId: String,
        val userId: String,
        val bluetoothDevice: BluetoothDeviceEvent,
        val events: ArrayList<EventBean>
) {

    fun toJson(): Json = Json {
        to("v", version)
        to("appv", appVersion)
        to("id", deviceId)
        to("uid", userId)
        to("d", bluetoothDevice.toJson())
        // Events keep their list order, and an empty list gives an empty array.
        to("ev", JSONArray().also { arr ->
            events.forEach { event ->
                arr.put(event.toJson())
            }
        })
    }
}
