/*
 * Integer codes 0 to 5, where 4 and 5 name combinations of the single states 1 to 3.
 */
package com.raltabex.enums

enum class DSTypeOptimizedDevice(val value: Int) {

    OFF(0),
    POWER_SAVE(1),
    BATTERY_OPTIMIZED(2),
    BACKGROUND_ACTIVITY(3),
    POWER_SAVE_AND_BATTERY_OPTIMIZED(4),
    POWER_SAVE_AND_BATTERY_OPTIMIZED_AND_BACKGROUND_ACTIVITY(5)

}
