/*
 * Provides one process-wide manager that, on first request, also opens the Room database and keeps
 * it in a companion field that every instance reads through rommDb.
 */
package com.example.dsroom.manager

import android.content.Context

import com.example.dsroom.utils.DSLogger

class DSManagerDb private constructor(private val mContext: Context) {
    val rommDb: DsRoomDb?
        get() = dsRoomDb

    companion object {
        private const val TAG = "TAG.DSROOM.DSManagerDb"

        @Volatile
        private var INSTANCE: DSManagerDb? = null
        /**
         * Shared by all instances; it stays null until getInstance has built the first manager, so
         * rommDb reads null before that.
         */
        private var dsRoomDb: DsRoomDb? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): DSManagerDb {
            DSLogger.i(TAG, "getInstance")
            INSTANCE?.let {
                return it
            }
            synchronized(this) {
                DSLogger.i(TAG, "getInstance NOT NULL")
                val instance = DSManagerDb(context.applicationContext)
                INSTANCE = instance
                dsRoomDb = DsRoomDb.getDatabase(context.applicationContext)
                return instance
            }
        }
    }
}
