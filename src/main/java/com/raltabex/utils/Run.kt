/*
 * Runs process once after delay milliseconds on the calling thread's Looper. The no-argument
 * Handler needs that thread to have a Looper.
 */
package com.raltabex.utils

import android.os.Handler

class Run {
    companion object {
        fun after(delay: Long, process: () -> Unit) {
            Handler().postDelayed({
                process()
            }, delay)
        }
    }
}
