/*
 * Creates one MissionFactory and, in the same first call, one MissionRepository wrapping a network
 * source, exposed on the companion and null until getInstance has run.
 */
package com.telravio.dscore.factories

import android.content.Context

import com.telravio.dscore.data.mission.MissionDataSourceNetwork
import com.telravio.dscore.repositories.MissionRepository
import com.telravio.dscore.utils.DSLogger

class MissionFactory private constructor(private val mContext: Context){
    companion object {
        @Volatile
        private var INSTANCE: MissionFactory? = null
        private val TAG = "TAG.DSCORE.MissionFactory"

        /**
         * Private setter, so only the getInstance block can change it.
         */
        var repository: MissionRepository? = null
            private set

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MissionFactory {
            DSLogger.i(TAG, "getInstance")
            return INSTANCE ?: synchronized(this) {
                DSLogger.i(TAG, "getInstance NOT NULL")
                // The network source gets the caller's context unchanged, while the factory keeps
                // only context.applicationContext.
                val network = MissionDataSourceNetwork(context)

                repository = MissionRepository(network)
                MissionFactory(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }


}
