package com.example.dsroom.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName =  TripModel.TABLA_NAME)
data class TripModel(
        @PrimaryKey
        val tripId: Long,
        val startingTime: String,
        val endingTime: String,
        val distance: Int,
        val tripType: Int,
        val from: String,
        val to: String,
        val score: Int,
        @ColumnInfo(name = "smile_score")
        val smileScore: String,
        @ColumnInfo(name = "trip_insight_id")
        val tripInsightId: Long,
        @ColumnInfo(name = "is_trip_seen")
        val isTripSeen: Boolean
){
        companion object {
             const val TABLA_NAME = "trip_model_table"
        }
}
