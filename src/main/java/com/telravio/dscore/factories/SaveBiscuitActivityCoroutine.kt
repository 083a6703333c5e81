/*
 * Stores a biscuit activity response in the shared repository, silently dropping it when none is
 * set.
 */
package com.telravio.dscore.factories

import com.telravio.dscore.data.signal.responses.DSBiscuitActivitiesResponse

internal class SaveBiscuitActivityCoroutine(private val bicuit: DSBiscuitActivitiesResponse) {

    suspend operator fun invoke() {
        SignalFactory.repository?.setBiscuitActivity(bicuit)
    }
}
