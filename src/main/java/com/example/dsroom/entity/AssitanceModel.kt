package com.example.dsroom.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id at 0 makes Room generate a new key on insert.
 */
@Entity(tableName = AssitanceModel.TABLA_NAME)
data class AssitanceModel(
	@PrimaryKey(autoGenerate = true) val id : Long = 0,
	@ColumnInfo(name = "assistanceID") val assistanceID : Int = 0,
	@ColumnInfo(name = "name") val name : String = "",
	@ColumnInfo(name = "logo") val logo : String = "",
	@ColumnInfo(name = "background") val background : String = "",
	@ColumnInfo(name = "helpCallNumber") val helpCallNumber : String = "",
) {
	companion object {
		/**
		 * Renaming this changes the stored table name and needs a migration.
		 */
		const val TABLA_NAME = "assitance_model_table"
	}
}
