/*
 * Receives signal events: each received DSSignalResult, a close, and an invalid session reported
 * with its DSErrors value.
 */
package com.telravio.dscore.interfaces.signal

import com.telravio.dscore.signal.enums.DSSignalResult
import com.telravio.dsnetworking.enums.DSErrors

interface DSSignalManagerInterface {

    fun onSignalReceived(signalObject: DSSignalResult)
    fun closed()
    fun invalidSession(error: DSErrors)

}
