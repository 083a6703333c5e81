/*
 * Maps integer codes to error values; invoke(3) gives EXPIRED_TOKEN, and unknown codes give null.
 */
package com.raltabex.utils

enum class DSSignalErrors(val value: Int) {
	OK(1),
	INVALID_TOKEN(2),
	EXPIRED_TOKEN(3),
	INVALID_JSON(4);

	companion object {
		operator fun invoke(rawValue: Int) = DSSignalErrors.values().firstOrNull { it.value == rawValue }
	}
}
