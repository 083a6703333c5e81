/*
 * Room entity holding one finished-trip summary; dates and insights are stored as raw strings.
 */
package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = LastTripModel.TABLA_NAME)
data class LastTripModel(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val tripID: Long = 0,
    val tripDistance: Int,
    val incidentsNumber: Int,
    val startTripDate: String,
    val endTripDate: String,
    val totalScore: Double,
    val numberOfSmartCoins: Int,
    val insights: String
){
    companion object {
        const val TABLA_NAME = "last_trip_model_table"
    }
}
