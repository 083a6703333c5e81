/*
 * Typed listener with separate success and failure paths, where the success value may be null.
 */
package com.telravio.dsnetworking.utils

interface Callback<in T> {
    fun onComplete(result: T?)
    fun onException(e: Exception)
}
