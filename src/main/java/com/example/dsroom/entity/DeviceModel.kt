package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * No field has a default, so all ten values, coordinates included, must be passed.
 */
@Entity(tableName = DeviceModel.TABLA_NAME)
data class DeviceModel(
    val language: String,
    @PrimaryKey val uuid: String,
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
