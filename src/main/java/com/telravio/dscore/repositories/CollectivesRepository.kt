/*
 * Forwards collective operations (temporary and default countries, groups, user validation) to a
 * network data source, attaching the current user's session token to each call. Every method
 * switches to Dispatchers.IO and reads the user repository from UserFactory and then its session.
 * If either is null, the method returns the result of generateResultError and never reaches the
 * network. Otherwise the data source's DSResult is returned unchanged, and on success its data is
 * also printed to standard output. The only state held is the injected data source.
 */
package com.telravio.dscore.repositories

import com.telravio.dscore.data.collectives.requests.DSCountryRequest
import com.telravio.dscore.data.collectives.requests.DSDiscoveryGroupRequest
import com.telravio.dscore.data.collectives.requests.DSGroupRequest
import com.telravio.dscore.data.collectives.requests.DSPositionRequest
import com.telravio.dscore.data.collectives.requests.DSValidateGroupRequest
import com.telravio.dscore.factories.UserFactory
import com.telravio.dscore.interfaces.trips.CollectivesDatasourceNetworkI
import com.telravio.dscore.interfaces.usecasesrepository.CollectivesUseCasesRepository
import com.telravio.dscore.utils.generateResultError
import com.telravio.dsnetworking.enums.DSResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The data source comes from the caller, so any CollectivesDatasourceNetworkI implementation,
 * including a test double, can be plugged in.
 */
class CollectivesRepository(
    private val networkCollectivesDataSource: CollectivesDatasourceNetworkI,
) : CollectivesUseCasesRepository {

    /**
     * Sends a country request with the session token and returns the data source's result as is.
     */
    override suspend fun setTemporalyCountryById(country: DSCountryRequest): DSResult =
        withContext(Dispatchers.IO) {
            // The repository is read from UserFactory on every call rather than at construction,
            // so one set after this object was built is still used.
            val userRepository = UserFactory.repository
                ?: return@withContext generateResultError()
            // A missing session produces the same generic error as a missing repository, so a
            // caller cannot tell the two cases apart from the returned DSResult.
            val userSession = userRepository.getUserSession()
                ?: return@withContext generateResultError()


            // This when is used as an expression without an else branch, so it compiles only
            // because Success and Error cover every DSResult case.
            when (val result = networkCollectivesDataSource.setTemporalyCountryById(country, userSession.tokenCode)) {
                is DSResult.Success -> {
                    // print adds no newline, so the output of back-to-back successful calls runs
                    // together on standard output.
                    print(result.data.toString())
                    // The same Success instance is returned, so callers get the data exactly as
                    // the data source produced it.
                    result
                }
                is DSResult.Error -> {
                    result
                }
            }
        }
    /**
     * Follows the same flow as the method above, but takes a position request instead of a country
     * request.
     */
    override suspend fun setTemporalyCountry(country: DSPositionRequest): DSResult =
        withContext(Dispatchers.IO) {
            val userRepository = UserFactory.repository
                ?: return@withContext generateResultError()
            val userSession = userRepository.getUserSession()
                ?: return@withContext generateResultError()


            when (val result = networkCollectivesDataSource.setTemporalyCountry(country, userSession.tokenCode)) {
                is DSResult.Success -> {
                    print(result.data.toString())
                    result
                }
                is DSResult.Error -> {
                    result
                }
            }
        }

    /**
     * Like the other methods, it takes a position rather than a country id and passes it to the
     * data source unchanged.
     */
    override suspend fun setDefaultRegistrationCountry(customPosition: DSPositionRequest): DSResult =
        withContext(Dispatchers.IO) {
            val userRepository = UserFactory.repository
                ?: return@withContext generateResultError()
            val userSession = userRepository.getUserSession()
                ?: return@withContext generateResultError()


            when (val result = networkCollectivesDataSource.setDefaultRegistrationCountry(customPosition, userSession.tokenCode)) {
                is DSResult.Success -> {
                    print(result.data.toString())
                    result
                }
                is DSResult.Error -> {
                    result
                }
            }
        }

    /**
     * Uses the same DSCountryRequest type as setTemporalyCountryById, but calls a different data
     * source method.
     */
    override suspend fun addUserToDefaultCountry(country: DSCountryRequest): DSResult =
        withContext(Dispatchers.IO) {
            val userRepository = UserFactory.repository
                ?: return@withContext generateResultError()
            val userSession = userRepository.getUserSession()
                ?: return@withContext generateResultError()


            when (val result = networkCollectivesDataSource.addUserToDefaultCountry(country, userSession.tokenCode)) {
                is DSResult.Success -> {
                    print(result.data.toString())
                    result
                }
                is DSResult.Error -> {
                    result
                }
            }
        }
    /**
     * Although the parameter is named country, it carries a DSDiscoveryGroupRequest.
     */
    override suspend fun validateGroup(country: DSDiscoveryGroupRequest): DSResult =
        withContext(Dispatchers.IO) {
            val userRepository = UserFactory.repository
                ?: return@withContext generateResultError()
            val userSession = userRepository.getUserSession()
                ?: return@withContext generateResultError()


            when (val result = networkCollectivesDataSource.validateGroup(country, userSession.tokenCode)) {
                is DSResult.Success -> {
                    print(result.data.toString())
                    result
                }
                is DSResult.Error -> {
                    result
                }
            }
        }

    /**
     * Sends the group request with the session token and does not check which user is being
     * removed.
     */
    override suspend fun removeUser(groupRequest: DSGroupRequest): DSResult =
        withContext(Dispatchers.IO) {
            val userRepository = UserFactory.repository
                ?: return@withContext generateResultError()
            val userSession = userRepository.getUserSession()
                ?: return@withContext generateResultError()


            when (val result = networkCollectivesDataSource.removeUser(groupRequest, userSession.tokenCode)) {
                is DSResult.Success -> {
                    print(result.data.toString())
                    result
                }
                is DSResult.Error -> {
                    result
                }
            }
        }

    /**
     * Passes the validation request through unchanged. Any check on the request happens in the
     * data source, not here.
     */
    override suspend fun validateUser(discovery: DSValidateGroupRequest): DSResult =
        withContext(Dispatchers.IO) {
            val userRepository = UserFactory.repository
                ?: return@withContext generateResultError()
            val userSession = userRepository.getUserSession()
                ?: return@withContext generateResultError()


            when (val result = networkCollectivesDataSource.validateUser(discovery, userSession.tokenCode)) {
                is DSResult.Success -> {
                    print(result.data.toString())
                    result
                }
                is DSResult.Error -> {
                    result
                }
            }
        }

    /**
     * This is the only method with no request argument, so the session token is the only thing
     * sent.
     */
    override suspend fun getGroups(): DSResult =
        withContext(Dispatchers.IO) {
            val userRepository = UserFactory.repository
                ?: return@withContext generateResultError()
            val userSession = userRepository.getUserSession()
                ?: return@withContext generateResultError()


            // Both error paths return the error unchanged, so the same DSResult.Error reaches the
            // caller of getGroups.
            when (val result = networkCollectivesDataSource.getGroups(userSession.tokenCode)) {
                is DSResult.Success -> {
                    print(result.data.toString())
                    result
                }
                is DSResult.Error -> {
                    result
                }
            }
    }
}
