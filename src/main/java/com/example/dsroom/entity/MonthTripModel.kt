/*
 * Defines a Room table row that stores one month's trip data: a list of months, the daily trips
 * and a list of insights.
 */
package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room cannot store lists or custom objects as columns directly, so these fields need type
 * converters.
 */
@Entity(tableName = MonthTripModel.TABLA_NAME)
data class MonthTripModel (
    @PrimaryKey(autoGenerate = true) val id: Long=0,
    val monthList: List<MonthModel>,
    val monthDailyTrips: MonthDailyTripModel,
    val insights: List<InsightModel>
) {
    companion object {
        const val TABLA_NAME = "month_trip_model_table"
    }

}
