/*
 * Keeps two saved sets of Bluetooth devices in the given preferences, where non-beacon devices
 * live as a comma-separated MAC string under "DONGLE_MAC" and beacon devices as a Gson JSON list
 * under "KEY_DONGLES". The NotBeacon wrappers turn BluetoothDevice objects into MAC-string edits,
 * while the Beacon functions read the JSON list, change it and write it back whole. A null
 * preferences object makes reads return empty or null results and turns every write into a no-op.
 * Paired devices come straight from the default adapter rather than from storage.
 */
package com.raltabex.utils

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.raltabex.models.BluetoothDevice
import com.raltabex.storage.PrefsManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * True only when both BLUETOOTH and BLUETOOTH_ADMIN are granted, so one missing permission gives
 * false.
 */
fun checkBtPermissions(context: Context): Boolean{
    val btPermission: Int = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH)
    val btAdminPermission: Int = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN)
    return (btPermission == PackageManager.PERMISSION_GRANTED) && (btAdminPermission == PackageManager.PERMISSION_GRANTED)
}
/**
 * Lists bonded devices by name and address, all tagged ProtocolNotIBeacon, and returns an empty
 * list when the device has no default adapter.
 */
fun getBtPairedDevices(): MutableList<BluetoothDevice>{
    val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    val btDevices = mutableListOf<BluetoothDevice>()
    bluetoothAdapter?.let { adapter ->
        adapter.bondedDevices.forEach {
            btDevices.add(BluetoothDevice(it.name, it.address, BluetoothDevice.BluetoothDeviceType.ProtocolNotIBeacon))
        }
    }
    return btDevices
}
fun getBluetoothDeviceMacListNotBeacon(prefs:SharedPreferences?):List<BluetoothDevice>{
    val bluetoothDevices:MutableList<BluetoothDevice> = mutableListOf()
    val macAddressesList:Array<String>? = getBluetoothDeviceMacList(prefs)
    if(macAddressesList!=null&& macAddressesList.isNotEmpty()){
        macAddressesList.forEach {
            // The name is empty because only MAC addresses are stored under "DONGLE_MAC".
            bluetoothDevices.add(BluetoothDevice("", it, BluetoothDevice.BluetoothDeviceType.ProtocolNotIBeacon))
        }
    }
    return bluetoothDevices
}
fun addBluetoothDeviceMacNotBeacon(bluetoothDevice: BluetoothDevice, isTelraVioBluetoothDevice:String,prefs:SharedPreferences?){
    // Only the exact string "1" becomes true, so values such as "true" or "01" pass false.
    addBluetoothDeviceMac(mac = bluetoothDevice.mac, isTelraVioBluetoothDevice = ("1"==isTelraVioBluetoothDevice), prefs = prefs)
}

fun removeBluetoothDeviceMacNotBeacon(bluetoothDevice: BluetoothDevice, prefs: SharedPreferences?){
    removeBluetoothDeviceMac(mac = bluetoothDevice.mac, prefs = prefs)
}

fun addBluetoothDeviceMacBeacon(bluetoothDevice: BluetoothDevice, prefs: SharedPreferences?){
    // When no list can be read, this starts from a new list, and it writes only when the device is
    // not already in the list.
    val macAddressesList:MutableList<BluetoothDevice> = getBluetoothDeviceMacListBeacons(prefs) as MutableList<BluetoothDevice>? ?: mutableListOf()
    if(!macAddressesList.contains(bluetoothDevice)){
        macAddressesList.add(bluetoothDevice)
        val json = Gson().toJson(macAddressesList)
        if (prefs != null) {
            PrefsManager.set(prefs, "KEY_DONGLES", json)
        }
    }
}
fun removeBluetoothDeviceMacBeacon(bluetoothDevice: BluetoothDevice, prefs: SharedPreferences?){
    // When no list can be read, nothing is removed or written.
    val macAddressesList:MutableList<BluetoothDevice>? = getBluetoothDeviceMacListBeacons(prefs) as MutableList<BluetoothDevice>?
    if(macAddressesList?.contains(bluetoothDevice) == true){
        macAddressesList.remove(bluetoothDevice)
        val json = Gson().toJson(macAddressesList)
        if (prefs != null) {
            PrefsManager.set(prefs, "KEY_DONGLES", json)
        }
    }
}

