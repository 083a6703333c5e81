/*
 * Declares trip operations as suspend functions, each taking one request object and returning
 * DSResult, so callers must run them inside a coroutine.
 */
package com.telravio.dsnetworking.interfaces

import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.requests.BaseRequest
import com.telravio.dsnetworking.requests.trips.DailyMapsRequest
import com.telravio.dsnetworking.requests.trips.DiscrepancyRequest
import com.telravio.dsnetworking.requests.trips.MarkAsSeenRequest
import com.telravio.dsnetworking.requests.trips.TripDetailRequest
import com.telravio.dsnetworking.requests.trips.TripsApkRequest
import com.telravio.dsnetworking.requests.trips.TripsDetailByOriginalIdRequest
import com.telravio.dsnetworking.requests.trips.UserVoteRequest

interface TripsRepositoryInterface {
    suspend fun tripsLast(request: BaseRequest): DSResult
    suspend fun tripsCounter(request: BaseRequest): DSResult
    /**
     * Shares the TripsApkRequest type with getMonthlyListPayd, so the same request object can
     * drive either call.
     */
    suspend fun getMonthlyListByAPK(request: TripsApkRequest): DSResult
    suspend fun getDailyMaps(request: DailyMapsRequest): DSResult
    suspend fun tripsDetails(request: TripDetailRequest): DSResult
    suspend fun getMonthlyListPayd(request: TripsApkRequest): DSResult
    suspend fun markAllMonthAsSeen(request: MarkAsSeenRequest): DSResult
    /**
     * Takes only a BaseRequest, whereas markAllMonthAsSeen above takes a MarkAsSeenRequest.
     */
    suspend fun getUnseenTripsIds(request: BaseRequest): DSResult
    /**
     * Takes a TripsDetailByOriginalIdRequest, a separate type from the TripDetailRequest used by
     * tripsDetails.
     */
    suspend fun tripDetailByOriginalTripId(request: TripsDetailByOriginalIdRequest): DSResult
    suspend fun tripsInsightVote(request: UserVoteRequest): DSResult
    suspend fun tripsDiscrepancy(request: DiscrepancyRequest): DSResult

}
