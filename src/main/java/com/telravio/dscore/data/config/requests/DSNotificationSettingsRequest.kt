/*
 * Carries twelve notification flags in a mutable data class; each defaults to false, so a
 * no-argument constructor gives an all-false request.
 */
package com.telravio.dscore.data.config.requests

data class DSNotificationSettingsRequest(
    var isFunFacts: Boolean = false,
    var isChallenges: Boolean = false,
    var isMetrics: Boolean = false,
    var isSpecialOffers: Boolean = false,
    var isRewards: Boolean = false,
    var isPitStop: Boolean = false,
    var isMonthlyReport: Boolean = false,
    var isNewsletter: Boolean = false,
    var isCountDown: Boolean = false,
    var isStartingTrip: Boolean = false,
    var isTripFinished: Boolean = false,
    var isTripSummary: Boolean = false
)
