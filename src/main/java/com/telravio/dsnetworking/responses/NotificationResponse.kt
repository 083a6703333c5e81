/*
 * Gson-mapped notification text, whose title and description each stay null when their key is
 * absent.
 */
package com.telravio.dsnetworking.responses

import com.google.gson.annotations.SerializedName

data class NotificationResponse(
    @SerializedName("Title")
    var title: String? = null,
    @SerializedName("Description")
    var description: String? = null,
)
