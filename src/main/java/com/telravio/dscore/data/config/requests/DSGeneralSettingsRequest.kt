/*
 * Holds general settings as nullable integer codes, each defaulting to zero when omitted.
 */
package com.telravio.dscore.data.config.requests

data class DSGeneralSettingsRequest(
    var unitSystem: Int? = 0,
    var mapType: Int? = 0,
    var assistance: Int? = 0,
    var phoneDateFormat: Int? = 0,
    var dateFormat: Int? = 0,
    var timeFormat: Int? = 0,
    var language: Int? = 0
)
