/*
 * Gson model for the "Challenges" JSON array; list stays null when absent.
 */
package com.telravio.dsnetworking.responses.challenges

import com.google.gson.annotations.SerializedName

class ChallengeListResponse (

    @SerializedName("Challenges") val list: ArrayList<ChallengeResponse>? = null

)
