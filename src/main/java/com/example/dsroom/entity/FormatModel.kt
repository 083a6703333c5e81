/*
 * Room entity holding three integer-coded format choices in one row per id.
 */
package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id is a plain primary key without autoGenerate, so the default 0 is stored as key 0.
 */
@Entity(tableName = FormatModel.TABLA_NAME)
data class FormatModel(
    @PrimaryKey
    val id: Long = 0,
    val typeFormat: Int = 0,
    val dateFormat: Int = 0,
    val timeFormat: Int = 0,
) {
    companion object {
        const val TABLA_NAME = "format_model_table"
    }
}
