/*
 * Declares challenge operations as suspend functions returning DSResult, so calls must run inside
 * a coroutine.
 */
package com.telravio.dsnetworking.interfaces

import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.requests.BaseRequest
import com.telravio.dsnetworking.requests.challenge.SubscribeChallengeRequest
import com.telravio.dsnetworking.requests.challenge.UnlockChallengeRequest

interface ChallengeRepositoryInterface {
    suspend fun getChallenges(request: BaseRequest): DSResult
    /**
     * Takes a timeOffset Int alongside the request, unlike the other calls. The interface sets no
     * range or unit for it.
     */
    suspend fun getChallengePayd(timeOffset: Int, request: BaseRequest): DSResult
    suspend fun unlockChallenge(request: UnlockChallengeRequest): DSResult
    suspend fun addUserToChallenge(request: SubscribeChallengeRequest): DSResult
}
