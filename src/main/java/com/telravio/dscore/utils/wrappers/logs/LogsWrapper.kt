package com.telravio.dscore.utils.wrappers.logs

import com.telravio.dscore.data.logs.requests.DSLogRequest
import com.telravio.dsnetworking.requests.logs.LogRequest

/**
 * Logs Wrapper
 *
 * This class is handle what the user needs regard the log information
 *
 * @constructor Create empty Logs wrapper
 */
class LogsWrapper {

    /**
     * Held in the companion object, so callers convert a request without creating a LogsWrapper.
     */
    companion object{

        /**
         * Make log request
         *
         * This function converts a DSLogRequest to a LogRequest
         *
         * @param request that contains the source and the message
         * @return a LogRequest with the same parameters
         */
        fun makeLogRequest(request: DSLogRequest): LogRequest {
            // Only message and source are carried into the networking request, each passed
            // unchanged.
            return LogRequest(
                message = request.message,
                source = request.source
            )
        }
    }
}
