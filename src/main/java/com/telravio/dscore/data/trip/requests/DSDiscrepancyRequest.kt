/*
 * Carries the trip id that makeTripDiscrepancy packs for getTripsDiscrepancy.
 */
package com.telravio.dscore.data.trip.requests

data class DSDiscrepancyRequest(

    var tripId: String

)
