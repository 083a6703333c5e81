/*
 * Looks up a discovery group by its key, which is serialized as DiscoveryKey.
 */
package com.telravio.dsnetworking.requests.collectives

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

data class DiscoveryGroupRequest(
    @SerializedName("DiscoveryKey")
    var key: String,
    override var token: String
) : BaseRequestInterface
