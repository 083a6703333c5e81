package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Trip counts of one month, as the server's monthly list sends them; one row per monthDate.
 */
@Entity(tableName = SMonthlyDSModel.TABLA_NAME)
data class SMonthlyDSModel(
    @PrimaryKey
    val monthDate: String,
    val monthText: String,
    val tripsCount: Int,
    val unseenTripsCount: Int
) {
    companion object {
        const val TABLA_NAME = "s_monthly_ds_model_table"
    }
}
