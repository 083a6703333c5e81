/*
 * Request body asking for the metrics of one date, sent with the auth token.
 */
package com.telravio.dsnetworking.requests.metrics

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

/**
 * The date is sent as a plain String, with no format check here.
 */
data class MetricsRequest(
    @SerializedName("date") var date: String,
    override var token: String
) : BaseRequestInterface
