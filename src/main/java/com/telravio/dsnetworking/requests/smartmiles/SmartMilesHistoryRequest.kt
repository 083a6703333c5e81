/*
 * Request body for one page of history entries of a given type, sent with the auth token.
 */
package com.telravio.dsnetworking.requests.smartmiles

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

/**
 * pageIndex and pageSize pick the page, and neither has a default, so every caller must set them.
 */
data class SmartMilesHistoryRequest(
    @SerializedName("type") var type: Int,
    @SerializedName("pageIndex") var pageIndex: Int,
    @SerializedName("pageSize") var pageSize: Int,
    override var token: String
) : BaseRequestInterface
