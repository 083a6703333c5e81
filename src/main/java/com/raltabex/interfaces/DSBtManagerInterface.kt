package com.raltabex.interfaces

import android.bluetooth.BluetoothDevice

/** Told when a stored car Bluetooth device connects or disconnects. */
interface DSBtManagerInterface {
    fun startService(btDevice: BluetoothDevice)
    fun stopService(btDevice: BluetoothDevice)
}
