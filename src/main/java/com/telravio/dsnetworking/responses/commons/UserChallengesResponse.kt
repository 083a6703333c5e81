package com.telravio.dsnetworking.responses.commons

import com.google.gson.annotations.SerializedName

/**
 * This class represents a response to obtain the user's challenges.
 */
data class UserChallengesResponse(
    @SerializedName("DsUserId") val dsUserId: Int,
    @SerializedName("Index") val index: Int = 0,
    @SerializedName("IsMapfreCustomer") val isMapfreCustomer: Boolean = false,
    @SerializedName("IsActiveQuest") val isActiveQuest: Boolean = true,
    @SerializedName("Coins") val coins: Int = 0,
    @SerializedName("Title") val title: String,
    @SerializedName("QuestPreviousStatus") val questPreviousStatus: Int = 0,
    @SerializedName("IsCollectiveWithoutDiscount") val isCollectiveWithoutDiscount: Boolean = false,
    @SerializedName("DaysToPolicyRenewal") val daysToPolicyRenewal: Int = 0,
    @SerializedName("DiscountProgressLabels") val discountProgressLabels: List<Int>? = null,
    @SerializedName("DiscountValue") val discountValue: Int = 0,
    @SerializedName("DiscountLowRangeValue") val discountLowRangeValue: Int = 0,
    @SerializedName("DiscountTopRangeValue") val discountTopRangeValue: Int = 0,
    @SerializedName("ScoreProgressLabels") val scoreProgressLabels: List<Int>? = null,
    @SerializedName("ScoreValue") val scoreValue: Int = 0,
    @SerializedName("DaysProgressLabels") val daysProgressLabels: List<Int>? = null,
    @SerializedName("DaysValue") val daysValue: Int = 0,
    @SerializedName("DaysLowRangeValue") val daysLowRangeValue: Int = 0,
    @SerializedName("DaysTopRangeValue") val daysTopRangeValue: Int = 0,
    @SerializedName("KilometersProgressLabels") val kilometersProgressLabels: List<Int>? = null,
    @SerializedName("KilometersValue") val kilometersValue: Int = 0,
    @SerializedName("KilometersLowRangeValue") val kilometersLowRangeValue: Int = 0,
    @SerializedName("KilometersTopRangeValue") val kilometersTopRangeValue: Int = 0,
    @SerializedName("TripsProgressLabels") val tripsProgressLabels: List<Int>? = null,
    @SerializedName("TripsValue") val tripsValue: Int = 0,
    @SerializedName("TripsLowRangeValue") val tripsLowRangeValue: Int = 0,
    @SerializedName("TripsTopRangeValue") val tripsTopRangeValue: Int = 0,
    @SerializedName("EndQuestDateTime") var endQuestDateTime: String? = null
)
