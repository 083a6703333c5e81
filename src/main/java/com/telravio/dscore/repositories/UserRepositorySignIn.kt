/*
 * Wraps the caller's details into a login request with the password encrypted under uuid, and
 * hands it to makeSigInUp, which stores the user on success.
 */
package com.telravio.dscore.repositories

import com.telravio.dscore.data.user.requests.DSUserRequest
import com.telravio.dscore.managers.CryptoManager
import com.telravio.dscore.utils.uuid
import com.telravio.dsnetworking.enums.DSResult

internal suspend fun UserRepository.signInRequest(
    request: DSUserRequest,
    isB2B: Boolean,
    versionName : String
): DSResult {
    // true selects getLogin, the only path that forwards versionName to the network.
    return makeSigInUp(
        DSUserRequest(
            request.mail,
            CryptoManager.encryptString(request.password, uuid),
            request.latitude,
            request.longitude,
            request.tokenPush
        ),
        true,
        isB2B,
        versionName
    )
}
