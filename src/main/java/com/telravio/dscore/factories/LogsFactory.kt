/*
 * Creates one LogsFactory and one LogsRepository over a network source only, exposed through the
 * companion's repository property; read it only after getInstance, before which it is null.
 */
package com.telravio.dscore.factories

import android.content.Context

import com.telravio.dscore.data.logs.LogsDataSourceNetwork
import com.telravio.dscore.repositories.LogsRepository
import com.telravio.dsnetworking.utils.DSLogger

class LogsFactory private constructor(private val mContext: Context){
    companion object {
        @Volatile
        private var INSTANCE: LogsFactory? = null
        private val TAG = "TAG.DSCORE.MetricsFactory"

        var repository: LogsRepository? = null
            private set

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): LogsFactory {
            DSLogger.i(TAG, "getInstance")
            // The outer @Synchronized already holds the companion's lock, so this block re-enters
            // it; the repository is therefore built once.
            return INSTANCE ?: synchronized(this) {
                DSLogger.i(TAG, "getInstance NOT NULL")
                val network = LogsDataSourceNetwork(context)

                repository = LogsRepository(network)
                LogsFactory(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }
}
