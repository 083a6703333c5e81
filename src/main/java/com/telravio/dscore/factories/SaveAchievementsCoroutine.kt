/*
 * Turns a JSON array into achievements via the factory and stores them in the repository.
 */
package com.telravio.dscore.factories

import com.google.gson.JsonArray

internal class SaveAchievementsCoroutine(
    private val factory: SignalFactory,
    private val arrayElements: JsonArray
) {

    suspend operator fun invoke() {
        // Without a repository, nothing is processed.
        val repository = SignalFactory.repository ?: return
        val achievements = factory.processAchievements(arrayElements)
        repository.setAchievements(achievements)
    }
}
