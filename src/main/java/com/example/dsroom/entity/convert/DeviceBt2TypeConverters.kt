/*
 * Converts a DeviceBTModel to JSON text for a Room column and back with the shared Gson instance.
 */
package com.example.dsroom.entity.convert

import androidx.room.TypeConverter
import com.example.dsroom.entity.DeviceBTModel
import com.google.gson.Gson

class DeviceBt2TypeConverters {

    companion object {

        internal var gson = Gson()

        @TypeConverter
        @JvmStatic
        fun stringToSomeObject(data: String?): DeviceBTModel {

            // A null column becomes a default DeviceBTModel rather than null.
            return if (data == null) {
                DeviceBTModel()
            } else gson.fromJson(data, DeviceBTModel::class.java)
        }

        @TypeConverter
        @JvmStatic
        fun someObjectListToString(someObjects: DeviceBTModel): String {
            return gson.toJson(someObjects)
        }

    }
}
