/*
 * Converts a list of TripModel to and from one JSON string column using the shared gson instance.
 */
package com.example.dsroom.entity.convert

import androidx.room.TypeConverter
import com.example.dsroom.entity.TripModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class TripTypeConverters {
    companion object {
        internal var gson = Gson()
        @TypeConverter fun stringToSomeObjectList(data: String?): List<TripModel> {
            if (data == null) {
                return emptyList()
            }
            // The TypeToken subclass records List<TripModel> at runtime, since a plain class
            // literal would lose the element type to erasure.
            val listType = object : TypeToken<List<TripModel?>?>() {}.type
            return gson.fromJson(data, listType)
        }
        @TypeConverter fun someObjectListToString(someObjects: List<TripModel>): String {
            return gson.toJson(someObjects)
        }
    }
}
