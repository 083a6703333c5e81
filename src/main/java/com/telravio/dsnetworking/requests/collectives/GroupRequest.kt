/*
 * Targets one group by its numeric id; the field named key is sent as GroupId.
 */
package com.telravio.dsnetworking.requests.collectives

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

data class GroupRequest(
    @SerializedName("GroupId")
    var key: Int,
    override var token: String
) : BaseRequestInterface
