/*
 * Two-case result: Success carries the data and Error carries the error, both untyped and
 * nullable.
 */
package com.telravio.dsnetworking.enums

sealed class DSResult {
    data class Success(
        val data: Any?
    ) : DSResult()

    data class Error(
        val error: Any?
    ) : DSResult()

}
