/*
 * Room entity holding phone, notification and general settings together; Room can store these
 * object fields only through type converters or embedding.
 */
package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = SettingsModel.TABLA_NAME)
data class SettingsModel(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val phone: PhoneModel,
    val notification:NotificationModel,
    val user: GeneralSettingsModel
) {
    companion object{
        const val TABLA_NAME = "setting_model_table"
    }

}
