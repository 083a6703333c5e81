/*
 * Parses the configuration JSON, given as text or as a parsed object, into typed settings and
 * nested Battery and Sensors objects. Both constructors go through readJSON, which keeps the
 * source object so that toJSON and toString can return it unchanged.
 */
package com.raltabex.configuration

import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

class SmartPhoneConfiguration {

    private var json: JSONObject? = null
    var stNumberTransmitFrames: Int = 0
        private set
    var maxGpsTransmitFrames: Int = 0
        private set
    var maxGpsError: Int = 0
        private set
    var dsServicePort: Int = 0
        private set
    lateinit var dsServiceIP: String
        private set
    var gpsTimeout: Int = 0
        private set
    var btServiceStopTimeOut: Int = 0
        private set

    lateinit var battery: Battery
        private set
    lateinit var sensors: Sensors
        private set

    @Throws(JSONException::class)
    constructor(st: String) {
        // Malformed text makes nextValue throw JSONException, and a top-level value that is not an
        // object, such as an array, makes the cast throw ClassCastException.
        val json = JSONTokener(st).nextValue() as JSONObject
        readJSON(json)
    }

    constructor(json: JSONObject) {
        readJSON(json)
    }

    private fun readJSON(json: JSONObject) {
        this.json = json
        dsServiceIP = json.getString("DS_ServiceIP")
        dsServicePort = json.getInt("DS_ServicePort")
        gpsTimeout = json.getInt("GPS_Timeout")

        maxGpsError = json.getInt("MaxGPS_Error")
        maxGpsTransmitFrames = json.getInt("MaxGPS_TransmitFrames")
        stNumberTransmitFrames = json.getInt("STNumberTransmitFrames")
        btServiceStopTimeOut = json.getInt("BT_ServiceStopTimeOut")

        var jsonObject = json.getJSONObject("Battery")
        battery = Battery(jsonObject)
        jsonObject = json.getJSONObject("Sensors")
        sensors = Sensors(jsonObject)
    }

    fun toJSON(): JSONObject? {
        // Returns the stored object itself, so changes made to it by callers show up in later
        // toString calls.
        return json
    }

    override fun toString(): String {
        // Every constructor calls readJSON, which sets json first, so the !! cannot fail on a
        // constructed instance.
        return toJSON()!!.toString()
    }
}
