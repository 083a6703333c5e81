/*
 * Describes an error payload parsed with Gson, mapping capitalized JSON keys such as Code and
 * Message onto nullable Kotlin properties.
 */
package com.telravio.dsnetworking.responses

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-arg constructor and any absent key leaves its
 * property null.
 */
data class DSErrorResponse(
    @SerializedName("Code")
    var code: Int? = null,
    @SerializedName("Notification")
    var notification: NotificationResponse? = null,
    @SerializedName("Message")
    var message: String? = null,
    @SerializedName("Severity")
    var severity: Int? = null,
    @SerializedName("Category")
    var category: Int? = null,
    @SerializedName("MinTime")
    var minTime: Int? = null,
    @SerializedName("MaxTime")
    var maxTime: Int? = null,
)
