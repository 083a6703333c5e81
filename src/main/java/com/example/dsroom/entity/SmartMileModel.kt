/*
 * Room entity for smart-mile progress, holding level progress plus obtained and required counts
 * per safety, social and sustainable category. The id defaults to 0 so Room assigns it on insert,
 * and obtainedSmilesSafety defaults to 0.
 */
package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = SmartMileModel.TABLA_NAME)
data class SmartMileModel(
    @PrimaryKey (autoGenerate = true) val id: Long = 0,
    val progress: Int,
    val nextLevel: Int,
    val pendingSmiles: Int,
    val obtainedSmiles: Int,
    val obtainedSmilesSafety: Long = 0,
    val obtainedSmilesSocial: Int,
    val obtainedSmilesSustainable: Int,
    val requiredSmilesSocial: Int,
    val requiredSmilesSafety: Int,
    val requiredSmilesSustainable: Int
) {
    companion object{
        const val TABLA_NAME = "smart_mile_model_table"
    }
}
