/*
 * Declares one suspend operation that reports an error described by a LogRequest and returns
 * DSResult.
 */
package com.telravio.dsnetworking.interfaces

import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.requests.logs.LogRequest

interface LogsRepositoryInterface {
    suspend fun logError(request: LogRequest): DSResult
}
