/*
 * Stores a single MailModel as a JSON string column and reads it back through the shared gson
 * instance.
 */
package com.example.dsroom.entity.convert

import androidx.room.TypeConverter
import com.example.dsroom.entity.MailModel
import com.google.gson.Gson

class MailTypeConverters {
    companion object {
        internal var gson = Gson()
        @TypeConverter @JvmStatic fun stringToSomeObject(data: String?): MailModel {
            // A null column reads back as a default MailModel rather than null.
            if (data == null) {
                return MailModel()
            }
            return gson.fromJson(data, MailModel::class.java)
        }
        @TypeConverter @JvmStatic fun someObjectListToString(someObjects: MailModel): String {
            return gson.toJson(someObjects)
        }
    }
}
