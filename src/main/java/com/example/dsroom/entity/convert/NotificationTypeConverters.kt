/*
 * Converts a NotificationModel holding display, mail and audio parts to and from a JSON string
 * column with the shared gson instance.
 */
package com.example.dsroom.entity.convert

import androidx.room.TypeConverter
import com.example.dsroom.entity.AudioModel
import com.example.dsroom.entity.DisplayModel
import com.example.dsroom.entity.MailModel
import com.example.dsroom.entity.NotificationModel
import com.google.gson.Gson

class NotificationTypeConverters {
    companion object {
        internal var gson = Gson()
        @TypeConverter @JvmStatic fun stringToSomeObject(data: String?): NotificationModel {
            if (data == null) {
                // A null column yields a NotificationModel built from 0L and default DisplayModel,
                // MailModel and AudioModel parts, not null.
                return NotificationModel(0L, DisplayModel(), MailModel(), AudioModel())
            }
            return gson.fromJson(data, NotificationModel::class.java)
        }
        @TypeConverter @JvmStatic fun someObjectListToString(someObjects: NotificationModel): String {
            return gson.toJson(someObjects)
        }
    }
}
