/*
 * Declares local storage for the user: reading and writing a raw UserResponse, a
 * UserProfileResponse and the combined DSUserSession. addUser builds a session from a server
 * response plus the original request, with tokenThirdParty empty unless given, and the two add
 * overloads differ only by parameter type.
 */
package com.telravio.dscore.interfaces.user

import com.telravio.dscore.data.user.DSUserSession
import com.telravio.dscore.data.user.requests.DSUserRequest
import com.telravio.dsnetworking.responses.account.UserResponse
import com.telravio.dsnetworking.responses.config.UserProfileResponse

interface UserDataSourceDbI {
    suspend fun clearSession()
    suspend fun readUser(): DSUserSession?
    suspend fun readProfile(): UserProfileResponse?
    suspend fun read(): UserResponse?
    suspend fun addUser(user: UserResponse, request: DSUserRequest, tokenThirdParty : String = ""): DSUserSession?
    suspend fun add(user: UserResponse)
    suspend fun add(userProfile: UserProfileResponse)
}
