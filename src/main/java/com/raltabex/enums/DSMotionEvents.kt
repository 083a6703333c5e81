/*
 * Pairs start and stop events, with odd codes starting each activity and even codes stopping it.
 */
package com.raltabex.enums

/**
 * Eventos de motion
 */
enum class DSMotionEvents(val value: String) {
    EVENT_WALKING_START("1"),
    EVENT_WALKING_STOP("2"),
    EVENT_DRIVING_START("3"),
    EVENT_DRIVING_STOP("4"),
    EVENT_STILL_START("5"),
    EVENT_STILL_STOP("6")
}
