/*
 * Wraps a call's result as either a success value or an Errors error.
 */
package com.raltabex.enums

sealed class Outcome {
    data class Success(val data: Any?) : Outcome()
    data class Error(val error: Errors) : Outcome()
}
