/*
 * Sends an error-log request through the injected network data source on the IO dispatcher and
 * hands back the data source's result, printing the payload to standard output when the call
 * succeeds.
 */
package com.telravio.dscore.repositories

import com.telravio.dscore.data.logs.requests.DSLogRequest
import com.telravio.dscore.interfaces.logs.LogsDatasourceNetworkI
import com.telravio.dscore.interfaces.usecasesrepository.LogsUseCasesRepository
import com.telravio.dsnetworking.enums.DSResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LogsRepository(
    private val networkLogsDataSource: LogsDatasourceNetworkI
) : LogsUseCasesRepository {
    override suspend fun logError(request: DSLogRequest): DSResult = withContext(Dispatchers.IO) {
        val result = networkLogsDataSource.logError(request)
        return@withContext when (result) {
            is DSResult.Success -> {
                // The success payload is written to standard output, and the same result object is
                // then returned unchanged.
                print(result.data)
                result
            }
            is DSResult.Error -> {
                return@withContext result
            }
        }
    }
}
