package com.example.dsroom.utils

import android.util.Log

/**
 * Logger of the Room module, as in the other SDK modules: silent while LOG is false.
 */
class DSLogger {
    companion object {
        val LOG: Boolean = false
        fun i(tag: String?, string: String) {
            if (LOG) {
                Log.i(tag, string)
            }
        }
    }
}
