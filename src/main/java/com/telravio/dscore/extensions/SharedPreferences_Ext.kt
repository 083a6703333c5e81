/*
 * Enables prefs[key] = value. The value is written with the putter matching its type, or as its
 * toString text otherwise, and saved asynchronously with apply.
 */
package com.telravio.dscore.extensions

import android.content.SharedPreferences

operator fun SharedPreferences.set(key: String, value: Any?) {
    val editor = edit()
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
