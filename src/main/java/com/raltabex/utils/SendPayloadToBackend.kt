/*
 * Wraps a text payload in a FrameRequestFromDB, posts it as JSON with the stored app token, and
 * turns the server reply into a success or error Outcome.
 */
package com.raltabex.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.raltabex.conexions.DSNetwork
import com.raltabex.enums.DSNotification
import com.raltabex.enums.DSUrlType
import com.raltabex.enums.Errors
import com.raltabex.enums.Outcome
import com.raltabex.models.FrameRequestFromDB
import org.json.JSONObject

/**
 * Completion is reported through sendCompletion on every path of the network callback,
 * including parse failures.
 */
fun sendPayloadToBackend(context: Context, payload: String, prefs: SharedPreferences, completion: (outcome: Outcome) -> Unit) {
    val frameRequestFromDB = FrameRequestFromDB(message = payload)
    val appToken = prefs.getString("VALID_APK_ENTERPRISE", "") ?: return
    Log.i("sendPayloadToBackend", payload.length.toString())
    val jsonPayload = frameRequestFromDB.toJson()
    // The endpoint comes from getMeURL for the frames-queue type, with the ISPRO flag defaulting
    // to true when it is unset.
    DSNetwork.postHttp(getMeURL(DSUrlType.ADD_FRAMES_QUEUE_URL, prefs.getBoolean("ISPRO", true)), jsonPayload.toString(), header = appToken, completion = {
        try {
            // Success needs a Response object whose Code is 200. A missing Response gives 0 and so
            // an error, while a non-JSONObject reply or a missing Code throws and ends in the
            // catch.
            val okTest = (it as JSONObject).optJSONObject("Response")?.getInt("Code") ?: 0
            if (okTest == 200) {
                Log.i("sendPayloadToBackend", "OOK")
                sendCompletion(context, Outcome.Success(DSNotification.DS_NOTIFICATION_OK),completion)
            }
            else {
                Log.i("sendPayloadToBackend", "KOO")
                sendCompletion(context, Outcome.Error(Errors.DS_ERROR_UPLOADING_DATA),completion)
            }
        } catch (e: Exception) {
            Log.i("sendPayloadToBackend", "KOO")
            sendCompletion(context, Outcome.Error(Errors.DS_ERROR_UPLOADING_DATA),completion)
        }
    })
}
