/*
 * Stores a DayModel list as one JSON array column via Gson; a null column reads back as an
 * immutable empty list.
 */
package com.example.dsroom.entity.convert

import androidx.room.TypeConverter
import com.example.dsroom.entity.DayModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Collections

class DayTypeConverters {

    companion object {

        internal var gson = Gson()

        @TypeConverter
        fun stringToSomeObjectList(data: String?): List<DayModel> {
            return if (data == null) {
                Collections.emptyList()
            } else {
                // The TypeToken keeps the element type that erasure drops, so Gson builds DayModel
                // objects instead of generic maps.
                val listType = object : TypeToken<List<DayModel?>?>() {}.type
                gson.fromJson(data, listType)
            }
        }

        @TypeConverter
        fun someObjectListToString(someObjects: List<DayModel?>): String {
            return gson.toJson(someObjects)
        }
    }
}
