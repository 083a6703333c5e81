/*
 * Declares the remote user calls, each returning DSResult. Login, registration and anonymous
 * registration carry device context (latLon, apkKey, uuid, language, phone and OS model). Profile,
 * photo, delete and agreement calls carry only a session token. setPassword and the B2B call take
 * an apkKey instead.
 */
package com.telravio.dscore.interfaces.user

import com.telravio.dscore.data.user.requests.DSForgottenPasswordRequest
import com.telravio.dscore.data.user.requests.DSUploadProfileImageRequest
import com.telravio.dscore.data.user.requests.DSUserProfileRequest
import com.telravio.dscore.data.user.requests.DSUserRequest
import com.telravio.dsnetworking.enums.DSResult

interface UserDataSourceNetworkI {
    /**
     * versionName has no default here, unlike in UserUseCasesRepository.signIn, so every caller
     * must pass it; only isB2B defaults to false.
     */
    suspend fun getLogin(
        request: DSUserRequest,
        latLon: Pair<Double, Double>,
        apkKey: String,
        uuid: String,
        language: String,
        phoneModel: String,
        osModel: String,
        isB2B: Boolean = false,
        versionName: String
    ): DSResult

    /**
     * Unlike getLogin, registration takes no versionName.
     */
    suspend fun getRegister(
        request: DSUserRequest,
        latLon: Pair<Double, Double>,
        apkKey: String,
        uuid: String,
        language: String,
        phoneModel: String,
        osModel: String,
        isB2B: Boolean = false
    ): DSResult

    /**
     * The B2B path takes only the request and apkKey, with no location or device fields.
     */
    suspend fun getRegisterLoginB2B(request: DSUserRequest, apkKey : String) : DSResult

    suspend fun getAnonymousRegister(
        latLon: Pair<Double, Double>,
        apkKey: String,
        uuid: String,
        language: String,
        phoneModel: String,
        osModel: String
    ): DSResult

    suspend fun setProfile(request: DSUserProfileRequest, token: String): DSResult
    suspend fun uploadPhoto(request: DSUploadProfileImageRequest, token: String): DSResult
    suspend fun getProfile(token: String): DSResult
    suspend fun setPassword(request: DSForgottenPasswordRequest, apkKey : String, version : String): DSResult
    suspend fun deleteUser(token: String): DSResult
    suspend fun agreementsTermns(token: String): DSResult
}
