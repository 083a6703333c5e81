/*
 * Defines a Room table row for phone settings: location, real-time, Bluetooth and automatic-start
 * flags.
 */
package com.example.dsroom.entity

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The flags default to false, so only the Bluetooth group must be passed. Leaving id_phone at 0
 * makes Room assign a new key on insert.
 */
@Entity(tableName = PhoneModel.TABLA_NAME)
data class PhoneModel (
    @PrimaryKey(autoGenerate = true) val id_phone: Long=0,
    val location: Boolean=false,
    val realTime: Boolean=false,
    @Embedded val bluetooth: BluetoothModel,
    val allowsAutomaticStartHighPrecision: Boolean=false,
    val automaticStart: Boolean=false
) {
    companion object {
        const val TABLA_NAME = "phone_model_table"
    }
}
