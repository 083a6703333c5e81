package com.raltabex.singleton

import com.raltabex.enums.Outcome

/**
 * A callback that ignores the delivered [Outcome] of the start/restart trip flow.
 */
internal val StartOrRestartIgnoreOutcome: (Outcome) -> Unit = {}
