/*
 * Declares the Room schema at version 3, its DAO accessors, a Date converter and the upgrade
 * steps, and hands out one shared database built by getDatabase. Callers go through getDatabase,
 * which registers both migrations so that a store created at version 1 or 2 is altered in place,
 * in the order 1 to 2 and then 2 to 3, before any DAO is used.
 */
package com.example.dsroom.manager

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.example.dsroom.dao.AccessDao
import com.example.dsroom.dao.AchievementDao
import com.example.dsroom.dao.BiscuitActivityDao
import com.example.dsroom.dao.BiscuitScoreDao
import com.example.dsroom.dao.DeviceDao
import com.example.dsroom.dao.HomeInsightDao
import com.example.dsroom.dao.SettingDao
import com.example.dsroom.dao.SmartCoinDao
import com.example.dsroom.dao.SmartMileDao
import com.example.dsroom.dao.UserDao
import com.example.dsroom.dao.UserProfileDao
import com.example.dsroom.entity.AccessModel
import com.example.dsroom.entity.BiscuitActivityModel
import com.example.dsroom.entity.BiscuitScoreModel
import com.example.dsroom.entity.DeviceModel
import com.example.dsroom.entity.HomeInsightModel
import com.example.dsroom.entity.PhoneModel
import com.example.dsroom.entity.SMonthlyDSModel
import com.example.dsroom.entity.SettingsModel
import com.example.dsroom.entity.SmartCoinModel
import com.example.dsroom.entity.SmartMileModel
import com.example.dsroom.entity.ProfileModel

import java.util.Date

@Database(
    entities = [HomeInsightModel::class,
        SMonthlyDSModel::class, PhoneModel::class,
        ProfileModel::class, SettingsModel::class,
        BiscuitActivityModel::class, AccessModel::class,
        BiscuitScoreModel::class, SmartMileModel::class,
        DeviceModel::class, SmartCoinModel::class,
    ],
    version = 3
)
/**
 * Registering the converter at class level lets every entity and DAO in this database store Date
 * fields as epoch milliseconds.
 */
@TypeConverters(DsRoomDb.Companion.DateConverter::class)
abstract class DsRoomDb : RoomDatabase() {

    abstract fun userDao(): UserDao
    abstract fun biscuitScoreDao(): BiscuitScoreDao
    abstract fun smartMileDao(): SmartMileDao
    abstract fun deviceDao(): DeviceDao
    abstract fun smartCoinDao(): SmartCoinDao
    abstract fun userSettingsDao(): SettingDao
    abstract fun userProfileDao(): UserProfileDao
    abstract fun biscuitActivityDao(): BiscuitActivityDao
    abstract fun accessDao(): AccessDao
    abstract fun homeInsightDao(): HomeInsightDao
    abstract fun achievementDao(): AchievementDao

    companion object {
        @Volatile
        private var INSTANCE: DsRoomDb? = null

        //Criando class que vai converter Long em data e Data em Long
        class DateConverter {
            /**
             * Converts Long to Date: 0L becomes the Date at the epoch, and a null column value
             * stays null.
             */
            @TypeConverter
            fun toDate(dateLong: Long?): Date? {
                return dateLong?.let { Date(it) }
            }

            /**
             * Inverse of toDate, so a Date round-trips as its millisecond value; null maps to
             * null.
             */
            @TypeConverter
            fun toLong(date: Date?): Long? {
                return date?.time
            }
        }
        //Migration2
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            // Each new column is NOT NULL with DEFAULT 0, so rows already in the version 1 tables
            // get 0 instead of breaking the constraint.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE phone_model_table ADD COLUMN allowsAutomaticStartHighPrecision INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE phone_model_table ADD COLUMN automaticStart INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE setting_model_table ADD COLUMN allowsAutomaticStartHighPrecision INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE setting_model_table ADD COLUMN automaticStart INTEGER NOT NULL DEFAULT 0")

            }
        }

        //Migration3
        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            // Same pattern for the version 3 flag: existing access rows start at 0.
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE access_model_table ADD COLUMN mustAcceptNewTnC INTEGER NOT NULL DEFAULT 0")
            }
        }


        /**
         * Double-checked locking: the first check skips the lock once the database is built, and
         * the second check, under the lock, stops two racing first callers from each building a
         * database.
         */
        fun getDatabase(context: Context): DsRoomDb {
            // Retorna a instância do banco de dados, se já existir
            INSTANCE?.let {
                return it
            }

            synchronized(this) {
                INSTANCE?.let {
                    return it
                }
                // The application context keeps the database from holding an activity; both
                // migrations are added here so that opening an older file has an upgrade path to
                // version 3.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    DsRoomDb::class.java,
                    "ds_room_database"
                )
                    .addMigrations(MIGRATION_1_2)
                    .addMigrations(MIGRATION_2_3)
                    .build()
                // Published through the volatile field so that the unlocked check in other threads
                // sees the finished instance.
                INSTANCE = instance
                return instance
            }
        }
    }
}
