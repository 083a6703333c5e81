/*
 * Wraps android.util.Log so that each call logs only when LOG is true. Because LOG is a constant
 * false, every call does nothing.
 */
package com.telravio.dscore.utils

import android.util.Log

class DSLogger {
    companion object {
        /**
         * As a val it cannot be turned on at runtime.
         */
        val LOG: Boolean = false
        fun i(tag: String?, string: String) {
            if (LOG) {
                Log.i(tag, string)
            }
        }
        fun e(tag: String?, string: String) {
            if (LOG) {
                Log.e(tag, string)
            }
        }
        fun d(tag: String?, string: String) {
            if (LOG) {
                Log.d(tag, string)
            }
        }
        fun v(tag: String?, string: String) {
            if (LOG) {
                Log.v(tag, string)
            }
        }
        fun w(tag: String?, string: String) {
            if (LOG) {
                Log.w(tag, string)
            }
        }
    }
}
