/*
 * Defines the Room table row for an achievement linked to a trip by tripID. Room assigns the id on
 * insert when it is left at 0.
 */
package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = AchievementModel.TABLA_NAME)
data class AchievementModel(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val tripID: Long = 0,
    val callToAction: CallToActionModel,
    val icon: String,
    val description: String,
    val title: String,
    val label: String,
    val isBig: Boolean,
) {
    companion object{
        const val TABLA_NAME = "achievement_model_table"
    }
}
