package com.telravio.dscore.repositories

import com.telravio.dscore.data.user.requests.DSUserRequest
import com.telravio.dscore.data.user.requests.DsUniqueUserIdRequest
import com.telravio.dscore.factories.PreferenceFactory
import com.telravio.dscore.managers.CryptoManager
import com.telravio.dscore.utils.isEmailValid
import com.telravio.dsnetworking.enums.DSResult

internal suspend fun UserRepository.addUniqueUserIdRequest(request: DsUniqueUserIdRequest, isB2B: Boolean): DSResult {
    val mail = request.uniqueUserId.run {
        if (!this.isEmailValid()) {
            this@run + "@dscore.dscore" // if uniqueUserId is not an email -> creating an email with uniqueUserId
        } else {  // if uniqueUserId is already an email -> using it as is
            this@run
        }
    }
    val apk = PreferenceFactory.getPreference()?.getString("APK_ENTERPRISE", "") as String
    val currentUser = DSUserRequest(
        mail = mail,
        password = CryptoManager.encryptString(request.uniqueUserId, apk)
    )

    // Attempt a sign in first; if it fails, sign the user up
    val result = makeSigInUp(currentUser, true, isB2B)

    return when (result) {
        is DSResult.Success -> {
            result
        }
        is DSResult.Error -> {
            makeSigInUp(currentUser, false, isB2B)
        }
    }
}
