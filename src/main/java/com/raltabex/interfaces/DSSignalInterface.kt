/*
 * Listener for received signal results, session errors and channel closure.
 */
package com.raltabex.interfaces

import com.raltabex.enums.Errors
import com.raltabex.utils.DSSignalResult

interface DSSignalInterface {
    fun onSignalReceived(signalObject: DSSignalResult)
    fun invalidSession(error: Errors)
    fun closed()
}
