package com.raltabex.interfaces

import com.raltabex.enums.Outcome

internal interface DSSocketnterface {
    /**
     * Callers that report only an outcome may omit dataResponse.
     */
    fun resultACK(outcome: Outcome, dataResponse: String = "")
}
