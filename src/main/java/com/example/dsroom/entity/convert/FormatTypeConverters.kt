/*
 * Serializes a FormatModel to a JSON string for Room and parses it back with Gson.
 */
package com.example.dsroom.entity.convert

import androidx.room.TypeConverter
import com.example.dsroom.entity.FormatModel
import com.google.gson.Gson

class FormatTypeConverters {

    companion object {

        /**
         * Both methods use this same instance.
         */
        internal var gson = Gson()

        @TypeConverter
        @JvmStatic
        fun stringToSomeObject(data: String?): FormatModel {

            // Reading a null column gives a default-constructed FormatModel, not null.
            return if (data == null) {
                FormatModel()
            } else gson.fromJson(data, FormatModel::class.java)
        }

        @TypeConverter
        @JvmStatic
        fun someObjectListToString(someObjects: FormatModel): String {
            return gson.toJson(someObjects)
        }

    }
}
