/*
 * Turns one recorded event into a short-keyed JSON object. Fix time, position, altitude, speed,
 * bearing, satellite count and accuracy come from an optional Location, with 0, or the current
 * time, used when a value is missing or NaN. Frame builds its event array from these objects.
 */
package com.raltabex.models

import android.hardware.SensorEvent
import android.location.Location
import android.os.Bundle
import com.raltabex.extensions.toJson
import com.raltabex.utils.Json
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.roundToInt

class EventBean(
        val type: String,
        val tripId: Int,
        val sequence: Int,
        val location: Location?,
        val velocity: Double,
        val extras: Bundle?,
        val deviceStatus: Int,
        val acelerationEventBean: AcelerationEventBean?,
        val orientationEvent: SensorEvent?,
        val config: Int,
        val pmd: String?=null,
        val tlm: Int?
) {
    private val LOCATION_TRANFORM = 2.0.pow(28) * (180 / PI)
    private val VELOCITY_TRANFORM = 2.0.pow(28)
    private val ACCELERATION_TRANFORM = 2.0.pow(28)
    private val SPEED_TRANFORM = 3.6

    /**
     * Gives a fixed 14-digit UTC stamp, and Locale.US keeps the digits ASCII whatever the device
     * locale.
     */
    private val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }

    fun toJson(): Json = Json {
        // Throws NumberFormatException unless type holds an integer string.
        to("t", type.toInt())
        to("id", tripId)
        to("sq", sequence)
        // Uses the fix time in epoch milliseconds, so 0 gives 19700101000000, or the current time
        // when there is no location.
        to("d", location?.let { sdf.format(Date(it.time)) } ?: run {
            sdf.format(Date())
        })
        to("la", location?.latitude)
        to("lo", location?.longitude)
        // Rounded to whole metres, so 12.6 becomes 13; NaN or no location gives 0.
        to("a", location?.altitude?.let {
            if (it.isNaN()) {
                0
            } else {
                it.roundToInt()
            }
        } ?: run {
            0
        })
        // A plain let is used here, so the null check happens inside the block, and the speed
        // stays an unrounded Float.
        to("s", location?.speed.let {
            if (it == null || it.isNaN()) {
                0
            } else {
                it
            }
        })
        to("h", location?.bearing?.let {
            if (it.isNaN()) {
                0
            } else {
                it.roundToInt()
            }
        } ?: run {
            0
        })
        // A missing key and a value that is not an Int both yield 0.
        to("sa", extras?.get("satellites")
                ?.let {
                    it as? Int
                } ?: run {
            0
        })
        to("e", location?.accuracy?.let {
            if (it.isNaN()) {
                0
            } else {
                it.roundToInt()
            }
        } ?: run {
            0
        })
        to("v", velocity)
        to("ac", acelerationEventBean?.toJson()?.toString()?.toJson())
        // Only the first sensor value is sent, rounded; NaN or no event gives 0.
        to("c", orientationEvent?.values?.get(0)?.let { if (it.isNaN()) 0 else it.roundToInt() } ?: 0)
        to("ds", deviceStatus.toString())

        to("cf", config)
        to("pmd",pmd)
        to("tlm",tlm)
    }
}
