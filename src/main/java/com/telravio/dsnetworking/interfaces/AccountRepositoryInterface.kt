/*
 * Declares the account operations as suspend functions, so callers must invoke them from a
 * coroutine or another suspend function. Each operation takes a single request object and reports
 * its outcome as a DSResult, and the implementation decides how that result is produced.
 */
package com.telravio.dsnetworking.interfaces

import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.requests.BaseRequest
import com.telravio.dsnetworking.requests.account.AnonymousRequest
import com.telravio.dsnetworking.requests.account.ForgottenPasswordRequest
import com.telravio.dsnetworking.requests.account.ThirdPartyRequest
import com.telravio.dsnetworking.requests.account.UserB2BRequest
import com.telravio.dsnetworking.requests.account.UserRequest

interface AccountRepositoryInterface {
    suspend fun forgottenPassword(request: ForgottenPasswordRequest): DSResult
    suspend fun getAnonymousRegister(request: AnonymousRequest): DSResult
    suspend fun getRegister(request: UserRequest): DSResult
    /**
     * Takes the same UserRequest type as getRegister, so one request object can be built once and
     * passed to either call.
     */
    suspend fun getLogin(request: UserRequest): DSResult
    suspend fun getRegisterLoginB2B(request: UserB2BRequest): DSResult
    suspend fun getThirdPartyRegister(request: ThirdPartyRequest): DSResult


    /**
     *  DELETE USER
     */
    suspend fun deleteUser(request: BaseRequest): DSResult


    /**
     *  SAVE AGREEMENTS TERMS
     */
    suspend fun agreementsTerms(request: BaseRequest): DSResult
}
