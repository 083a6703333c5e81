/*
 * Payload for an insight vote; unset fields default to vote 0 and no insightId.
 */
package com.telravio.dscore.data.trip.requests

data class DSUserVoteRequest(

    var vote: Int = 0,

    var insightId: Long? = null

)
