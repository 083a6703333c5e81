/*
 * Room stores an AudioModel as Gson JSON text through these two converters, which must stay
 * symmetric so a written row reads back.
 */
package com.example.dsroom.entity.convert

import androidx.room.TypeConverter
import com.example.dsroom.entity.AudioModel
import com.google.gson.Gson

class AudioTypeConverters {

    companion object {

        internal var gson = Gson()

        @TypeConverter
        @JvmStatic
        fun stringToSomeObject(data: String?): AudioModel {


            // A null column yields a fresh default AudioModel rather than null.
            return if (data == null) {
                AudioModel()
            } else gson.fromJson(data, AudioModel::class.java)
        }

        @TypeConverter
        @JvmStatic
        fun someObjectListToString(someObjects: AudioModel): String {
            return gson.toJson(someObjects)
        }

    }
}
