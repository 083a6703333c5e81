/*
 * Serializes a BluetoothModel to JSON text for a Room column and parses it back with the shared
 * Gson instance.
 */
package com.example.dsroom.entity.convert

import androidx.room.TypeConverter
import com.example.dsroom.entity.BluetoothModel
import com.google.gson.Gson

class BluetoothTypeConverters {

    companion object {

        internal var gson = Gson()

        @TypeConverter
        @JvmStatic
        fun stringToSomeObject(data: String?): BluetoothModel {

            return if (data == null) {
                // A null column becomes a model with both boolean arguments false and an empty
                // mutable list.
                BluetoothModel(false, false, mutableListOf())
            } else gson.fromJson(data, BluetoothModel::class.java)
        }

        @TypeConverter
        @JvmStatic
        fun someObjectListToString(someObjects: BluetoothModel): String {
            return gson.toJson(someObjects)
        }

    }
}
