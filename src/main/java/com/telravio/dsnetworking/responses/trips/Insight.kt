/*
 * Gson fills one trip insight, with its vote and like counts, from short JSON keys.
 */
package com.telravio.dsnetworking.responses.trips

import com.google.gson.annotations.SerializedName

data class Insight (
    @SerializedName("tiid")
    var tripInsightId: Long? = null,
    @SerializedName("uv")
    var userVote: Int = 0,
    @SerializedName("lke")
    var likes: Int = 0,
    @SerializedName("dlke")
    var dislikes: Int = 0,
    @SerializedName("msg")
    var message: String? = null
) {
    companion object {
        /**
         * Vote codes start at 1, so a default userVote of 0 matches none of them.
         */
        val VOTE_NONE: Int = 1
        val VOTE_DISLIKE: Int = 2
        val VOTE_LIKE: Int = 3
    }
}
