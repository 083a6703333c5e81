/*
 * Single-method callback interface that receives a finished result; usable as a lambda.
 */
package com.raltabex.utils

fun interface AsyncResponse {
    fun processFinish(output: Any?)
}
