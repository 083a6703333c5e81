/*
 * Starts the factory's service with the stored session's token and user id, if a repository and
 * session exist.
 */
package com.telravio.dscore.factories

internal class PrepareSessionCoroutine(private val factory: SignalFactory) {

    suspend operator fun invoke() {
        val repository = SignalFactory.userRepository ?: return
        repository.getUserSession()?.let { session ->
            if (!factory.isAlive()) {
                factory.startService(session.tokenCode, session.dsUserId)
            }
        }
    }
}
