/*
 * Persists a list of IncidenceModel as one JSON array column through Gson; a null column reads
 * back as an empty list.
 */
package com.example.dsroom.entity.convert

import androidx.room.TypeConverter
import com.example.dsroom.entity.IncidenceModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Collections

class IncidenceTypeConverters {

    companion object {

        internal var gson = Gson()

        @TypeConverter
        fun stringToSomeObjectList(data: String?): List<IncidenceModel> {
            return if (data == null) {
                // Collections.emptyList is immutable, so callers must copy it before adding items.
                Collections.emptyList()
            } else {
                // The TypeToken keeps the element type, so Gson builds IncidenceModel items rather
                // than maps.
                val listType = object : TypeToken<List<IncidenceModel?>?>() {}.type
                gson.fromJson(data, listType)
            }
        }

        @TypeConverter
        fun someObjectListToString(someObjects: List<IncidenceModel?>): String {
            return gson.toJson(someObjects)
        }
    }
}
