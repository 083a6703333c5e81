/*
 * Lazily builds one shared TripFactory and, on that first call, a TripRepository backed by a
 * network data source. Callers reach trips through the companion's repository, which stays null
 * until getInstance has run once.
 */
package com.telravio.dscore.factories

import android.content.Context
import com.telravio.dscore.data.trip.TripDataSourceNetwork
import com.telravio.dscore.repositories.TripRepository
import com.telravio.dscore.utils.DSLogger

class TripFactory private constructor(
    private val mContext: Context
) {

    companion object {
        private const val TAG = "TAG.DSCORE.TripFactory"
        var repository: TripRepository? = null
            private set
        @Volatile
        private var INSTANCE: TripFactory? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): TripFactory {
            DSLogger.i(TAG, "getInstance")
            // Only the first call builds; later calls return the stored INSTANCE and leave
            // repository unchanged.
            return INSTANCE ?: synchronized(this) {
                DSLogger.i(TAG, "getInstance NOT NULL")
                val network =
                    TripDataSourceNetwork(
                        context
                    )
                repository =
                    TripRepository(network)
                val newInstance = TripFactory(context.applicationContext)
                INSTANCE = newInstance
                newInstance
            }
        }
    }
}
