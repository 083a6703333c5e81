/*
 * Wraps the server's account endpoints in suspend calls that each post to one path under server
 * and return a DSResult. Every method switches to Dispatchers.IO, builds a Gson JSON body and
 * optional query parameters, and passes them to Connector.callPost. An Error result is returned
 * untouched. A Success result has its "Data" value parsed into a typed response and is wrapped in
 * a new Success. If that cast or parse throws, the original Success is returned with its raw
 * string, so callers can get either form of data.
 */
package com.telravio.dsnetworking.repositories

import com.telravio.dsnetworking.connections.Connector
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.interfaces.AccountRepositoryInterface
import com.telravio.dsnetworking.requests.BaseRequest
import com.telravio.dsnetworking.requests.account.AnonymousRequest
import com.telravio.dsnetworking.requests.account.ForgottenPasswordRequest
import com.telravio.dsnetworking.requests.account.ForgottenPasswordRequestSimple
import com.telravio.dsnetworking.requests.account.ThirdPartyRequest
import com.telravio.dsnetworking.requests.account.UserB2BRequest
import com.telravio.dsnetworking.requests.account.UserRequest
import com.telravio.dsnetworking.responses.DSErrorResponse
import com.telravio.dsnetworking.responses.account.DeleteResponse
import com.telravio.dsnetworking.responses.account.UserResponse
import com.telravio.dsnetworking.utils.APK_KEY
import com.telravio.dsnetworking.utils.TOKEN
import com.telravio.dsnetworking.utils.VERSION
import com.telravio.dsnetworking.utils.getKey
import com.telravio.dsnetworking.utils.server
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Kept as a singleton with no fields, so calls share no state and can run concurrently. Each call
 * creates its own Gson instance.
 */
internal object AccountRepository: AccountRepositoryInterface {

    /**
     * Returns Success holding a UserResponse, or the raw Success or Error from the connector. The
     * whole UserRequest is serialized as the body.
     */
    override suspend fun getLogin(request: UserRequest): DSResult {
        return withContext(Dispatchers.IO) {
            // The when is an expression whose branch value becomes the coroutine's result. Both
            // branches therefore must yield a DSResult.
            when (val response = Connector.callPost(
                url = server + "/account/Login",
                body = Gson().toJson(request)
            )) {
                is DSResult.Success -> {
                    // The catch covers three failures: the cast of response.data to String, the
                    // getKey lookup, and the Gson parse.
                    try {
                        // Only the "Data" part of the reply is parsed. For example, for a reply
                        // {"Data":{...},"Other":1}, only the object under "Data" is passed to
                        // Gson.
                        val data = Gson().fromJson(getKey(response.data as String, "Data"), UserResponse::class.java)
                        DSResult.Success(data = data)
                    } catch (ex: Exception) {
                        // The fallback is the unparsed Success, not an Error. A caller that checks
                        // only for Success must still check the type of data.
                        response
                    }
                }
                is DSResult.Error -> {
                    // Connector errors are passed on as they are, with no retry or mapping.
                    response
                }
            }
        }
    }

    /**
     * Same flow as getLogin, but it posts to the registration path and returns a UserResponse on a
     * successful parse.
     */
    override suspend fun getRegister(request: UserRequest): DSResult {
        return withContext(Dispatchers.IO) {
            when (val response = Connector.callPost(
                url =  server + "/account/Registration",
                body = Gson().toJson(request)
            )) {
                is DSResult.Success -> {
                    try {
                        val data = Gson().fromJson(getKey(response.data as String, "Data"), UserResponse::class.java)
                        DSResult.Success(data = data)
                    } catch (ex: Exception) {
                        response
                    }
                }
                is DSResult.Error -> {
                    response
                }
            }
        }
    }

    /**
     * The apkKey is sent twice: once as the APK_KEY query parameter, and once inside the
     * serialized request body.
     */
    override suspend fun getRegisterLoginB2B(request: UserB2BRequest): DSResult {
        return  withContext(Dispatchers.IO) {
            // Parameters are given as a HashMap keyed by the shared constants. How they are
            // encoded is left to Connector.
            when (val response = Connector.callPost(
                url =  server + "/account/CoreUserRegistration",
                parameters = hashMapOf(
                    APK_KEY to request.apkKey),
                body = Gson().toJson(request)
            )) {
                is DSResult.Success -> {
                    try {
                        val data = Gson().fromJson(getKey(response.data as String, "Data"), UserResponse::class.java)
                        DSResult.Success(data = data)
                    } catch (ex: Exception) {
                        response
                    }
                }
                is DSResult.Error -> {
                    response
                }
            }
        }
    }

