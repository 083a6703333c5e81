/*
 * Serializes a list of MonthModel to a JSON string for a Room column and parses it back with the
 * shared gson instance.
 */
package com.example.dsroom.entity.convert

import androidx.room.TypeConverter
import com.example.dsroom.entity.MonthModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class MonthTypeConverters {
    companion object {
        internal var gson = Gson()
        @TypeConverter fun stringToSomeObjectList(data: String?): List<MonthModel> {
            // A null column maps to an empty list rather than null.
            if (data == null) {
                return emptyList()
            }
            // Capturing List<MonthModel> in a TypeToken subclass tells Gson the element type lost
            // to erasure.
            val listType = object : TypeToken<List<MonthModel?>?>() {}.type
            return gson.fromJson(data, listType)
        }
        @TypeConverter fun someObjectListToString(someObjects: List<MonthModel>): String {
            return gson.toJson(someObjects)
        }
    }
}
