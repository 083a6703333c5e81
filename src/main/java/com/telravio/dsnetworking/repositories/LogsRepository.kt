/*
 * Posts an error log entry, serialized by Gson as the request body, to the Logs/Error endpoint on
 * Dispatchers.IO. A Success is replaced by DSResult.Success(0), which drops the server's body,
 * while an Error is returned as it is.
 */
package com.telravio.dsnetworking.repositories

import com.telravio.dsnetworking.connections.Connector
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.interfaces.LogsRepositoryInterface
import com.telravio.dsnetworking.requests.logs.LogRequest
import com.telravio.dsnetworking.utils.server
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object LogsRepository: LogsRepositoryInterface {
    override suspend fun logError(request: LogRequest): DSResult {
        return withContext(Dispatchers.IO){
            val response = Connector.callPost(
                "$server/Logs/Error",
                null, null, Gson().toJson(request))

            when (response) {
                is DSResult.Success -> {
                    try {
                        // The 0 only marks that the call succeeded, and nothing from the response
                        // body reaches the caller.
                        DSResult.Success(data = 0)
                    } catch (e: Exception) {
                        response
                    }
                }

                is DSResult.Error -> {
                    response
                }
            }
        }
    }
}
