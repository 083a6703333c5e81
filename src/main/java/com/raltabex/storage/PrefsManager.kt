/*
 * Wraps one private preferences file with typed operators. Kotlin callers write prefs[key] = value
 * and prefs.get<T>(key, default), and the JvmName methods expose the same operations under fixed
 * JVM names.
 */
package com.raltabex.storage

import android.content.Context
import android.content.SharedPreferences

/** The tracker's preferences: one private file, typed reads and writes by key. */
object PrefsManager {

    fun customPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences("com.raltabex.prefs", Context.MODE_PRIVATE)

    @JvmName("contextPrefs")
    fun Context.customPrefs(): SharedPreferences = customPrefs(this)

    operator fun set(prefs: SharedPreferences, key: String, value: Any?) = prefs.set(key, value)

    inline operator fun <reified T : Any> get(prefs: SharedPreferences, key: String, defaultValue: T? = null): T? =
        prefs.get(key, defaultValue)

    @JvmName("setValue")
    operator fun SharedPreferences.set(key: String, value: Any?) {
        val editor = edit()
        // null matches is String? and is written with putString. Other types, such as Double, are
        // stored as their toString text.
        when (value) {
            is String? -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    @JvmName("getValue")
    inline operator fun <reified T : Any> SharedPreferences.get(key: String, defaultValue: T? = null): T? =
        when (T::class) {
            // T picks the typed getter. Without a default, a missing Int, Float or Long reads as
            // -1 and a Boolean as false. Any other T throws.
            String::class -> getString(key, defaultValue as? String) as T?
            Int::class -> getInt(key, defaultValue as? Int ?: -1) as T?
            Boolean::class -> getBoolean(key, defaultValue as? Boolean ?: false) as T?
            Float::class -> getFloat(key, defaultValue as? Float ?: -1f) as T?
            Long::class -> getLong(key, defaultValue as? Long ?: -1L) as T?
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
}
