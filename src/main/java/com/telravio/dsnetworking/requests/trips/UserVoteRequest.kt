/*
 * Vote request using capitalized JSON keys "Vote" and "InsightId"; vote defaults to 0 and
 * insightId to null.
 */
package com.telravio.dsnetworking.requests.trips

import com.telravio.dsnetworking.interfaces.BaseRequestInterface
import com.google.gson.annotations.SerializedName

data class UserVoteRequest(

		@SerializedName("Vote")
		var vote: Int = 0,

		@SerializedName("InsightId")
		var insightId: Long? = null,

		override var token: String
) : BaseRequestInterface
