/*
 * Declares the account operations the rest of the core calls as suspend functions: sign-up,
 * sign-in, B2B and anonymous or third-party access, session refresh and clearing, profile, photo,
 * password, user deletion and agreements. Every method returns DSResult except clearUserSession,
 * which returns nothing, and getUserSession, which returns a nullable DSUserSession. No method
 * here takes a token, location or device details, so an implementation has to supply the extra
 * parameters that UserDataSourceNetworkI asks for.
 */
package com.telravio.dscore.interfaces.usecasesrepository

import com.telravio.dscore.data.user.DSUserSession
import com.telravio.dscore.data.user.requests.DSAnonymousRequest
import com.telravio.dscore.data.user.requests.DSForgottenPasswordRequest
import com.telravio.dscore.data.user.requests.DSThirdPartyRequest
import com.telravio.dscore.data.user.requests.DSUploadProfileImageRequest
import com.telravio.dscore.data.user.requests.DSUserProfileRequest
import com.telravio.dscore.data.user.requests.DSUserRequest
import com.telravio.dscore.data.user.requests.DsUniqueUserIdRequest
import com.telravio.dsnetworking.enums.DSResult

interface UserUseCasesRepository{
    /**
     * Kotlin applies these defaults (isB2B false, versionName "1.0") whenever a caller omits them,
     * and overriding implementations inherit them because overrides cannot redeclare defaults.
     */
    suspend fun signUp(request: DSUserRequest, isB2B: Boolean = false, versionName: String = "1.0"): DSResult
    suspend fun signIn(request: DSUserRequest, isB2B: Boolean = false, versionName: String = "1.0"): DSResult
    suspend fun signInUpB2B(request: DSUserRequest): DSResult
    suspend fun relogin(isB2B: Boolean = false): DSResult
    suspend fun refreshUserSession(): DSResult
    suspend fun accessAnonymous(request: DSAnonymousRequest): DSResult
    suspend fun accessThirdParty(request: DSThirdPartyRequest): DSResult
    suspend fun clearUserSession()
    suspend fun deleteUser(): DSResult
    suspend fun setUserProfile(request: DSUserProfileRequest): DSResult
    suspend fun addUniqueUserId(request: DsUniqueUserIdRequest, isB2B: Boolean = false): DSResult
    /**
     * The return type is nullable, so callers must handle the case where no session is returned.
     */
    suspend fun getUserSession(): DSUserSession?
    suspend fun uploadPhoto(request: DSUploadProfileImageRequest): DSResult
    suspend fun getUserProfile(): DSResult
    suspend fun setPassword(request: DSForgottenPasswordRequest): DSResult
    suspend fun agreementsTermns(): DSResult
}
