/*
 * Maps integer signal error codes to named cases, and calling the companion with an unknown code
 * returns null.
 */
package com.telravio.dscore.signal.enums

internal enum class DSSignalErrors(val value: Int) {
    OK(1),
    INVALID_TOKEN(2),
    EXPIRED_TOKEN(3),
    INVALID_JSON(4);

    companion object {
        operator fun invoke(rawValue: Int) = DSSignalErrors.values().firstOrNull{ it.value == rawValue }
    }
}
