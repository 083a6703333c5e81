/*
 * Routes each trip request to a network data source and attaches the token from the current user
 * session. Every method takes the same path: it switches to the IO dispatcher, looks up the
 * session through UserFactory.repository, and returns generateResultError() when either is null.
 * Otherwise it calls the matching data source method with tokenCode and hands back the DSResult
 * unchanged. getTripsPayd and getTrips also print the success payload. The class holds no state
 * beyond the injected data source, so calls may come in any order, but each one needs a session to
 * exist first.
 */
package com.telravio.dscore.repositories

import com.telravio.dscore.data.trip.requests.DSDailyMapsRequest
import com.telravio.dscore.data.trip.requests.DSDiscrepancyRequest
import com.telravio.dscore.data.trip.requests.DSMarkAsSeenRequest
import com.telravio.dscore.data.trip.requests.DSTripDetailByOriginalIdRequest
import com.telravio.dscore.data.trip.requests.DSTripDetailRequest
import com.telravio.dscore.data.trip.requests.DSTripsApkRequest
import com.telravio.dscore.data.trip.requests.DSUserVoteRequest
import com.telravio.dscore.factories.UserFactory
import com.telravio.dscore.interfaces.trips.TripDatasourceNetworkI
import com.telravio.dscore.interfaces.usecasesrepository.TripUseCasesRepository
import com.telravio.dscore.utils.generateResultError
import com.telravio.dsnetworking.enums.DSResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Implements TripUseCasesRepository by wrapping a TripDatasourceNetworkI, which does the actual
 * network work for every method below.
 */
class TripRepository (
    private val networkTripDataSource: TripDatasourceNetworkI
) : TripUseCasesRepository {
    /**
     * getTripsPayd
     *
     * Get list Payd trips from the server
     *
     * @param request request with filter options
     * @return DSResult with or without (trip details array)
     */
    override suspend fun getTripsPayd(request: DSTripsApkRequest): DSResult = withContext(Dispatchers.IO) {
        // The safe call and elvis together give an error result, without touching the network,
        // when there is no repository or no active session. Either case makes the whole chain
        // null.
        val user = UserFactory.repository?.getUserSession() ?: return@withContext generateResultError()
        // Both branches of the when return the same result object, so callers get exactly what the
        // data source produced. Success and Error alike pass through.
        return@withContext when (val result = networkTripDataSource.getTripsPayd(request, user.tokenCode)) {
            is DSResult.Success -> {
                // Kotlin's print writes to standard output with no trailing newline, using the
                // payload's toString().
                print(result.data.toString())
                result
            }
            is DSResult.Error -> result
        }
    }

    /**
     * Same flow as getTripsPayd, including the print on success, but calls the data source's
     * getTrips.
     */
    override suspend fun getTrips(request: DSTripsApkRequest): DSResult = withContext(Dispatchers.IO) {
        val user = UserFactory.repository?.getUserSession() ?: return@withContext generateResultError()
        return@withContext when (val result = networkTripDataSource.getTrips(request, user.tokenCode)) {
            is DSResult.Success -> {
                print(result.data.toString())
                result
            }
            is DSResult.Error -> result
        }
    }

    /**
     * Passes the daily maps request and session token through, and returns the data source's
     * result as is.
     */
    override suspend fun getDailyMaps(request: DSDailyMapsRequest): DSResult = withContext(Dispatchers.IO) {
        val user = UserFactory.repository?.getUserSession() ?: return@withContext generateResultError()
        return@withContext when (val result = networkTripDataSource.getDailyMaps(request, user.tokenCode)) {
            is DSResult.Success -> {
                result
            }
            is DSResult.Error -> result
        }
    }

    /**
     * Delegates marking a month as seen. The request carries what is marked, and this class only
     * adds the token.
     */
    override suspend fun markAllMonthAsSeen(request: DSMarkAsSeenRequest): DSResult = withContext(Dispatchers.IO) {
        val user = UserFactory.repository?.getUserSession() ?: return@withContext generateResultError()
        return@withContext when (val result = networkTripDataSource.markAllMonthAsSeen(request, user.tokenCode)) {
            is DSResult.Success -> {
                result
            }
            is DSResult.Error -> result
        }
    }

    /**
     * Takes no request, so the session token is the only argument sent to the data source.
     */
    override suspend fun getUnseenTripsIds(): DSResult = withContext(Dispatchers.IO) {
        val user = UserFactory.repository?.getUserSession() ?: return@withContext generateResultError()
        return@withContext when (val result = networkTripDataSource.getUnseenTripsIds(user.tokenCode)) {
            is DSResult.Success -> {
                result
            }
            is DSResult.Error -> result
        }
    }

    /**
     * Like getUnseenTripsIds, the call is built from the session token alone.
     */
    override suspend fun getTripsLast(): DSResult = withContext(Dispatchers.IO) {
        val user = UserFactory.repository?.getUserSession() ?: return@withContext generateResultError()
        return@withContext when (val result = networkTripDataSource.getTripsLast(user.tokenCode)) {
            is DSResult.Success -> {
                result
            }
            is DSResult.Error -> result
        }
    }

    /**
     * Overrides the interface member under its declared name and forwards to
     * getTripDetailByOriginalTripId on the data source.
     */
    override suspend fun gestTripDetailByOriginalTripId(request: DSTripDetailByOriginalIdRequest): DSResult = withContext(Dispatchers.IO) {
        val user = UserFactory.repository?.getUserSession() ?: return@withContext generateResultError()
        return@withContext when (val result = networkTripDataSource.getTripDetailByOriginalTripId(request, user.tokenCode)) {
            is DSResult.Success -> {
                result
            }
            is DSResult.Error -> result
        }
    }

    /**
     * Forwards the discrepancy request with the token, and the result passes through untouched.
     */
    override suspend fun getTripsDiscrepancy(request: DSDiscrepancyRequest): DSResult = withContext(Dispatchers.IO) {
        val user = UserFactory.repository?.getUserSession() ?: return@withContext generateResultError()
        return@withContext when (val result = networkTripDataSource.getTripsDiscrepancy(request, user.tokenCode)) {
            is DSResult.Success -> {
                result
            }
            is DSResult.Error -> result
        }
    }

    /**
     * Sends the user's vote via the data source. A missing session yields generateResultError()
     * and no vote is sent.
     */
    override suspend fun setInsightVote(request: DSUserVoteRequest): DSResult = withContext(Dispatchers.IO) {
        val user = UserFactory.repository?.getUserSession() ?: return@withContext generateResultError()
        return@withContext when (val result = networkTripDataSource.setInsightVote(request, user.tokenCode)) {
            is DSResult.Success -> {
                result
            }
            is DSResult.Error -> result
        }
    }

    /**
     * Fetches a single trip's detail. Like every method here, it returns whatever DSResult the
     * data source gives.
     */
    override suspend fun getTripDetail(request: DSTripDetailRequest): DSResult = withContext(Dispatchers.IO) {
        val user = UserFactory.repository?.getUserSession() ?: return@withContext generateResultError()
        return@withContext when (val result = networkTripDataSource.getTripDetail(request, user.tokenCode)) {
            is DSResult.Success -> {
                result
            }
            is DSResult.Error -> result
        }
    }
}
