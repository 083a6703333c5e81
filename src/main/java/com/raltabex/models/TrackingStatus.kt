package com.raltabex.models

import com.raltabex.services.DSRecordingTripService

/**
 * Trip Status CheckMe
 * 1. Test
 * 2. Good
 * 3. Bad
 * 4. NoneTrip
 * */

class TrackingStatus(
    val isServiceCreated: Boolean,
    val isGpsEnabled: Boolean,
    val serviceTime: Long,
    val totalDistance: Double,
    val isConnectivity: Boolean,
    val isServiceCreatedByBT: Boolean,
    private val gpsAccury: Float,
    val startingService: Long,
    val tripID: Int,
    val startLocation: DSLocation,
    val endLocation: DSLocation
) {

    private val TIME_TEST_TRIP: Int = 60 //SEG
    private val BAD_TRIP: Float = 80f   //%
    private val DISTANCE_GOOD_TRIP: Double = 100.0 //Mts

    /**
     * Both statuses are computed once at construction and never change afterwards.
     */
    val tripStatus = tripStatus()
    val statusGPS = gpsStatus()

    private fun tripStatus(): DSTripStatus {

        //Check if trip is created
        return if (isServiceCreated) {

            var status: DSTripStatus = DSTripStatus.TestTrip
            // Milliseconds to whole seconds, truncated: 60999 ms gives 60, which is not above
            // TIME_TEST_TRIP.
            val secondsRecording: Int = (serviceTime / 1000).toInt()
            val distanceTrip = totalDistance
            // Integer division: 8 time-outs of 10 sequences gives 80 (BadTrip), and 7 of 9 gives
            // 77. A NUM_SEQUENCES of 0 throws ArithmeticException.
            val percentage_time_out: Int =
                (DSRecordingTripService.NUM_TIME_OUTS * 100) / DSRecordingTripService.NUM_SEQUENCES

            // The time-out percentage decides BadTrip whatever the time and distance.
            status = if (secondsRecording > TIME_TEST_TRIP && distanceTrip >= DISTANCE_GOOD_TRIP){
                if (percentage_time_out >= BAD_TRIP)
                    DSTripStatus.BadTrip //Overcome bad trip percentage, terrible trip
                else
                    DSTripStatus.GoodTrip
            } else {
                if (percentage_time_out >= BAD_TRIP)
                    DSTripStatus.BadTrip //Overcome bad trip percentage, terrible trip
                else
                    DSTripStatus.TestTrip //Trip to test
            }
            status

        } else {
            //Do nothing, trip not started or recorded
            DSTripStatus.NoneTrip
        }
    }

    private fun gpsStatus(): DSGPSStatus {
        return when {
            // Both bounds are inclusive. Values above 12, or negative, give BadGPS.
            isBetween(gpsAccury, 0f, 8f) -> {
                      DSGPSStatus.GoodGPS
            }
            isBetween(gpsAccury, 8f, 12f) -> {
                      DSGPSStatus.RegularGPS
            }
            else ->{
                      DSGPSStatus.BadGPS
            }
        }
    }

    private fun isBetween(x: Float, lower: Float, upper: Float): Boolean {
        return lower <= x && x <= upper
    }

    enum class DSTripStatus {
        NoneTrip,
        TestTrip,
        BadTrip,
        GoodTrip
    }

    //Quality gps signal
    enum class DSGPSStatus {
        GoodGPS,
        RegularGPS,
        BadGPS
    }
}
