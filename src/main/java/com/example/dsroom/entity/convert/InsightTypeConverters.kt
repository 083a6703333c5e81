/*
 * Maps a list of InsightModel to and from a JSON string column through the shared gson instance; a
 * null column reads back as an empty list.
 */
package com.example.dsroom.entity.convert

import androidx.room.TypeConverter
import com.example.dsroom.entity.InsightModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class InsightTypeConverters {
    companion object {
        internal var gson = Gson()
        @TypeConverter fun stringToSomeObjectList(data: String?): List<InsightModel> {
            if (data == null) {
                return emptyList()
            }
            // The TypeToken subclass keeps the element type that erasure drops, so Gson builds
            // InsightModel elements.
            val listType = object : TypeToken<List<InsightModel?>?>() {}.type
            return gson.fromJson(data, listType)
        }
        @TypeConverter fun someObjectListToString(someObjects: List<InsightModel>): String {
            return gson.toJson(someObjects)
        }
    }
}
