/*
 * Single untyped hook that receives an asynchronous task's output, which may be null.
 */
package com.telravio.dsnetworking.utils

interface AsyncResponse {
    fun processFinish(output: Any?)
}
