/*
 * Wraps android.util.Log so that each message is forwarded only when isShowLog() returns true,
 * checked on every call.
 */
package com.telravio.dsnetworking.utils

import android.util.Log

/**
 *  Logger class for the library
 */
class DSLogger {

    companion object {

        /**
         * Evaluated once when the companion object initializes, so it can differ from the later
         * isShowLog() results that the methods below check each time.
         */
        val LOG = isShowLog()


        fun i(tag: String?, string: String) {
            if (isShowLog())
                Log.i(tag, string)
        }

        fun e(tag: String?, string: String) {
            if (isShowLog())
                Log.e(tag, string)
        }
        fun d(tag: String?, string: String) {
            if (isShowLog())
                Log.d(tag, string)
        }


        fun v(tag: String?, string: String) {
            if (isShowLog())
                Log.v(tag, string)
        }

        fun w(tag: String?, string: String) {
            if (isShowLog())
                Log.w(tag, string)
        }


    }



}
