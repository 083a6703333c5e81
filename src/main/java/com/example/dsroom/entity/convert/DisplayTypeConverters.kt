/*
 * Room keeps a DisplayModel as Gson JSON in one text column, written by someObjectListToString and
 * read by stringToSomeObject.
 */
package com.example.dsroom.entity.convert

import androidx.room.TypeConverter
import com.example.dsroom.entity.DisplayModel
import com.google.gson.Gson

class DisplayTypeConverters {

    companion object {

        internal var gson = Gson()

        @TypeConverter
        @JvmStatic
        fun stringToSomeObject(data: String?): DisplayModel {

            // A null column gives a default-constructed DisplayModel instead of null.
            return if (data == null) {
                DisplayModel()
            } else gson.fromJson(data, DisplayModel::class.java)
        }

        @TypeConverter
        @JvmStatic
        fun someObjectListToString(someObjects: DisplayModel): String {
            return gson.toJson(someObjects)
        }

    }
}
