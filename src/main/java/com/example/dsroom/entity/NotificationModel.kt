package com.example.dsroom.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * display, mail and audio are stored as one JSON column each, as SettingDao_Impl reads them.
 */
@Entity(tableName = NotificationModel.TABLA_NAME)
data class NotificationModel (
    @PrimaryKey(autoGenerate = true) val id_notification: Long=0,
    val display: DisplayModel,
    val mail: MailModel,
    val audio: AudioModel
) {
    companion object {
        const val TABLA_NAME = "notification_model_table"
    }
}
