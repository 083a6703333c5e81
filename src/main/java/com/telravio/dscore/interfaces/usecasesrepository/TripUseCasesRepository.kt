/*
 * Declares the trip calls at the use-case level. The request types match TripDatasourceNetworkI
 * but there is no token, so an implementation that forwards must supply one.
 */
package com.telravio.dscore.interfaces.usecasesrepository

import com.telravio.dscore.data.trip.requests.DSDailyMapsRequest
import com.telravio.dscore.data.trip.requests.DSDiscrepancyRequest
import com.telravio.dscore.data.trip.requests.DSMarkAsSeenRequest
import com.telravio.dscore.data.trip.requests.DSTripDetailByOriginalIdRequest
import com.telravio.dscore.data.trip.requests.DSTripDetailRequest
import com.telravio.dscore.data.trip.requests.DSTripsApkRequest
import com.telravio.dscore.data.trip.requests.DSUserVoteRequest
import com.telravio.dsnetworking.enums.DSResult

interface TripUseCasesRepository {

    suspend fun getDailyMaps(request: DSDailyMapsRequest): DSResult

    suspend fun getTrips(request: DSTripsApkRequest): DSResult

    suspend fun getTripsPayd(request: DSTripsApkRequest): DSResult

    suspend fun getTripsDiscrepancy(request: DSDiscrepancyRequest): DSResult

    /**
     * Takes no arguments, like getUnseenTripsIds.
     */
    suspend fun getTripsLast(): DSResult

    suspend fun getTripDetail(request: DSTripDetailRequest): DSResult

    /**
     * Takes the same request type as getTripDetailByOriginalTripId on the network contract; this
     * method's name is spelled gestTripDetailByOriginalTripId.
     */
    suspend fun gestTripDetailByOriginalTripId(request: DSTripDetailByOriginalIdRequest): DSResult

    suspend fun getUnseenTripsIds(): DSResult

    suspend fun markAllMonthAsSeen(request: DSMarkAsSeenRequest): DSResult

    suspend fun setInsightVote(request: DSUserVoteRequest): DSResult
}
