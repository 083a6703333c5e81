package com.raltabex.configuration

import org.json.JSONObject

/**
 * Holds one SensorConfig per detection type, each parsed from an object with Log,
 * MinSpeedThreshold and AccelerationThresholdMs2.
 */
class Sensors(json: JSONObject) {

    lateinit var AccelerationVelocity: SensorConfig
        private set
    lateinit var DecelerationVelocity: SensorConfig
        private set
    lateinit var LateralAcceleration: SensorConfig
        private set
    lateinit var SpeedBumps: SensorConfig
        private set

    init {
        readJSON(json)
    }

    /**
     * Every key is required; the first missing one throws JSONException.
     */
    private fun readJSON(json: JSONObject) {
        var jsonObject = json.getJSONObject("AccelerationVelocity")
        AccelerationVelocity = SensorConfig(jsonObject)
        jsonObject = json.getJSONObject("DecelerationVelocity")
        DecelerationVelocity = SensorConfig(jsonObject)
        jsonObject = json.getJSONObject("LateralAcceleration")
        LateralAcceleration = SensorConfig(jsonObject)
        jsonObject = json.getJSONObject("SpeedBumps")
        SpeedBumps = SensorConfig(jsonObject)
    }
}
