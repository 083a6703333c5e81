package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only the generated id is unique, so one missionId can repeat.
 */
@Entity(tableName = MissionCompletedModel.TABLA_NAME)
data class MissionCompletedModel(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val missionId: Int
) {
    companion object {
        const val TABLA_NAME = "mission_completed_model_table"
    }
}
