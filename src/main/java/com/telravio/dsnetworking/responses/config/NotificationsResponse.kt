/*
 * Groups display, mail and audio notification settings; each section stays null when its JSON key
 * is missing.
 */
package com.telravio.dsnetworking.responses.config

import com.google.gson.annotations.SerializedName

class NotificationsResponse(
    @SerializedName("Display")
    var display: DisplayResponse? = null,

    @SerializedName("Mail")
    var mail: MailResponse? = null,

    @SerializedName("Audio")
    var audio: AudioResponse? = null
)
