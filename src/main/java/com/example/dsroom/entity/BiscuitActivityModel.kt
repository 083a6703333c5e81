package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room needs a type converter to store the four DataScoreModel fields.
 */
@Entity(tableName = BiscuitActivityModel.TABLA_NAME)
data class BiscuitActivityModel(
	@PrimaryKey(autoGenerate = true) val id: Long = 0,
	val today: DataScoreModel,
	val week: DataScoreModel,
	val month: DataScoreModel,
	val absolute: DataScoreModel
) {
	companion object {
		const val TABLA_NAME = "biscuit_activity_model_table"
	}
}
