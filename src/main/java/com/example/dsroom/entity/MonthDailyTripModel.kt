/*
 * Room entity keeping one row per monthDate key with its per-day list; that list needs a Room type
 * converter.
 */
package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = MonthDailyTripModel.TABLA_NAME)
data class MonthDailyTripModel(
    @PrimaryKey
    val monthDate: String,
    val dayData: List<DayModel>
) {
    companion object {
        const val TABLA_NAME = "month_daily_trips_model_table"
    }
}