fun getBluetoothDeviceMacList(prefs:SharedPreferences?): Array<String>? {
    val macAddressesOld = prefs?.getString("DONGLE_MAC", "") ?: ""
    var macAddresses: Array<String>? = null
    if (macAddressesOld.isNotEmpty()) {
        // Trailing empty entries are dropped, so "A1,B2," gives [A1, B2] and an empty stored value
        // gives null instead of an empty array.
        macAddresses = macAddressesOld.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    }
    return macAddresses
}
fun addBluetoothDeviceMac(mac: String?, isTelraVioBluetoothDevice:Boolean, prefs:SharedPreferences?): Unit {
    if ((mac != null && mac.isNotEmpty())) {
        val macAddressesOld = prefs?.getString("DONGLE_MAC", "") ?: ""
        if (macAddressesOld.isEmpty()) {
            if (prefs != null) {
                PrefsManager.set(prefs, "DONGLE_MAC", mac)
            }
        } else {
            // The presence test is a substring search over the whole stored string, so adding "B2"
            // to "A1" stores "A1,B2", and a second add of "B2" changes nothing.
            if (macAddressesOld.indexOf(mac) < 0 && prefs != null){
                PrefsManager.set(prefs, "DONGLE_MAC", "$macAddressesOld,$mac")
            }
        }
    }
}

fun removeBluetoothDeviceMac(mac: String?, prefs: SharedPreferences?): Unit {
    if ((mac != null && mac.isNotEmpty())) {
        val macAddressesOld = prefs?.getString("DONGLE_MAC", "") ?: ""
        val macAddressesOldArray = macAddressesOld.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val sb = StringBuilder()
        macAddressesOldArray.forEach {
            // An entry is removed when it starts with the given MAC, so removing "B2" from
            // "A1,B2,C3" keeps "A1,C3".
            if (it.isNotEmpty() && !it.startsWith(mac)) {
                sb.append(it)
                sb.append(",")
            }
        }
        // Drop the trailing separator
        if (!sb.isEmpty()) {
            sb.deleteCharAt(sb.length - 1)
        }
        if (prefs != null) {
            PrefsManager.set(prefs, "DONGLE_MAC", sb.toString())
        }
    }
}
fun getBluetoothDeviceMacListBeacons(prefs: SharedPreferences?):List<BluetoothDevice>? {
    val tripLauncherBluetoothDevices:String = prefs?.getString("KEY_DONGLES", "") ?: ""
    val type = object : TypeToken<List<BluetoothDevice>>() {}.type
    // The TypeToken keeps the generic element type, so Gson builds BluetoothDevice objects rather
    // than untyped maps.
    return Gson().fromJson(tripLauncherBluetoothDevices,type)
}
fun getTripLauncherBluetoothDevicesBeacons(prefs:SharedPreferences?): List<BluetoothDevice>? {
    // Reads the separate "KEY_AVAILABLE_DONGLES" list, which no function here writes.
    val tripLauncherBluetoothDevices:String = prefs?.getString("KEY_AVAILABLE_DONGLES", "") ?: ""
    val type = object : TypeToken<List<BluetoothDevice>>() {}.type
    return Gson().fromJson(tripLauncherBluetoothDevices,type)
}
/**
 * Clears both saved sets but leaves "KEY_AVAILABLE_DONGLES" unchanged.
 */
fun deleteAllBluetoothDevices(prefs: SharedPreferences?){
    if (prefs != null) {
        PrefsManager.set(prefs, "KEY_DONGLES", "")
    }
    if (prefs != null) {
        PrefsManager.set(prefs, "DONGLE_MAC", "")
    }
}
