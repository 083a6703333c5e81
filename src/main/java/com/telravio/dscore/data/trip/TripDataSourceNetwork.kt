/*
 * Implements the trip network data source by turning each typed request, plus an auth token, into
 * a wrapped network request and passing it to the one DSManagerNetwork the instance holds. Every
 * method takes the same two steps: a TripWrapper builder packs the request fields with the token,
 * then the matching DSManagerNetwork call runs and its DSResult is returned unchanged. The class
 * keeps no state besides the manager and never inspects or converts a result, so the caller must
 * handle both success and failure.
 */
package com.telravio.dscore.data.trip

import android.content.Context
import com.telravio.dscore.data.trip.requests.DSDailyMapsRequest
import com.telravio.dscore.data.trip.requests.DSDiscrepancyRequest
import com.telravio.dscore.data.trip.requests.DSMarkAsSeenRequest
import com.telravio.dscore.data.trip.requests.DSTripDetailByOriginalIdRequest
import com.telravio.dscore.data.trip.requests.DSTripDetailRequest
import com.telravio.dscore.data.trip.requests.DSTripsApkRequest
import com.telravio.dscore.data.trip.requests.DSUserVoteRequest
import com.telravio.dscore.interfaces.trips.TripDatasourceNetworkI
import com.telravio.dscore.utils.wrappers.trips.TripWrapper
import com.telravio.dsnetworking.DSManagerNetwork
import com.telravio.dsnetworking.enums.DSResult

class TripDataSourceNetwork(context: Context) : TripDatasourceNetworkI {

    /**
     * Obtained once at construction from the given context and used by every call below.
     */
    private val tripDaoNetwork: DSManagerNetwork = DSManagerNetwork.getInstance(context)

    /**
     * Builds the same list request as getTrips; the two methods differ only in the network call
     * (callMonthlyListPayd instead of callMonthlyListByAPK).
     */
    override suspend fun getTripsPayd(
        request: DSTripsApkRequest,
        token: String
    ): DSResult {
        return tripDaoNetwork.callMonthlyListPayd(
            TripWrapper.makeTripListRequest(
                request,
                token
            )
        )
    }

    override suspend fun getTrips(request: DSTripsApkRequest, token: String): DSResult {
        return tripDaoNetwork.callMonthlyListByAPK(
            TripWrapper.makeTripListRequest(
                request,
                token
            )
        )
    }

    override suspend fun getDailyMaps(request: DSDailyMapsRequest, token: String): DSResult {
        return tripDaoNetwork.callGetDailyMaps(
            TripWrapper.makeDailyMapsRequest(
                request,
                token
            )
        )
    }

    override suspend fun markAllMonthAsSeen(
        request: DSMarkAsSeenRequest,
        token: String
    ): DSResult {
        return tripDaoNetwork.callMarkAllMonthAsSeen(
            TripWrapper.makeMarkAllMonthAsSeen(
                request,
                token
            )
        )
    }

    /**
     * Takes only the token, and its base request comes from a new TripWrapper instance rather than
     * a static-style builder, as in getTripsLast.
     */
    override suspend fun getUnseenTripsIds(token: String): DSResult {
        return tripDaoNetwork.callGetUnseenTripsIds(
            TripWrapper().makeBaseRequest(
                token
            )
        )
    }

    override suspend fun getTripsLast(token: String): DSResult {
        return tripDaoNetwork.callTripsLast(
            TripWrapper().makeBaseRequest(
                token
            )
        )
    }

    /**
     * tripDate in the request may be null because DSTripDetailByOriginalIdRequest defaults it, and
     * the builder receives it as is.
     */
    override suspend fun getTripDetailByOriginalTripId(
        request: DSTripDetailByOriginalIdRequest,
        token: String
    ): DSResult {
        return tripDaoNetwork.callTripDetailByOriginalTripId(
            TripWrapper.makeTripDetailByOriginal(
                request,
                token
            )
        )
    }

    override suspend fun getTripsDiscrepancy(
        request: DSDiscrepancyRequest,
        token: String
    ): DSResult {
        return tripDaoNetwork.callTripsDiscrepancy(
            TripWrapper.makeTripDiscrepancy(
                request,
                token
            )
        )
    }

    override suspend fun setInsightVote(request: DSUserVoteRequest, token: String): DSResult {
        return tripDaoNetwork.callTripsInsightVote(
            TripWrapper.makeInsightVote(
                request,
                token
            )
        )
    }

    override suspend fun getTripDetail(request: DSTripDetailRequest, token: String): DSResult {
        return tripDaoNetwork.callTripsDetails(
            TripWrapper.makeTripDetail(
                request,
                token
            )
        )
    }
}
