/*
 * Defines a Room table row for notification settings, with the display, mail and audio groups
 * flattened into one row.
 */
package com.example.dsroom.entity

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = NotificationModel.TABLA_NAME)
data class NotificationModel (
    @PrimaryKey(autoGenerate = true) val id_notification: Long=0,
    @Embedded val display: DisplayModel,
    @Embedded val mail: MailModel,
    @Embedded val audio: AudioModel
) {
    companion object {
        const val TABLA_NAME = "notification_model_table"
    }
}
