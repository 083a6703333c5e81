/*
 * Stores a PhoneModel as one JSON string column and rebuilds it with the shared gson instance.
 */
package com.example.dsroom.entity.convert

import androidx.room.TypeConverter
import com.example.dsroom.entity.BluetoothModel
import com.example.dsroom.entity.PhoneModel
import com.google.gson.Gson

class PhoneTypeConverters {
    companion object {
        internal var gson = Gson()
        @TypeConverter @JvmStatic fun stringToSomeObject(data: String?): PhoneModel {
            if (data == null) {
                // A null column gives a PhoneModel whose bluetooth part holds an empty mutable
                // device list rather than null.
                return PhoneModel(bluetooth = BluetoothModel(devices = mutableListOf()))
            }
            return gson.fromJson(data, PhoneModel::class.java)
        }
        @TypeConverter @JvmStatic fun someObjectListToString(someObjects: PhoneModel): String {
            return gson.toJson(someObjects)
        }
    }
}
