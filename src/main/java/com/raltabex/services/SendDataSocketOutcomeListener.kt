/*
 * Outcome callback that discards every outcome passed to it.
 */
package com.raltabex.services

import com.raltabex.enums.Outcome

internal object SendDataSocketOutcomeListener : (Outcome) -> Unit {
    override fun invoke(outcome: Outcome) {
    }

}
