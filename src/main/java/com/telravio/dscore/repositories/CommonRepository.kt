/*
 * Fetches shared reference data (countries, states) and challenge data from the network data
 * source, attaching the current user's session token to each call. Every method switches to the IO
 * dispatcher, reads the session through UserFactory.repository, and passes its tokenCode along
 * with any request argument. If there is no repository or no session, the network is not called
 * and the method returns DSResult.Error with DS_UNHANDLED_ERROR. Callers must therefore handle
 * that error even when no request was made.
 */
package com.telravio.dscore.repositories

import com.telravio.dscore.data.common.request.DSCountryRequest
import com.telravio.dscore.data.common.request.DSValidationUserAutowinRequest
import com.telravio.dscore.data.common.request.DSValidationUserChallengeRequest
import com.telravio.dscore.factories.UserFactory
import com.telravio.dscore.interfaces.challenge.CommonDataSourceDbI
import com.telravio.dscore.interfaces.challenge.CommonDataSourceNetworkI
import com.telravio.dscore.interfaces.usecasesrepository.CommonUseCasesRepository
import com.telravio.dsnetworking.enums.DSErrors
import com.telravio.dsnetworking.enums.DSResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CommonRepository(
    private val dbCommonDataSource: CommonDataSourceDbI,
    private val networkCommonDataSource: CommonDataSourceNetworkI
) : CommonUseCasesRepository {

    /**
     * The session is read again on every call rather than stored, so each call uses whatever
     * session is current at that moment.
     */
    override suspend fun getCountries(): DSResult = withContext(Dispatchers.IO) {
        UserFactory.repository?.getUserSession()?.let { networkCommonDataSource.getCountries(it.tokenCode) } ?: DSResult.Error(
            DSErrors.DS_UNHANDLED_ERROR
        )
    }

    /**
     * The request object is forwarded unchanged, and the token travels as a separate argument
     * rather than inside it.
     */
    override suspend fun getStatesById(request: DSCountryRequest): DSResult = withContext(Dispatchers.IO) {
        UserFactory.repository?.getUserSession()?.let { networkCommonDataSource.getStatesFromCountry(request, it.tokenCode) }
            ?: DSResult.Error(DSErrors.DS_UNHANDLED_ERROR)
    }

    override suspend fun getStates(): DSResult = withContext(Dispatchers.IO) {
        UserFactory.repository?.getUserSession()?.let { networkCommonDataSource.getStates(it.tokenCode) } ?: DSResult.Error(
            DSErrors.DS_UNHANDLED_ERROR
        )
    }

    override suspend fun getUserChallenges(): DSResult = withContext(Dispatchers.IO) {
        UserFactory.repository?.getUserSession()?.let { networkCommonDataSource.getUserChallenges(it.tokenCode) } ?: DSResult.Error(
            DSErrors.DS_UNHANDLED_ERROR
        )
    }

    /**
     * Delegates to the network source's getChallengeByApk, so this method's name differs from the
     * call it makes.
     */
    override suspend fun getChallenges(): DSResult = withContext(Dispatchers.IO) {
        UserFactory.repository?.getUserSession()?.let { networkCommonDataSource.getChallengeByApk(it.tokenCode) }
            ?: DSResult.Error(
                DSErrors.DS_UNHANDLED_ERROR
            )
    }

    /**
     * timeOffset is passed through as-is, with no range check at this layer.
     */
    override suspend fun getChallengePayd(timeOffset: Int): DSResult = withContext(Dispatchers.IO) {
        UserFactory.repository?.getUserSession()?.let { networkCommonDataSource.getChallengePayd(timeOffset, it.tokenCode) }
            ?: DSResult.Error(
                DSErrors.DS_UNHANDLED_ERROR
            )
    }

    /**
     * A missing session gives the same DS_UNHANDLED_ERROR as every other method, not an error
     * specific to authentication.
     */
    override suspend fun validateUserChallengeByApk(request: DSValidationUserChallengeRequest): DSResult =
        withContext(Dispatchers.IO) {
            UserFactory.repository?.getUserSession()?.let {
                networkCommonDataSource.validateUserChallengeByApk(
                    request,
                    it.tokenCode
                )
            }
                ?: DSResult.Error(DSErrors.DS_UNHANDLED_ERROR)
        }

    /**
     * Follows the same session-then-network order as validateUserChallengeByApk, differing only in
     * the request type and endpoint.
     */
    override suspend fun validateUserAutowin(request: DSValidationUserAutowinRequest): DSResult =
        withContext(Dispatchers.IO) {
            UserFactory.repository?.getUserSession()?.let {
                networkCommonDataSource.validateUserAutowin(
                    request,
                    it.tokenCode
                )
            }
                ?: DSResult.Error(DSErrors.DS_UNHANDLED_ERROR)
        }
}
