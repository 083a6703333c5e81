package com.raltabex.singleton

import com.raltabex.enums.Outcome

/**
 * A callback that ignores the delivered [Outcome] of the start trip flow.
 */
internal val StartTripLogicIgnoreOutcome: (Outcome) -> Unit = {}
