/*
 * Maps an AssitanceModel to a JSON text column and back with Gson for Room; a null column reads as
 * a default AssitanceModel.
 */
package com.example.dsroom.entity.convert

import androidx.room.TypeConverter
import com.example.dsroom.entity.AssitanceModel
import com.google.gson.Gson

class AssitanceTypeConverters {

    companion object {

        /**
         * Both converters share this one instance, so replacing it changes reading and writing
         * alike.
         */
        internal var gson = Gson()

        @TypeConverter
        @JvmStatic
        fun stringToSomeObject(data: String?): AssitanceModel {

            return if (data == null) {
                AssitanceModel()
            } else gson.fromJson(data, AssitanceModel::class.java)
        }

        @TypeConverter
        @JvmStatic
        fun someObjectListToString(someObjects: AssitanceModel): String {
            return gson.toJson(someObjects)
        }

    }
}
