/*
 * Reads one sensor's settings from a JSON object at construction: a log flag, an integer speed
 * threshold and a decimal acceleration threshold.
 */
package com.raltabex.configuration

import org.json.JSONObject

class SensorConfig(jsonObject: JSONObject) {

    var log: Boolean = false
        private set
    var minSpeedThreshold: Int = 0
        private set
    var accelerationThresholdMs2: Double = 0.toDouble()
        private set

    init {
        readJSON(jsonObject)
    }

    private fun readJSON(jsonObject: JSONObject) {
        log = jsonObject.getBoolean("Log")
        minSpeedThreshold = jsonObject.getInt("MinSpeedThreshold")

        // getDouble also accepts integer JSON values, so 2 is read as 2.0, and a missing key
        // throws.
        accelerationThresholdMs2 = jsonObject.getDouble("AccelerationThresholdMs2")
    }
}
