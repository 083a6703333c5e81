package com.raltabex.configuration

import org.json.JSONObject

class BatteryConfig(jsonObject: JSONObject) {

    var Frame_Rate: Int = 0
        private set
    var GPSPPS_Rate: Int = 0
        private set
    var Transmit_Rate: Int = 0
        private set
    /**
     * Not read from JSON, so it stays null until a caller assigns it.
     */
    var type: BatteryConfigType? = null

    init {
        readJSON(jsonObject)
    }

    /**
     * All three keys are required; getInt throws JSONException otherwise.
     */
    private fun readJSON(jsonObject: JSONObject) {
        Frame_Rate = jsonObject.getInt("Frame_Rate")
        GPSPPS_Rate = jsonObject.getInt("GPSPPS_Rate")
        Transmit_Rate = jsonObject.getInt("Transmit_Rate")
    }
}
