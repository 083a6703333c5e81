/*
 * Room entity keeping one row per monthDate key, with display text and counts of all and unseen
 * trips in that month.
 */
package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = MonthModel.TABLA_NAME)
data class MonthModel(
    @PrimaryKey
    val monthDate: String,
    val monthText: String,
    val tripsCount: Int,
    val unseenTripsCount: Int
) {
    companion object {
        const val TABLA_NAME = "month_model_table"
    }
}
