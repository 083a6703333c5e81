/*
 * Declares suspend operations returning DSResult. Every one takes a plain BaseRequest except
 * getSmartMilesHistory.
 */
package com.telravio.dsnetworking.interfaces

import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.requests.BaseRequest
import com.telravio.dsnetworking.requests.smartmiles.SmartMilesHistoryRequest

interface SmartMilesRepositoryInterface {
    suspend fun getCertificate(request: BaseRequest): DSResult
    suspend fun getHowToObtainSmartMiles(request: BaseRequest): DSResult
    suspend fun getMembershipTypes(request: BaseRequest): DSResult
    /**
     * Only this call needs a dedicated SmartMilesHistoryRequest.
     */
    suspend fun getSmartMilesHistory(request: SmartMilesHistoryRequest): DSResult
}
