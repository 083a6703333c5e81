package com.raltabex.enums

/**
 * Actividades de movimiento
 */
enum class DSMotionActivities(val value: String) {

    /**
     * Same codes as the first two DSInternalMotionActivities entries.
     */
    IN_VEHICLE("1"),
    ON_BICYCLE("2")

}
