package com.raltabex.utils

/**
 * Called by DoAsync once its background handler has finished.
 */
interface AsyncResponse {
    fun processFinish(output: Any?)
}
