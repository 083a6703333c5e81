/*
 * Gives each motion activity a string code from "1" to "8", in declaration order.
 */
package com.raltabex.enums

/**
 * Actividades de movimiento
 */
enum class DSInternalMotionActivities(val value: String) {

    IN_VEHICLE("1"),
    ON_BICYCLE("2"),
    ON_FOOT("3"),
    STILL("4"),
    UNKNOWN("5"),
    TILTING("6"),
    WALKING("7"),
    RUNNING("8")

}
