/*
 * Room entity for an insight text with a seen flag; isSeen and insightText have no defaults, so
 * callers must supply both.
 */
package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = HomeInsightModel.TABLA_NAME)
data class HomeInsightModel(
    @PrimaryKey
    val id: Long = 0,
    val isSeen: Boolean,
    val insightText: String,
) {
    companion object {
        const val TABLA_NAME = "home_insight_model_table"
    }
}
