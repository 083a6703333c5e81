/*
 * Holds a log message and its source, both mutable and non-null.
 */
package com.telravio.dscore.data.logs.requests

data class DSLogRequest(
    var message: String,
    var source: String)
