/*
 * Builds three battery profiles at construction by reading the "Standard", "Low" and "Critical"
 * sub-objects of one JSON object into a BatteryConfig each.
 */
package com.raltabex.configuration

import org.json.JSONObject

class Battery(json: JSONObject) {

    lateinit var standard: BatteryConfig
        private set
    lateinit var low: BatteryConfig
        private set
    lateinit var critical: BatteryConfig
        private set

    init {
        readJSON(json)
    }
    /**
     * getJSONObject throws JSONException for a missing key, so construction fails and no
     * half-filled Battery is returned.
     */
    private fun readJSON(json: JSONObject) {
        var jsonObject = json.getJSONObject("Standard")
        standard = BatteryConfig(jsonObject)
        jsonObject = json.getJSONObject("Low")
        low = BatteryConfig(jsonObject)
        jsonObject = json.getJSONObject("Critical")
        critical = BatteryConfig(jsonObject)
    }
}
