package com.raltabex.configuration

import org.json.JSONObject

class SensorConfig(jsonObject: JSONObject) {

    var Log: Boolean = false
        private set
    var MinSpeedThreshold: Int = 0
        private set
    var AccelerationThresholdMs2: Double = 0.toDouble()
        private set

    init {
        readJSON(jsonObject)
    }

    /**
     * All three keys are required; a missing one throws JSONException.
     */
    private fun readJSON(jsonObject: JSONObject) {
        Log = jsonObject.getBoolean("Log")
        MinSpeedThreshold = jsonObject.getInt("MinSpeedThreshold")

        // getDouble also accepts a JSON integer, so 2 becomes 2.0.
        AccelerationThresholdMs2 = jsonObject.getDouble("AccelerationThresholdMs2")
    }
}
