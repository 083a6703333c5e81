/*
 * Bluetooth state: enabled and paired flags, plus a mutable device list.
 */
package com.example.dsroom.entity

data class BluetoothModel(
	val enabled : Boolean = false,
	val paired : Boolean = false,
	val devices : MutableList<DeviceBTModel>,
)
