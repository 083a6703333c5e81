/*
 * Settings body in which each setting is a nullable Int id written by Gson under its annotated
 * key, plus the token.
 */
package com.telravio.dsnetworking.requests.config

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

/**
 * Every id defaults to 0, so ids omitted at construction carry 0, not null.
 */
data class GeneralSettingsRequest(
        @SerializedName("UnitSystemId")
        var unitSystem: Int? = 0,
        @SerializedName("MapTypeId")
        var mapType: Int? = 0,
        @SerializedName("AssistanceId")
        var assistance: Int? = 0,
        @SerializedName("PhoneDateFormatId")
        var phoneDateFormat: Int? = 0,
        @SerializedName("DateFormatId")
        var dateFormat: Int? = 0,
        @SerializedName("TimeFormatId")
        var timeFormat: Int? = 0,
        @SerializedName("LanguageId")
        var language: Int? = 0,
        override var token: String) : BaseRequestInterface
