package com.raltabex.configuration

import org.json.JSONObject

class Battery(json: JSONObject) {

    lateinit var Standard: BatteryConfig
        private set
    lateinit var Low: BatteryConfig
        private set
    lateinit var Critical: BatteryConfig
        private set

    init {
        readJSON(json)
    }
    /**
     * All three keys are required; getJSONObject throws JSONException if one is missing or not an
     * object.
     */
    private fun readJSON(json: JSONObject) {
        var jsonObject = json.getJSONObject("Standard")
        Standard = BatteryConfig(jsonObject)
        jsonObject = json.getJSONObject("Low")
        Low = BatteryConfig(jsonObject)
        jsonObject = json.getJSONObject("Critical")
        Critical = BatteryConfig(jsonObject)
    }
}
