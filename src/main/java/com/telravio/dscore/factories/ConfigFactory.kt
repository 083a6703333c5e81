/*
 * Creates one ConfigFactory and one ConfigRepository combining a network source and a database
 * source; callers reach the repository through the companion property, which is null until
 * getInstance has been called.
 */
package com.telravio.dscore.factories

import android.content.Context

import com.telravio.dscore.data.config.ConfigDataSourceDb
import com.telravio.dscore.data.config.ConfigDataSourceNetwork
import com.telravio.dscore.repositories.ConfigRepository
import com.telravio.dscore.utils.DSLogger

class ConfigFactory private constructor(private val mContext: Context){
    companion object {
        @Volatile
        private var INSTANCE: ConfigFactory? = null
        private val TAG = "TAG.DSCORE.ConfigFactory"

        var repository: ConfigRepository? = null
            private set

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ConfigFactory {
            DSLogger.i(TAG, "getInstance")
            // The method-level lock and this block share the companion monitor, so concurrent
            // first calls build only one repository and instance.
            return INSTANCE ?: synchronized(this) {
                DSLogger.i(TAG, "getInstance NOT NULL")
                val network = ConfigDataSourceNetwork(context)
                val db = ConfigDataSourceDb(context)

                repository = ConfigRepository(db,network)
                ConfigFactory(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }
}
