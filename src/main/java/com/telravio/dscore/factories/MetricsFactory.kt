/*
 * Creates one MetricsFactory and one MetricsRepository wrapping a network source, exposed as
 * repository on the companion; it is null until getInstance runs the first time.
 */
package com.telravio.dscore.factories

import android.content.Context

import com.telravio.dscore.data.metrics.MetricsDataSourceNetwork
import com.telravio.dscore.repositories.MetricsRepository
import com.telravio.dsnetworking.utils.DSLogger

class MetricsFactory private constructor(private val mContext: Context){
    companion object {
        @Volatile
        private var INSTANCE: MetricsFactory? = null
        private val TAG = "TAG.DSCORE.MetricsFactory"

        /**
         * Only the first getInstance call assigns this; later calls return the stored INSTANCE and
         * keep the same repository.
         */
        var repository: MetricsRepository? = null
            private set

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MetricsFactory {
            DSLogger.i(TAG, "getInstance")
            return INSTANCE ?: synchronized(this) {
                DSLogger.i(TAG, "getInstance NOT NULL")
                val network = MetricsDataSourceNetwork(context)

                repository = MetricsRepository(network)
                MetricsFactory(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }
}
