/*
 * Request body that picks an assistance entry by its numeric id, sent as AssistanceId with the
 * token.
 */
package com.telravio.dsnetworking.requests.config

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

data class SetAssistanceRequest(
    @SerializedName("AssistanceId")
    var assistanceId: Int,
    override var token: String
) : BaseRequestInterface