    /**
     * Anonymous access follows the same pattern and yields a UserResponse, so the caller handles
     * it like a normal login.
     */
    override suspend fun getAnonymousRegister(request: AnonymousRequest): DSResult {
        return withContext(Dispatchers.IO) {
            when (val response = Connector.callPost(
                url =  server + "/account/AnonymousAccess",
                body = Gson().toJson(request)
            )) {
                is DSResult.Success -> {
                    try {
                        val data = Gson().fromJson(getKey(response.data as String, "Data"), UserResponse::class.java)
                        DSResult.Success(data = data)
                    } catch (ex: Exception) {
                        response
                    }
                }
                is DSResult.Error -> {
                    response
                }
            }
        }
    }

    /**
     * Third-party access also parses into UserResponse and falls back to the raw Success if
     * parsing fails.
     */
    override suspend fun getThirdPartyRegister(request: ThirdPartyRequest): DSResult {
        return withContext(Dispatchers.IO) {
            when (val response = Connector.callPost(
                url =  server + "/account/ThirdPartyAccess",
                body = Gson().toJson(request)
            )) {
                is DSResult.Success -> {
                    try {
                        val data = Gson().fromJson(getKey(response.data as String, "Data"), UserResponse::class.java)
                        DSResult.Success(data = data)
                    } catch (ex: Exception) {
                        response
                    }
                }
                is DSResult.Error -> {
                    response
                }
            }
        }
    }

    /**
     * The request fields are split. Version and apkKey go as query parameters, and only the email
     * goes in the body.
     */
    override suspend fun forgottenPassword(request: ForgottenPasswordRequest): DSResult {
        return withContext(Dispatchers.IO) {
            // The body is a ForgottenPasswordRequestSimple whose userName is set from
            // request.email, so no other request field is serialized.
            when (val response = Connector.callPost(
                url =  server + "/account/ForgottenPassword",
                parameters = hashMapOf(
                    VERSION to request.version,
                    APK_KEY to request.apkKey),
                body = Gson().toJson(
                    ForgottenPasswordRequestSimple(
                    userName = request.email
                    ))
            )) {
                is DSResult.Success -> {
                    try {
                        // The payload is parsed as DSErrorResponse even on Success, so a parsed
                        // status object counts as a successful result.
                        val data = Gson().fromJson(getKey(response.data as String, "Data"), DSErrorResponse::class.java)
                        DSResult.Success(data = data)
                    } catch (ex: Exception) {
                        response
                    }
                }
                is DSResult.Error -> {
                    response
                }
            }
        }
    }

    /**
     * No body is sent; the only input is the token, passed as the TOKEN query parameter.
     */
    override suspend fun agreementsTerms(request: BaseRequest): DSResult {
        return withContext(Dispatchers.IO) {
            // callPost is called without a body argument here, so this call relies on Connector's
            // default for body.
            when (val response = Connector.callPost(
                url =  server + "/account/DriverAgreementsAcceptance",
                parameters = hashMapOf(
                    TOKEN to request.token)
            )) {
                is DSResult.Success -> {
                    try {
                        val data = Gson().fromJson(getKey(response.data as String, "Data"), DSErrorResponse::class.java)
                        DSResult.Success(data = data)
                    } catch (ex: Exception) {
                        response
                    }
                }
                is DSResult.Error -> {
                    response
                }
            }
        }
    }

    /**
     * As with agreementsTerms, only the token is sent. The reply is parsed as DeleteResponse.
     */
    override suspend fun deleteUser(request: BaseRequest): DSResult {
        return withContext(Dispatchers.IO) {
            when (val response = Connector.callPost(
                url =  server + "/account/Delete",
                parameters = hashMapOf(
                    TOKEN to request.token)
            )) {
                is DSResult.Success -> {
                    try {
                        // If "Data" cannot be read as a DeleteResponse, the caller gets the raw
                        // Success back rather than an Error.
                        val data = Gson().fromJson(getKey(response.data as String, "Data"), DeleteResponse::class.java)
                        DSResult.Success(data = data)
                    } catch (ex: Exception) {
                        response
                    }
                }
                is DSResult.Error -> {
                    response
                }
            }
        }
    }

}
