/*
 * Sends an error log over the network: LogsWrapper turns the DSLogRequest into a transport
 * request, which the shared DSManagerNetwork instance sends, and its DSResult is returned
 * unchanged.
 */
package com.telravio.dscore.data.logs

import android.content.Context

import com.telravio.dscore.data.logs.requests.DSLogRequest
import com.telravio.dscore.interfaces.logs.LogsDatasourceNetworkI
import com.telravio.dscore.utils.wrappers.logs.LogsWrapper
import com.telravio.dsnetworking.DSManagerNetwork
import com.telravio.dsnetworking.enums.DSResult

class LogsDataSourceNetwork(context: Context): LogsDatasourceNetworkI {
    private val logsDaoNetwork = DSManagerNetwork.getInstance(context)

    override suspend fun logError(request: DSLogRequest): DSResult {
        return logsDaoNetwork.callLogError(LogsWrapper.makeLogRequest(request))
    }
}
