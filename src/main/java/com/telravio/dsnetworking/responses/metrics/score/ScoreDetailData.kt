/*
 * Gson model of per-category driving scores: speed, acceleration, braking, cornering and traffic
 * anticipation each get an integer score and an insight id, alongside a list of full insight
 * entries.
 */
package com.telravio.dsnetworking.responses.metrics.score

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so a category missing from the response leaves both its score
 * and insight id null rather than zero, and a missing Insights key gives null instead of an empty
 * list.
 */
data class ScoreDetailData(
        @field:SerializedName("SpeedScore") var speedScore: Int? = null,
        @field:SerializedName("SpeedInsightId") var speedInsightId: Int? = null,
        @field:SerializedName("AccelerationScore") var accelerationScore: Int? = null,
        @field:SerializedName("AccelerationInsightId") var accelerationInsightId: Int? = null,
        @field:SerializedName("BrakingScore") var brakingScore: Int? = null,
        @field:SerializedName("BrakingInsightId") var brakingtionInsightId: Int? = null,
        @field:SerializedName("CorneringScore") var corneringScore: Int? = null,
        @field:SerializedName("CorneringInsightId") var corneringInsightId: Int? = null,
        @field:SerializedName("TrafficAnticipationScore") var trafficAnticipationScore: Int? = null,
        @field:SerializedName("TrafficAnticipationInsightId") var trafficAnticipationInsightId: Int? = null,
        @field:SerializedName("Insights") var insights: List<InsightData>? = null
)
