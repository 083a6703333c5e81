/*
 * Bluetooth device model whose equality and hash ignore letter case in mac and name, leaving
 * typeBeacon and macBT out.
 */
package com.raltabex.models

data class BluetoothDevice(val name: String,
                           val mac: String,
                           val typeBeacon: BluetoothDeviceType,
                           val macBT: String? = "") {


    override fun equals(other: Any?): Boolean {
        return other is BluetoothDevice && (mac.equals(other.mac, true) && name.equals(other.name, true))
    }

    override fun hashCode(): Int = 31 * foldHash(mac) + foldHash(name)

    /**
     * Each character is folded through upper then lower case, so "AB" and "ab" hash alike,
     * matching the case-insensitive equals.
     */
    private fun foldHash(s: String): Int =
        s.fold(0) { h, c -> 31 * h + Character.toLowerCase(Character.toUpperCase(c)).hashCode() }

    enum class BluetoothDeviceType {
        ProtocolIBeacon,
        ProtocolNotIBeacon
    }
}
