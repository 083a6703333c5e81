/*
 * Groups four SensorConfig instances, one for each named sub-object of the given JSON:
 * acceleration, deceleration, lateral acceleration and speed bumps. Each one is parsed in the
 * constructor and exposed read-only, so a Sensors object is either complete or its construction
 * threw.
 */
package com.raltabex.configuration

import org.json.JSONObject

class Sensors(json: JSONObject) {

    lateinit var accelerationVelocity: SensorConfig
        private set
    lateinit var decelerationVelocity: SensorConfig
        private set
    lateinit var lateralAcceleration: SensorConfig
        private set
    lateinit var speedBumps: SensorConfig
        private set

    init {
        readJSON(json)
    }

    private fun readJSON(json: JSONObject) {
        var jsonObject = json.getJSONObject("AccelerationVelocity")
        accelerationVelocity = SensorConfig(jsonObject)
        jsonObject = json.getJSONObject("DecelerationVelocity")
        decelerationVelocity = SensorConfig(jsonObject)
        jsonObject = json.getJSONObject("LateralAcceleration")
        lateralAcceleration = SensorConfig(jsonObject)
        jsonObject = json.getJSONObject("SpeedBumps")
        speedBumps = SensorConfig(jsonObject)
    }
}
