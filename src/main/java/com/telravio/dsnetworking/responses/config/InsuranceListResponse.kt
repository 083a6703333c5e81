/*
 * Wraps the list of insurance entries found under the JSON "Data" key.
 */
package com.telravio.dsnetworking.responses.config

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class InsuranceListResponse(
    @SerializedName("Data")
    val insuranceList: ArrayList<InsuranceResponse>
)
