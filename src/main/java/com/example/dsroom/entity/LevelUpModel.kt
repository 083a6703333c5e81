/*
 * Room entity describing a level and the next one, with rewards and an icon path; id is left 0 so
 * Room assigns it on insert.
 */
package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = LevelUpModel.TABLA_NAME)
data class LevelUpModel(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val levelId: Int,
    val apkId: Int,
    val reward: Int,
    val nextLevelName: String,
    val levelName: String,
    val rewardNextLevel: Int,
    val levelIconPath: String
) {
    companion object {
        const val TABLA_NAME = "level_up_model_table"
    }
}
