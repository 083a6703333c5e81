/*
 * Internal signal codes that add acknowledgements and control signals to the public categories; no
 * case uses code 8.
 */
package com.telravio.dscore.signal.enums

internal enum class SignalTypes(val value: Int) {
    ACK_KO (-1),
    ACK_OK (0),
    PUNTUATION (1),
    ACHIEVEMENT (2),
    BISCUIT_ACTIVITY (3),
    BISCUIT_SCORE (4),
    LAST_TRIP_INFO (5),
    SMARTCOINS (6),
    SMARTMILES (7),
    INSIGHT (9),
    MISSION_COMPLETE (10),
    LEVEL_UP (11),
    NEED_RELOGINAPP (700),
    RELOAD_FACEBOOK (501);

    companion object {
        /**
         * Scans all cases in order and returns null for an unmatched code such as 8 instead of
         * throwing.
         */
        operator fun invoke(rawValue: Int) = values().firstOrNull{ it.value == rawValue }
    }
}
