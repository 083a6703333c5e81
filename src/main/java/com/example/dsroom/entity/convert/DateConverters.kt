/*
 * Converts a java.util.Date to its epoch-millisecond Long for Room storage and back; a null value
 * stays null in either direction.
 */
package com.example.dsroom.entity.convert

import androidx.room.TypeConverter
import java.util.Date

class DateConverters {
    companion object {
        @TypeConverter
        fun fromTimestamp(value: Long?): Date? {
            return value?.let { Date(it) }
        }

        @TypeConverter
        fun dateToTimestamp(date: Date?): Long? {
            return date?.time
        }
    }
}
