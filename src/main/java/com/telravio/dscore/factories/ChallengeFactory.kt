/*
 * Builds one ChallengeFactory and, during that first call, one ChallengeRepository over a database
 * source and a network source, exposed as repository; it stays null until getInstance has run.
 */
package com.telravio.dscore.factories

import android.content.Context

import com.telravio.dscore.data.challenge.ChallengeDataSourceNetwork
import com.telravio.dscore.data.user.ChallengeDataSourceDb
import com.telravio.dscore.repositories.ChallengeRepository
import com.telravio.dscore.utils.DSLogger

class ChallengeFactory private constructor(private val mContext: Context){
    companion object {
        @Volatile
        private var INSTANCE: ChallengeFactory? = null
        private val TAG = "TAG.DSCORE.ChallengeFactory"

        var repository: ChallengeRepository? = null
            private set

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ChallengeFactory {
            DSLogger.i(TAG, "getInstance")
            // Both @Synchronized and this block lock the companion object, so the inner lock is
            // reentrant and a second thread waits until INSTANCE is set.
            return INSTANCE ?: synchronized(this) {
                DSLogger.i(TAG, "getInstance NOT NULL")

                val db = ChallengeDataSourceDb(context)
                val network = ChallengeDataSourceNetwork(context)

                repository = ChallengeRepository(db, network)
                ChallengeFactory(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }


}
