/*
 * Converts a CallToActionModel to and from JSON text so Room can keep it in one column, using Gson
 * for both directions.
 */
package com.example.dsroom.entity.convert

import androidx.room.TypeConverter
import com.example.dsroom.entity.CallToActionModel
import com.google.gson.Gson

class CallToActionTypeConverters {

    companion object {

        internal var gson = Gson()

        @TypeConverter
        @JvmStatic
        fun stringToSomeObject(data: String?): CallToActionModel {

            return if (data == null) {
                // A null column reads as a model whose two constructor arguments are empty
                // strings.
                CallToActionModel("", "")
            } else gson.fromJson(data, CallToActionModel::class.java)
        }

        @TypeConverter
        @JvmStatic
        fun someObjectListToString(someObjects: CallToActionModel): String {
            return gson.toJson(someObjects)
        }

    }
}
