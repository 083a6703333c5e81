package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leave id at 0 so Room assigns the key; every other field must be given.
 */
@Entity(tableName = BiscuitScoreModel.TABLA_NAME)
data class BiscuitScoreModel(
	@PrimaryKey(autoGenerate = true) val id: Long = 0,
	val monthId: Int, //Id del mes
	val imagePath: String,//Path inserto plantilla
	val score: Int, //Score obtenido
	val scoreAbsolute: Int, //Score del total
	val imageAbsolute: String,//Path inserto plantilla score
	val apkId:String // unique apk id
) {
	companion object {
		const val TABLA_NAME = "biscuit_score_model_table"
	}
}
