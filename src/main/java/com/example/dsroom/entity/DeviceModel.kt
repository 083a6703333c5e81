/*
 * Device and app registration details with location coordinates; no field has a default, so all
 * ten must be supplied.
 */
package com.example.dsroom.entity

data class DeviceModel(
    val language: String,
    val uuid: String,
    val latitude: Double,
    val longitude: Double,
    val imei: String,
    val apkKey: String,
    val appVersion: String,
    val phoneModel: String,
    val osVersion: String,
    val registrationTimeZone: String
    ) {
    companion object {

        const val TABLA_NAME = "device_model_table"
    }
}
