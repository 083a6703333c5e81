/*
 * Request body that submits a log message together with where it came from.
 */
package com.telravio.dsnetworking.requests.logs

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

/**
 * The JSON keys are capitalized as Message and Source.
 */
data class LogRequest(
    @SerializedName("Message") var message: String,
    @SerializedName("Source") var source: String
) : BaseRequestInterface
