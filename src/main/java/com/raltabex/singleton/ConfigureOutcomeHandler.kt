/*
 * Forwards every Outcome unchanged to the wrapped completion; on success, and only when
 * checkPendingData is set, it first calls manager.checkPendingData(false).
 */
package com.raltabex.singleton

import com.raltabex.enums.Outcome

internal class ConfigureOutcomeHandler(
    private val checkPendingData: Boolean,
    private val manager: DSManager,
    private val completion: (Outcome) -> Unit
) : (Outcome) -> Unit {

    override fun invoke(outcome: Outcome) {
        if (outcome is Outcome.Success) {
            if (checkPendingData) manager.checkPendingData(false)
        } else if (outcome is Outcome.Error) {
            // errors are passed on to the completion unchanged
        }
        completion(outcome)
    }
}
