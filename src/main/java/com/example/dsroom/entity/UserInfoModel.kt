/*
 * Declares a single Room table holding per-user settings, with the assistance and format fields
 * flattened into it.
 */
package com.example.dsroom.entity

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = UserInfoModel.TABLA_NAME)
data class UserInfoModel(
        @PrimaryKey
        val id: Long = 0,
        val units: Int = 1,
        val map: Int = 1,
        val lang: Int = 2,
        @Embedded val assistance : AssitanceModel,
        @Embedded val format: FormatModel
        ){
    companion object {
        const val TABLA_NAME = "user_info_model_table"
    }
}
