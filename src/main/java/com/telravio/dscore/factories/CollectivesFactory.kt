/*
 * Creates one CollectivesFactory and, alongside it, one CollectivesRepository over a network
 * source only, exposed as repository; read it only after getInstance, since it is null before.
 */
package com.telravio.dscore.factories

import android.content.Context

import com.telravio.dscore.data.collectives.CollectivesDataSourceNetwork
import com.telravio.dscore.repositories.CollectivesRepository
import com.telravio.dscore.utils.DSLogger

class CollectivesFactory private constructor(private val mContext: Context){
    companion object {
        @Volatile
        private var INSTANCE: CollectivesFactory? = null
        private val TAG = "TAG.DSCORE.CollectivesFactory"

        /**
         * Assigned once, in the call that finds INSTANCE null; every later getInstance returns
         * early, so the repository is never rebuilt or swapped.
         */
        var repository: CollectivesRepository? = null
            private set

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): CollectivesFactory {
            DSLogger.i(TAG, "getInstance")
            return INSTANCE ?: synchronized(this) {
                DSLogger.i(TAG, "getInstance NOT NULL")
                val network = CollectivesDataSourceNetwork(context)

                repository = CollectivesRepository(network)
                CollectivesFactory(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }


}
