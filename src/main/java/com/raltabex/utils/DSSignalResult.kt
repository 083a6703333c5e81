/*
 * Success carries a signal type plus payload; Error carries payload only.
 */
package com.raltabex.utils

sealed class DSSignalResult {
	data class Success(val type: DSSignalTypes, val data: Any?): DSSignalResult()
	data class Error(val data: Any?): DSSignalResult()
}
