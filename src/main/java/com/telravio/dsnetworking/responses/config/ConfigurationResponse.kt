/*
 * Maps the configuration JSON onto menu options, display modes, web URLs, an assistance number and
 * Android minimum app versions. Gson fills each property from its SerializedName key. Every
 * parameter has a default, so a key missing from the JSON leaves that default in place.
 */
package com.telravio.dsnetworking.responses.config

import com.google.gson.annotations.SerializedName

data class ConfigurationResponse(
    @SerializedName("ApkId") var apkid: String? = null,
    @SerializedName("RankingMenuOption") var rankingMenu: Int = 0,
    @SerializedName("QuestMenuOption") var questMenu: Int = 0,
    @SerializedName("TripsMenuOption") var tripsMenu: Int = 0,
    @SerializedName("RewardsMenuOption") var rewardsMenu: Int = 0,
    @SerializedName("RoadAssistanceMenuOption") var roadAssistanceMenu: Int = 0,
    @SerializedName("PolicyMenuOption") var policy: Int = 0,
    @SerializedName("MissionsMenuOption") var missionsMenuOption: Int = 0,
    @SerializedName("HomeMode") var homeMode: Int = 0,
    @SerializedName("ScoreMode") var scoreMode: Int = 0,
    @SerializedName("TripsMode") var tripsMode: Int = 0,
    @SerializedName("QuestMode") var questMode: Int = 0,
    @SerializedName("TutorialMode") var tutorialMode: Int = 0,
    @SerializedName("WebviewRootUrl") var webviewRootUrl: String? = null,
    @SerializedName("MapfrePrivacyPolicyUrl") var mapfrePrivacyPolicyUrl: String? = null,
    @SerializedName("PrivacyUbiUrl") var PrivacyUbiUrl: String? = null,
    @SerializedName("TermsUrl") var termsUrl: String? = null,
    @SerializedName("FaqUrl") var faqUrl: String? = null,
    @SerializedName("AssistanceNumber") var assistanceNumber: String? = null,
    @SerializedName("LastUpdated") var lastUpdated: String? = null,
    @SerializedName("AndroidMinAppVersionMandatory") var minVersionMandatory: Int = 0,
    @SerializedName("AndroidMinAppVersionRecommended") var minVersionRecommended: Int = 0
)
