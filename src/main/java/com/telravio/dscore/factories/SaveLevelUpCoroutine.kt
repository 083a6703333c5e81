/*
 * Stores a level-up response in the repository; dropped silently when none is set.
 */
package com.telravio.dscore.factories

import com.telravio.dscore.data.signal.responses.DSLevelUpResponse

internal class SaveLevelUpCoroutine(
    private val levelUp: DSLevelUpResponse
) {

    suspend operator fun invoke() {
        SignalFactory.repository?.setLevelUp(levelUp)
    }
}
