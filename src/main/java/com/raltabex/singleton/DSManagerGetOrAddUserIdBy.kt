package com.raltabex.singleton

import com.telravio.dscore.data.user.requests.DSUserRequest
import com.telravio.dsnetworking.enums.DSResult
import com.raltabex.enums.Errors
import com.raltabex.enums.Outcome

/**
 * Signs in (or registers) the B2B user identified by [clientId].
 *
 * First attempts a full sign-in/registration; when that path is rejected, falls back to a plain sign-in.
 * On success returns the resolved DS user id; on failure returns the unhandled-error outcome.
 *
 * @param clientId Client identifier of the B2B user.
 * @return [Outcome.Success] carrying the DS user id, or [Outcome.Error] when both attempts fail.
 */
internal suspend fun DSManager.getOrAddUserIdBy(clientId: String): Outcome {
    val request = DSUserRequest(clientId, "")
    return when (coreManager.signInUpB2B(request)) {
        is DSResult.Success -> Outcome.Success(getUserSession()?.dsUserId)
        is DSResult.Error -> when (coreManager.signIn(request, true)) {
            is DSResult.Success -> Outcome.Success(getUserSession()?.dsUserId)
            is DSResult.Error -> Outcome.Error(Errors.DS_UNHANDLED_ERROR)
        }
    }
}
