/*
 * Public signal categories, each with the same integer code as the case of the same name in
 * SignalTypes.
 */
package com.telravio.dscore.signal.enums

enum class DSSignalTypes(val value: Int) {
    ACHIEVEMENT(2),
    BISCUIT_ACTIVITY(3),
    BISCUIT_SCORE(4),
    LAST_TRIP_INFO(5),
    SMARTCOINS(6),
    SMARTMILES(7),
    INSIGHT(9),
    MISSION_COMPLETE(10),
    LEVEL_UP(11)
}
