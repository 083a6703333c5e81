/*
 * Stores a mission-completed response in the repository, silently dropping it when no repository
 * is set.
 */
package com.telravio.dscore.factories

import com.telravio.dscore.data.signal.responses.DSMissionCompletedResponse

internal class SaveMissionCompletedCoroutine(private val missionCompleted: DSMissionCompletedResponse) {

    suspend operator fun invoke() {
        SignalFactory.repository?.setMissionCompleted(missionCompleted)
    }
}
