/*
 * Turns a list of RoutePointModel into a JSON string column and back via the shared gson instance,
 * so a whole route fits in one field.
 */
package com.example.dsroom.entity.convert

import androidx.room.TypeConverter
import com.example.dsroom.entity.RoutePointModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class RoutePointTypeConverters {
    companion object {
        internal var gson = Gson()
        @TypeConverter fun stringToSomeObjectList(data: String?): List<RoutePointModel> {
            // A null column reads as an empty list.
            if (data == null) {
                return emptyList()
            }
            val listType = object : TypeToken<List<RoutePointModel?>?>() {}.type
            return gson.fromJson(data, listType)
        }
        @TypeConverter fun someObjectListToString(someObjects: List<RoutePointModel>): String {
            return gson.toJson(someObjects)
        }
    }
}
