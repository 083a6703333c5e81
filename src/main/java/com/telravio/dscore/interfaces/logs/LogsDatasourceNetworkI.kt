/*
 * Sends one log request over the network; this call takes no token argument.
 */
package com.telravio.dscore.interfaces.logs

import com.telravio.dscore.data.logs.requests.DSLogRequest
import com.telravio.dsnetworking.enums.DSResult

interface LogsDatasourceNetworkI {

    suspend fun logError(request: DSLogRequest): DSResult

}
