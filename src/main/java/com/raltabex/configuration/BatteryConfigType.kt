/*
 * Names three battery levels, with ordinals LOW 0, NORMAL 1 and CRITICAL 2.
 */
package com.raltabex.configuration

enum class BatteryConfigType {
    LOW, NORMAL, CRITICAL
}
