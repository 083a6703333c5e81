/*
 * Declares the network calls for trips: maps, lists, detail, votes and seen state. Each call
 * suspends, takes the session token separately, and returns an untyped DSResult.
 */
package com.telravio.dscore.interfaces.trips

import com.telravio.dscore.data.trip.requests.DSDailyMapsRequest
import com.telravio.dscore.data.trip.requests.DSDiscrepancyRequest
import com.telravio.dscore.data.trip.requests.DSMarkAsSeenRequest
import com.telravio.dscore.data.trip.requests.DSTripDetailByOriginalIdRequest
import com.telravio.dscore.data.trip.requests.DSTripDetailRequest
import com.telravio.dscore.data.trip.requests.DSTripsApkRequest
import com.telravio.dscore.data.trip.requests.DSUserVoteRequest
import com.telravio.dsnetworking.enums.DSResult

interface TripDatasourceNetworkI {

    suspend fun getDailyMaps(request: DSDailyMapsRequest, token: String): DSResult

    /**
     * getTrips and getTripsPayd take the same DSTripsApkRequest.
     */
    suspend fun getTrips(request: DSTripsApkRequest, token: String): DSResult

    suspend fun getTripsPayd(request: DSTripsApkRequest, token: String): DSResult

    suspend fun getTripsDiscrepancy(request: DSDiscrepancyRequest, token: String): DSResult

    /**
     * getTripsLast takes only the token, with no request object.
     */
    suspend fun getTripsLast(token: String): DSResult

    suspend fun getTripDetail(request: DSTripDetailRequest, token: String): DSResult

    /**
     * This call finds a trip by its original id, using a different request type from
     * getTripDetail.
     */
    suspend fun getTripDetailByOriginalTripId(request: DSTripDetailByOriginalIdRequest, token: String): DSResult

    suspend fun setInsightVote(request: DSUserVoteRequest, token: String): DSResult

    /**
     * getUnseenTripsIds takes only the token, so the call has no filter.
     */
    suspend fun getUnseenTripsIds(token: String): DSResult

    suspend fun markAllMonthAsSeen(request: DSMarkAsSeenRequest, token: String): DSResult

}
