/*
 * Keeps one private SharedPreferences file behind a singleton whose companion object also acts as
 * the cache. getInstance opens the file and creates the instance, and setCache, getCache and
 * checkExpiredTime then read or write that file. Until getInstance has run, prefs is null, so
 * these calls write nothing, return null or report true.
 */
package com.telravio.dscore.factories

import android.content.Context
import android.content.SharedPreferences
import com.telravio.dscore.extensions.set
import com.telravio.dscore.interfaces.preferences.CacheInterface
import com.telravio.dscore.utils.DSLogger
import kotlin.jvm.JvmStatic

class PreferenceFactory private constructor(context: Context) {
    //Companion Object
    companion object : CacheInterface{
        //Private
        private var prefs: SharedPreferences? = null
        /**
         * Volatile so that an instance set by one thread is seen by others reading it.
         */
        @Volatile private var instance: PreferenceFactory? = null

        //Statics
        private const val TAG = "TAG.DSCORE.PreferenceFactory"

        // **********************************
        // Object instance
        // **********************************
        @Synchronized
        @JvmStatic
        fun getInstance(context: Context): PreferenceFactory {
            DSLogger.i(TAG,"getInstance")
            // Once instance is set, later calls return it without reopening the file, and the
            // context they pass is not used.
            return instance ?: synchronized(this) {
                DSLogger.i(TAG,"getInstance NOT NULL")
                prefs = context.getSharedPreferences("com.telravio.cores.kotlin", Context.MODE_PRIVATE)
                PreferenceFactory(context.applicationContext).also { instance = it }
            }
        }

        override fun setCache(key: String, value: Any?) {
            prefs?.let {
                // Writes go through the imported set operator, and nothing is written while prefs
                // is null.
                it[key] = value
            }
        }

        override fun getCache(key: String) : Any? {
            return prefs?.run {
                // The type of the stored value selects the matching preference read
                when (all[key]?.let { it::class }) {
                    // A key that is absent from the file yields null.
                    null -> null
                    String::class -> getString(key, "")
                    Int::class -> getInt(key, 0)
                    Boolean::class -> getBoolean(key, false)
                    Float::class -> getFloat(key, 0F)
                    Long::class -> getLong(key, 0)
                    else -> {
                        // Stored types other than the five above, such as a string set, end here
                        // and throw.
                        throw UnsupportedOperationException("Not yet implemented")
                    }
                }
            }
        }

        override fun removeCache(key: String): Any? {
            return null
        }

        override fun clear() {
            // Do nothing
        }

        fun getPreference(): SharedPreferences? {
            return prefs
        }
        fun checkExpiredTime(key: String):Boolean{
            return prefs?.run {
                // T is always a Long, so only the Long branch runs, reading the key with
                // Long.MIN_VALUE as its default.
                val T: Any = Long.MIN_VALUE
                val result =  when (T::class) {
                    String::class -> getString(key, T as? String ?: "")
                    Int::class -> getInt(key, T as? Int ?: 0)
                    Boolean::class -> getBoolean(key, T as? Boolean ?: false)
                    Float::class -> getFloat(key, T as? Float ?: 0F)
                    Long::class -> getLong(key, T as? Long ?: 0)
                    else -> {
                        throw UnsupportedOperationException("Not yet implemented")
                    }
                } as? Long
                // Elvis binds tighter than ==, so this is true when the key is absent (the read
                // gives MIN_VALUE) or holds a time at or before now; for example, a stored 1000
                // counts as expired. This return exits checkExpiredTime itself, not just run.
                return result ?: Long.MIN_VALUE == Long.MIN_VALUE || (result as Long) <= System.currentTimeMillis()
            } ?: true
        }
    }

    // Applicaton context.
    private val mContext: Context = context

}
