/*
 * Integer codes 0 to 2. DSTypeMotion(n) finds the constant by code and returns null for an unknown
 * n, such as 3.
 */
package com.raltabex.enums

/**
 * Tipos de movimiento
 */
enum class DSTypeMotion(val value: Int) {
    DS_NONE(0),
    DS_FOREGROUND(1),
    DS_BACKGROUND(2);

    companion object {
        operator fun invoke(rawValue: Int) = values().find { it.value == rawValue }
    }
}
