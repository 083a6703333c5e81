/*
 * Gson reads the JSON "Data" array into a list of MembershipStatusResponse objects.
 */
package com.telravio.dsnetworking.responses.smartmiles

import com.google.gson.annotations.SerializedName

data class MembershipStatusListRequest (
    @SerializedName("Data")
    var data: List<MembershipStatusResponse>
)
