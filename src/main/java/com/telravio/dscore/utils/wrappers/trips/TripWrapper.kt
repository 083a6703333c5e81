/*
 * Turns request objects from the core data layer into the networking module's request types,
 * adding the caller's auth token to each one. Each companion function copies fields across one to
 * one and does no checking or conversion of its own. Callers build a core request, pass it in with
 * a token, and send the result on to networking. No state is kept between calls.
 */
package com.telravio.dscore.utils.wrappers.trips

import com.telravio.dscore.data.trip.requests.DSDailyMapsRequest
import com.telravio.dscore.data.trip.requests.DSDiscrepancyRequest
import com.telravio.dscore.data.trip.requests.DSMarkAsSeenRequest
import com.telravio.dscore.data.trip.requests.DSTripDetailByOriginalIdRequest
import com.telravio.dscore.data.trip.requests.DSTripDetailRequest
import com.telravio.dscore.data.trip.requests.DSTripsApkRequest
import com.telravio.dscore.data.trip.requests.DSUserVoteRequest
import com.telravio.dscore.utils.wrappers.BaseWrapper
import com.telravio.dsnetworking.requests.trips.DailyMapsRequest
import com.telravio.dsnetworking.requests.trips.DiscrepancyRequest
import com.telravio.dsnetworking.requests.trips.MarkAsSeenRequest
import com.telravio.dsnetworking.requests.trips.TripDetailRequest
import com.telravio.dsnetworking.requests.trips.TripsApkRequest
import com.telravio.dsnetworking.requests.trips.TripsDetailByOriginalIdRequest
import com.telravio.dsnetworking.requests.trips.UserVoteRequest

/**
 * The builders sit in the companion object, so callers use them through the class name and never
 * need an instance.
 */
class TripWrapper: BaseWrapper() {
    companion object {

        /**
         * The date, hours and apkid values are passed through unchanged; only the token comes from
         * outside the request object.
         */
        fun makeTripListRequest(trip: DSTripsApkRequest, token: String): TripsApkRequest {

            return TripsApkRequest(
                date = trip.date,
                timeHours = trip.timeHours,
                apkid = trip.apkid,
                token =  token,
            )
        }

        fun makeDailyMapsRequest(dailyMap: DSDailyMapsRequest, token: String): DailyMapsRequest {

            return DailyMapsRequest(date = dailyMap.date, token =  token)
        }

        /**
         * Only the date is carried over. The returned request holds nothing besides that date and
         * the token.
         */
        fun makeMarkAllMonthAsSeen(markAllMonthAsSeen: DSMarkAsSeenRequest, token: String) : MarkAsSeenRequest {
            return MarkAsSeenRequest(
                date = markAllMonthAsSeen.date,
                token =  token
            )
        }

        fun makeTripDiscrepancy(tripDiscrepancy: DSDiscrepancyRequest, token: String) : DiscrepancyRequest {
            return DiscrepancyRequest(
                tripId = tripDiscrepancy.tripId,
                token =  token
            )
        }

        /**
         * The vote value is passed through as is, so any limit on allowed votes is left to the
         * types on either side.
         */
        fun makeInsightVote(request: DSUserVoteRequest, token: String): UserVoteRequest{
            return UserVoteRequest(
                insightId = request.insightId,
                vote = request.vote,
                token = token
            )
        }

        /**
         * Fields are renamed here: version becomes versionId, tripid becomes tripId and tripday
         * becomes tripDay.
         */
        fun makeTripDetail(request: DSTripDetailRequest, token: String): TripDetailRequest{
            return TripDetailRequest(
                versionId = request.version,
                tripId = request.tripid,
                tripDay = request.tripday,
                token = token
            )
        }

        /**
         * The networking request's tripId is filled from originalTripId, so in this request it
         * carries the original id and not the usual trip id.
         */
        fun makeTripDetailByOriginal(trip: DSTripDetailByOriginalIdRequest, token: String):
                TripsDetailByOriginalIdRequest {

            return TripsDetailByOriginalIdRequest(
                tripId = trip.originalTripId,
                tripDate = trip.tripDate,
                token =  token,
            )
        }

    }
}
