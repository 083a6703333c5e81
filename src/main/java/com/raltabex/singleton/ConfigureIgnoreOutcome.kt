/*
 * Provides a do-nothing callback that discards any Outcome it receives.
 */
package com.raltabex.singleton

import com.raltabex.enums.Outcome

internal val ConfigureIgnoreOutcome: (Outcome) -> Unit = {}
