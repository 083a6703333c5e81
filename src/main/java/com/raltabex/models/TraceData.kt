/*
 * Carries one trace-log entry and serializes its six string fields under capitalized keys.
 */
package com.raltabex.models

import com.raltabex.utils.Json

internal data class TraceData(val userName:String,
                              val apkVersion:String,
                              val deviceModel:String,
                              val traceLog:String,
                              val filename:String,
                              val line:String) {
    /**
     * Line is a String, so it goes out as text, not as a number.
     */
    fun toJson(): Json = Json {
        to("UserName", userName)
        to("ApkVersion", apkVersion)
        to("DeviceModel", deviceModel)
        to("TraceLog", traceLog)
        to("Filename", filename)
        to("Line", line)
    }
}
