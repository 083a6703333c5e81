/*
 * Reads three integer rates from one JSON object into read-only properties when it is constructed.
 */
package com.raltabex.configuration

import org.json.JSONObject

class BatteryConfig(jsonObject: JSONObject) {

    var frame_Rate: Int = 0
        private set
    var gPSPPS_Rate: Int = 0
        private set
    var transmit_Rate: Int = 0
        private set
    var type: BatteryConfigType? = null

    init {
        readJSON(jsonObject)
    }

    private fun readJSON(jsonObject: JSONObject) {
        // Keys are case-sensitive, and getInt throws if a key is missing or its value cannot be
        // read as an int.
        frame_Rate = jsonObject.getInt("Frame_Rate")
        gPSPPS_Rate = jsonObject.getInt("GPSPPS_Rate")
        transmit_Rate = jsonObject.getInt("Transmit_Rate")
    }
}
