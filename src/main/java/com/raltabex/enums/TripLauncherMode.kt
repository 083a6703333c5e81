/*
 * Enumerates the three trip launcher modes: manual, Bluetooth and motion.
 */
package com.raltabex.enums

enum class TripLauncherMode {
    MANUAL,
    BLUETOOTH,
    MOTION
}
