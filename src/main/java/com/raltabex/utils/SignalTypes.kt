/*
 * Names the integer signal codes and lets a raw code be looked up by calling SignalTypes(code).
 */
package com.raltabex.utils

enum class SignalTypes(val value: Int) {
    ACK_KO(-1),
    ACK_OK(0),
    PUNTUATION(1),
    ACHIEVEMENT(2),
    BISCUIT_ACTIVITY(3),
    BISCUIT_SCORE(4),
    LAST_TRIP_INFO(5),
    SMARTCOINS(6),
    SMARTMILES(7),
    INSIGHT(9),
    MISSION_COMPLETE(10),
    LEVEL_UP(11),
    NEED_RELOGINAPP(700),
    RELOAD_FACEBOOK(501);

    companion object {
        /**
         * Returns null for codes without an entry, such as 8.
         */
        operator fun invoke(rawValue: Int) = values().find { it.value == rawValue }
    }
}
