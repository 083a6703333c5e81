/*
 * Lazily creates one shared VehiclesFactory and, on that same first call, a VehiclesRepository
 * over a network data source. The repository is exposed through the companion, can be set only
 * from inside it, and stays null until getInstance has run.
 */
package com.telravio.dscore.factories

import android.content.Context
import com.telravio.dscore.data.vehicles.VehiclesDataSourceNetwork
import com.telravio.dscore.repositories.VehiclesRepository
import com.telravio.dsnetworking.utils.DSLogger

class VehiclesFactory private constructor(private val mContext: Context) {

    companion object {
        private const val TAG = "TAG.DSCORE.VehiclesFactory"
        var repository: VehiclesRepository? = null
            private set

        @Volatile
        private var INSTANCE: VehiclesFactory? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): VehiclesFactory {
            DSLogger.i(
                TAG,
                "getInstance"
            )
            // Once INSTANCE is set, this block is skipped, so the repository is built only once.
            return INSTANCE ?: synchronized(this) {
                DSLogger.i(
                    TAG,
                    "getInstance NOT NULL"
                )
                val network =
                    VehiclesDataSourceNetwork(
                        context
                    )
                repository =
                    VehiclesRepository(network)
                val newInstance = VehiclesFactory(context.applicationContext)
                INSTANCE = newInstance
                newInstance
            }
        }
    }
}
