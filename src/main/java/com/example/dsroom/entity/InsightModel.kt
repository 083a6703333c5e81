/*
 * Room entity storing an insight message with the user's vote and like and dislike counts.
 */
package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = InsightModel.TABLA_NAME)
data class InsightModel(
    @PrimaryKey
    val tripInsightId: Long = 0,
    val userVote: Int,
    val likes: Int,
    val dislikes: Int,
    val message: String,
) {
    companion object {
        const val TABLA_NAME = "insight_model_table"
    }
}
