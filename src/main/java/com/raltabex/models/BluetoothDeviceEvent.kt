/*
 * Wraps a Bluetooth device id and serializes it to Json under key "did".
 */
package com.raltabex.models

import com.raltabex.utils.Json

class BluetoothDeviceEvent(val bluetoothDeviceId: String) {


    fun toJson(): Json {
         return Json {
             "did" to bluetoothDeviceId
         }
     }
}
