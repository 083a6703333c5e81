package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * tripId is supplied by the caller, not generated, so a repeated tripId collides with an existing
 * row.
 */
@Entity(tableName = SdkTripeModel.TABLA_NAME)
data class SdkTripeModel(
    @PrimaryKey val tripId: Int,
    val distance: Int,
    val startingTime: String,
    val endingTime: String,
    val monthDate: String,
    val tripDate: String,
    val isGoodTrip: Boolean
){
    companion object{
        const val TABLA_NAME = "sdk_trip_model_table"

    }
}
