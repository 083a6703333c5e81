/*
 * Forwards one log request at the use-case level and returns the resulting DSResult.
 */
package com.telravio.dscore.interfaces.usecasesrepository

import com.telravio.dscore.data.logs.requests.DSLogRequest
import com.telravio.dsnetworking.enums.DSResult

interface LogsUseCasesRepository {

    suspend fun logError(request: DSLogRequest): DSResult

}
