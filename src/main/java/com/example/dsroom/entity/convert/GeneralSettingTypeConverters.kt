/*
 * Lets Room persist a GeneralSettingsModel as JSON text in one column, encoding and decoding
 * through the same companion Gson instance.
 */
package com.example.dsroom.entity.convert

import androidx.room.TypeConverter
import com.example.dsroom.entity.GeneralSettingsModel
import com.google.gson.Gson

class GeneralSettingTypeConverters {

    companion object {

        internal var gson = Gson()

        @TypeConverter
        @JvmStatic
        fun stringToSomeObject(data: String?): GeneralSettingsModel {

            // A null column yields a default-constructed GeneralSettingsModel, so callers get a
            // settings object instead of null.
            return if (data == null) {
                GeneralSettingsModel()
            } else gson.fromJson(data, GeneralSettingsModel::class.java)
        }

        @TypeConverter
        @JvmStatic
        fun someObjectListToString(someObjects: GeneralSettingsModel): String {
            return gson.toJson(someObjects)
        }

    }
}
