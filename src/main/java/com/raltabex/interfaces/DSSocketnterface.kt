/*
 * Callback for acknowledgement results.
 */
package com.raltabex.interfaces

import com.raltabex.enums.Outcome

interface DSSocketnterface {
    /**
     * dataResponse defaults to an empty string when callers omit it.
     */
    fun resultACK(outcome: Outcome, dataResponse: String = "")
}
