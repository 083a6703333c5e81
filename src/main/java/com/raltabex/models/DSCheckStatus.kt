package com.raltabex.models

import com.raltabex.services.DSRecordingTripService

/**
 * Esta clase es usada para definir con se esta ejecutando los distintos servicios y permisos necesarios.
 * Puede saber el status del viaje y del gps.
 */
class DSCheckStatus(val isServiceCreated: Boolean, val isGpsEnabled: Boolean, val serviceTime: Long, val totalDistance: Double, val isConnectivity: Boolean, val isServiceCreatedByBT: Boolean, private val gpsAccury: Float, val startingService: Long,val tripID: Int) {
    private val TIME_TEST_TRIP = 60
    private val BAD_TRIP = 80f
    private val DISTANCE_GOOD_TRIP = 100.0

    /**
     * These must stay below the constants above, because initializers run in declaration order.
     * Both values are fixed at construction.
     */
    public val tripStatus: DSTripStatus = tripStatus()
    public val statusGPS: DSGPSStatus = gpsStatus()

    enum class DSTripStatus {
        NoneTrip,
        TestTrip,
        BadTrip,
        GoodTrip
    }

    /**
     * Define la presicion del gps
     */
    enum class DSGPSStatus {
        GoodGPS,
        RegularGPS,
        BadGPS
    }

    /**
     * Obtener estado del viaje.
     * @return estado del viaje.
     */
    private fun tripStatus(): DSTripStatus {
        var status: DSTripStatus = DSTripStatus.NoneTrip

        if (isServiceCreated) {
            status = DSTripStatus.TestTrip

            // serviceTime is in milliseconds, so 65000 gives 65 seconds, which is past the 60
            // second test limit.
            val time = (serviceTime / 1000).toInt()
            val distance =  totalDistance
            // This is an integer percentage of time-outs. For example, 4 time-outs in 5 sequences
            // gives 80, which already counts as BadTrip.
            val success = DSRecordingTripService.NUM_TIME_OUTS * 100 / DSRecordingTripService.NUM_SEQUENCES

            // BadTrip wins whenever success reaches 80, regardless of time or distance.
            if (time > TIME_TEST_TRIP && distance >= DISTANCE_GOOD_TRIP) {
                status = if (success >= BAD_TRIP) {
                    DSTripStatus.BadTrip
                } else {
                    DSTripStatus.GoodTrip
                }
            } else {
                status = if (success >= BAD_TRIP) {
                    DSTripStatus.BadTrip
                } else {
                    DSTripStatus.TestTrip
                }
            }
        }

        return status
    }

    /**
     * Obtener estado del gps.
     * @return estado del gps.
     */
    private fun gpsStatus():DSGPSStatus {
        var status:DSGPSStatus = DSGPSStatus.BadGPS
        // Both ranges are inclusive, so exactly 8 is GoodGPS. Anything above 12, negative or NaN
        // falls to BadGPS.
        if (isBetween(gpsAccury,0f,8f)){
            status = DSGPSStatus.GoodGPS
        }
        else if (isBetween(gpsAccury,8f,12f)){
            status = DSGPSStatus.RegularGPS
        }

        return status
    }

    /**
     * Indica si un valor se encuentra dentro de un rango de valores (inclusivo)
     */
    private fun isBetween(x:Float,lower:Float,upper:Float) = x in lower..upper
}
