/*
 * Integer codes for entering a region (0) and exiting it (1).
 */
package com.raltabex.enums

enum class DSRegionEvents(val value: Int) {
    EVENT_REGION_ENTER(0),
    EVENT_REGION_EXIT(1)
}
