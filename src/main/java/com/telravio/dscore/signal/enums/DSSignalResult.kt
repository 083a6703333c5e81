/*
 * Outcome of a signal call: a typed success with its payload, or an error that carries only data.
 */
package com.telravio.dscore.signal.enums

sealed class DSSignalResult {
    data class Success(val type: DSSignalTypes, val data: Any?) : DSSignalResult()
    data class Error(val data: Any?): DSSignalResult()

}
