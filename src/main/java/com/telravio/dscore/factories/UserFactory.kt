/*
 * Lazily creates one shared UserFactory and, on that first call, wires a UserRepository over a
 * database source and a network source and reads the device's Android ID. Both results are
 * published through companion properties, so repository reads null and secureID holds a random
 * UUID until getInstance has run.
 */
package com.telravio.dscore.factories

import android.content.Context
import android.provider.Settings
import com.telravio.dscore.data.user.UserDataSourceDb
import com.telravio.dscore.data.user.UserDataSourceNetwork
import com.telravio.dscore.repositories.UserRepository
import com.telravio.dsnetworking.utils.DSLogger
import java.util.UUID

class UserFactory private constructor(private val mContext: Context) {

    companion object {
        private const val TAG = "TAG.DSCORE.UserFactory"
        var repository: UserRepository? = null
            private set
        /**
         * Starts as a random UUID and is replaced by Settings.Secure.ANDROID_ID on the first
         * getInstance call.
         */
        var secureID: String = UUID.randomUUID().toString()
            private set
        @Volatile
        var INSTANCE: UserFactory? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): UserFactory {
            DSLogger.i(TAG, "getInstance")
            return INSTANCE ?: synchronized(this) {
                DSLogger.i(TAG, "getInstance NOT NULL")
                val db =
                    UserDataSourceDb(
                        context
                    )
                val network =
                    UserDataSourceNetwork(
                        context
                    )
                secureID =
                    Settings.Secure.getString(
                        context.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                repository =
                    UserRepository(
                        db,
                        network
                    )
                // The instance keeps the application context, while both data sources were given
                // the context passed in.
                val newInstance = UserFactory(context.applicationContext)
                INSTANCE = newInstance
                newInstance
            }
        }
    }
}
