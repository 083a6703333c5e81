/*
 * Lets Room keep a DataScoreModel as Gson JSON in one text column; writing goes through
 * someObjectListToString and reading through stringToSomeObject.
 */
package com.example.dsroom.entity.convert

import androidx.room.TypeConverter
import com.example.dsroom.entity.DataScoreModel
import com.google.gson.Gson

class DataScoreTypeConverters {

    companion object {

        internal var gson = Gson()

        @TypeConverter
        @JvmStatic
        fun stringToSomeObject(data: String?): DataScoreModel {


            // A null column yields a default-constructed DataScoreModel instead of null.
            return if (data == null) {
                DataScoreModel()
            } else gson.fromJson(data, DataScoreModel::class.java)
        }

        @TypeConverter
        @JvmStatic
        fun someObjectListToString(someObjects: DataScoreModel): String {
            return gson.toJson(someObjects)
        }

    }
}
