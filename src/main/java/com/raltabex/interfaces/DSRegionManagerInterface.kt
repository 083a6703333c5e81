/*
 * Callback contract through which region events reach a listener.
 */
package com.raltabex.interfaces

import com.raltabex.enums.DSRegionEvents

interface DSRegionManagerInterface {
    fun statusRegion(event: DSRegionEvents)
}
