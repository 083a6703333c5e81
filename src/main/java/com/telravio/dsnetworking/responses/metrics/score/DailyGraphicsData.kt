/*
 * Holds one day's driving score data as Gson reads it from JSON. Five categories (speed,
 * acceleration, braking, cornering and traffic anticipation) each carry a score with its own
 * minimum and maximum. A separate overall Min, Max and Avg sits alongside a trip count, distance
 * and time. Every property is a nullable var defaulting to null, so a key missing from the payload
 * leaves its field null and callers must null-check it.
 */
package com.telravio.dsnetworking.responses.metrics.score

import com.google.gson.annotations.SerializedName

data class DailyGraphicsData(
        @SerializedName("DayOfWeek")
        var dayOfweek : Int? = null,
        @SerializedName("SpeedScore")
        var speedScore : Float? = null,
        @SerializedName("MinSpeedScore")
        var minSpeedScore : Float? = null,
        @SerializedName("MaxSpeedScore")
        var maxSpeedScore : Float? = null,
        @SerializedName("AccelerationScore")
        var accelerationScore : Float? = null,
        @SerializedName("MinAccelerationScore")
        var minAccelerationScore : Float? = null,
        @SerializedName("MaxAccelerationScore")
        var maxAccelerationScore : Float? = null,
        @SerializedName("BrakingScore")
        var brakingScore : Float? = null,
        @SerializedName("MinBrakingScore")
        var minBrakingScore : Float? = null,
        @SerializedName("MaxBrakingScore")
        var maxBrakingScore : Float? = null,
        @SerializedName("CorneringScore")
        var corneringScore : Float? = null,
        @SerializedName("MinCorneringScore")
        var minCorneringScore : Float? = null,
        @SerializedName("MaxCorneringScore")
        var maxCorneringScore : Float? = null,
        @SerializedName("TrafficAnticipationScore")
        var trafficAnticipationScore : Float? = null,
        @SerializedName("MinTrafficAnticipationScore")
        var minTrafficAnticipationScore : Float? = null,
        @SerializedName("MaxTrafficAnticipationScore")
        var maxTrafficAnticipationScore : Float? = null,
        @SerializedName("Day")
        var day : Int? = null,
        @SerializedName("Min")
        var min : Float? = null,
        @SerializedName("Max")
        var max : Float? = null,
        @SerializedName("Avg")
        var avg : Float? = null,
        @SerializedName("Trips")
        var trips : Int? = null,
        @SerializedName("Distance")
        var distance : Int? = null,
        @SerializedName("Time")
        var time : Int? = null)
