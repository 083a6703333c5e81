/*
 * Creates one CommonFactory and one CommonRepository that draws on a database source and a network
 * source; the repository is published on the companion and is null until getInstance first runs.
 */
package com.telravio.dscore.factories

import android.content.Context

import com.telravio.dscore.data.challenge.CommonDataSourceNetwork
import com.telravio.dscore.data.user.CommonDataSourceDb
import com.telravio.dscore.repositories.CommonRepository
import com.telravio.dscore.utils.DSLogger

class CommonFactory private constructor(private val mContext: Context){
    companion object {
        @Volatile
        private var INSTANCE: CommonFactory? = null
        private val TAG = "TAG.DSCORE.CommonFactory"

        var repository: CommonRepository? = null
            private set

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): CommonFactory {
            DSLogger.i(TAG, "getInstance")
            return INSTANCE ?: synchronized(this) {
                DSLogger.i(TAG, "getInstance NOT NULL")
                // The sources receive the caller's context as given, whereas the factory keeps
                // context.applicationContext.
                val db = CommonDataSourceDb(context)
                val network = CommonDataSourceNetwork(context)

                // Built once here; later getInstance calls return early and reuse it.
                repository = CommonRepository(db, network)
                CommonFactory(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }
}
