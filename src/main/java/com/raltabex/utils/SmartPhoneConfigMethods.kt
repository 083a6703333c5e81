/*
 * Runs the setup for a combined APK key: it splits the key into the real ID, a pro flag and a
 * version, then fetches and caches the user's smartphone configuration, then asks the server to
 * validate the real ID. configureLogic drives the chain through callbacks and stores the
 * module-level prefs before anything else runs, because prepareEnvironment writes ISPRO and
 * IDVERSION through that same field. Results go into SharedPreferences and
 * DSManager.VALID_APK_ENTERPRISE. Most outcomes reach the caller through sendCompletion on the
 * main looper. getSmPhConfigModule falls back to a bundled asset when no configuration string is
 * given.
 */
package com.raltabex.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.util.Log

import com.raltabex.conexions.DSNetwork
import com.raltabex.configuration.SmartPhoneConfiguration
import com.raltabex.enums.DSInternalErrors
import com.raltabex.enums.DSNotification
import com.raltabex.enums.DSUrlType
import com.raltabex.enums.DSValidateApkEnterprise
import com.raltabex.enums.Errors
import com.raltabex.enums.Outcome
import com.raltabex.singleton.DSManager
import com.raltabex.storage.PrefsManager
import com.raltabex.storage.PrefsManager.get
import com.raltabex.storage.PrefsManager.set

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

val TAG = "TAG.Tracker.SmartPhoneConfigMethods"

/**
 * Shared by every function in this file and null until configureLogic runs, so before that
 * prepareEnvironment's prefs?.set calls write nothing.
 */
private var prefs: SharedPreferences? = null

fun configureLogic(
    context: Context,
    apkID: String,
    completion: (out: Outcome) -> Unit
) {
    prefs = PrefsManager.customPrefs(context)
    // A blank ID and an unparseable ID invoke completion right away on the calling thread, not
    // through sendCompletion.
    if (apkID.isBlank()) {
        completion(Outcome.Error(Errors.DS_EMPTY_PARAM_ERROR))
    } else {
        prepareEnvironment(
            apkID = apkID
        ) { enp ->
            if (enp.isBlank()) {
                completion(Outcome.Error(Errors.DS_UNHANDLED_ERROR))
            } else {
                val preferences = prefs
                if (preferences == null) {
                    sendCompletion(
                        context = context,
                        outcome = Outcome.Error(Errors.DS_UNHANDLED_ERROR),
                        completion = completion
                    )
                } else {
                    // Set PrefsManager with APK ID
                    preferences["APK_ENTERPRISE"] = enp
                    // The configuration result is ignored, so validation runs even when no
                    // configuration could be fetched.
                    getUserConfiguration(
                        prefs = preferences,
                        myList = mutableListOf(Pair("userId", preferences.get<String>("USERID") ?: "")),
                        realApkID = enp
                    ) {
                        validateApkEnterprise(
                            context = context,
                            prefs = preferences,
                            completion = completion
                        )
                    }
                }
            }
        }
    }
}

private fun checkExpiredTime(expiredTime: Long): Boolean {
    Log.i(TAG, "checkExpiredTime")
    // Long.MIN_VALUE means no expiry has been stored yet, so it always counts as expired and
    // forces a fetch.
    return expiredTime == Long.MIN_VALUE || expiredTime < System.currentTimeMillis()
}

fun getUserConfiguration(
    prefs: SharedPreferences,
    myList: List<Pair<String, String>>?,
    realApkID: String,
    completion: (configFile: String?) -> Unit
) {
    // Within the 24-hour window the stored configuration is returned with no network call, and
    // VALID_APK_ENTERPRISE is left unchanged.
    val expiredTime = prefs["TIME_GET_USER_CONFIGURATION", Long.MIN_VALUE] ?: Long.MIN_VALUE
    if (!checkExpiredTime(expiredTime)) {
        completion.invoke(prefs["SMART_PHONE_CONFIG", ""])
    } else {
        Log.i(TAG, "getUserConfiguration")
        DSNetwork.getHttp(
            url = getMeURL(
                type = DSUrlType.SMART_CONFIG_URL,
                isPro = prefs["ISPRO", true] ?: true
            ),
            header = realApkID,
            parameters = myList
        ) { bodyData ->

            val configFile = bodyData.toString()
                .replace("{\"Data\":{\"SmartphoneConfiguration\":", "")
                .replace(
                    "},\"Response\":{\"Code\":200,\"Notification\":{\"Title\":\"Ok\",\"Description\":\"OK\"},\"Message\":\"Operacion Correcta\",\"Severity\":0,\"Category\":0,\"MinTime\":0,\"MaxTime\":0}}",
                    ""
                )

            // No change from stripping, the network-error marker, or an empty result all clear the
            // stored configuration. The expiry is not updated in that case, so the next call
            // fetches again.
            if (configFile == bodyData ||
                configFile == DSInternalErrors.DS_PROBLEM_CONEXION_RED.description ||
                configFile.isBlank()
            ) {
                Log.i(TAG, "Remove LOCAL SMART CONFIG")
                prefs["SMART_PHONE_CONFIG"] = ""
            } else {
                // Set PrefsManager with SM_CONFIG
                prefs["SMART_PHONE_CONFIG"] = configFile
                /**
                 * 60 minutos * 24 horas = 1440 minutos en 24 horas
                 */
                prefs["TIME_GET_USER_CONFIGURATION"] =
                    System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1440L)
            }

            // Set PrefsManager with APKenterprise
            prefs["VALID_APK_ENTERPRISE"] = realApkID

            // The completion receives the value just stored, which is an empty string on failure.
            completion.invoke(prefs["SMART_PHONE_CONFIG", ""])
        }
    }

}

fun validateApkEnterprise(
    context: Context,
    prefs: SharedPreferences?,
    completion: (out: Outcome) -> Unit
) {
    // Reads the real ID that configureLogic stored under APK_ENTERPRISE, so this function needs
    // that step to have run first.
    val apkEnterprise = prefs?.get("APK_ENTERPRISE", "") ?: ""
    if (apkEnterprise.isBlank()) {
        DSManager.VALID_APK_ENTERPRISE = DSValidateApkEnterprise.NOT_VALIDATE
        sendCompletion(context, Outcome.Error(Errors.DS_UNHANDLED_ERROR), completion)
    } else {
        DSNetwork.getHttp(
            url = getMeURL(
                type = DSUrlType.VALIDATE_APKKEY_URL,
                isPro = prefs?.get("ISPRO", true) ?: true
            ),
            header = apkEnterprise
        ) {
            // The network-error marker maps to NONE rather than NOT_VALIDATE, which keeps a failed
            // connection apart from a rejected key.
            if (it == DSInternalErrors.DS_PROBLEM_CONEXION_RED) {
                DSManager.VALID_APK_ENTERPRISE = DSValidateApkEnterprise.NONE
                sendCompletion(
                    context = context,
                    outcome = Outcome.Error(Errors.DS_ERROR_NETWORKING_FAILURE),
                    completion = completion
                )
            } else {
                try {
                    // The body is expected to be a JSON object whose boolean "Data" field says
                    // whether the key is valid.
                    val isValid = JSONObject(it as String).getBoolean("Data")

                    if (prefs == null) {
                        sendCompletion(
                            context = context,
                            outcome = Outcome.Error(Errors.DS_UNHANDLED_ERROR),
                            completion = completion
                        )
                    } else {
                        if (isValid) {
                            DSManager.VALID_APK_ENTERPRISE = DSValidateApkEnterprise.VALIDATE
                            prefs["IS_VALID_APK_ENTERPRISE"] = true
                            sendCompletion(
                                context = context,
                                outcome = Outcome.Success(DSNotification.DS_NOTIFICATION_OK),
                                completion = completion
                            )
                        } else {
                            // On rejection the saved VALID_APK_ENTERPRISE from
                            // getUserConfiguration is cleared along with the flag.
                            prefs["VALID_APK_ENTERPRISE"] = ""
                            prefs["IS_VALID_APK_ENTERPRISE"] = false
                            DSManager.VALID_APK_ENTERPRISE = DSValidateApkEnterprise.NOT_VALIDATE
                            sendCompletion(
                                context = context,
                                outcome = Outcome.Error(Errors.DS_ERROR_WRONG_APK_ENTERPRISE),
                                completion = completion
                            )
                        }
                    }
                } catch (e: Exception) {
                }

            }
        }
    }
}

fun prepareEnvironment(apkID: String, completion: (realApkID: String) -> Unit) {
    var realApkId = ""

    try {
        // Example: "ab-cd-1-7" gives version "7", pro flag 1 so ISPRO is true, and real ID
        // "ab-cd". Hyphens inside the real ID survive because only the last two parts are removed.
        val myList: List<String> = apkID.split("-")

        // Format: <realApkId>-<isPro>-<version>
        val version = myList.last()
        // IDVERSION is set before the later steps that can throw, so a failed parse can still
        // leave a new version behind.
        IDVERSION = version
        prefs?.set("IDVERSION", version)
        var list: List<String> = myList.dropLast(1)

        // Input like "ab-7" throws NumberFormatException here, and an empty or non-numeric flag
        // fails the same way. The catch turns these into an empty ID. Any number other than 1
        // means not pro.
        val isPro = list.last().toInt()
        ISPRO = isPro == 1
        prefs?.set("ISPRO", ISPRO)
        list = list.dropLast(1)

        var str = ""
        list.forEach { element ->
            str += "$element-"
        }
        // Input like "1-7" leaves no parts, so str is empty, substring(0, -1) throws, and the
        // result is an empty ID.
        val realAPKID = str.substring(0, str.length - 1)
        realApkId = realAPKID

    } catch (e: Exception) {
        realApkId = ""
    }
    return completion(realApkId)

}

@Throws(JSONException::class)
fun getSmPhConfigModule(context: Context, config: String?): SmartPhoneConfiguration {

    var out = config

    // Only a null or blank config triggers the asset fallback. A non-blank string is passed
    // through unchecked.
    if (config.isNullOrBlank() || config.isNullOrEmpty()) {
        Log.d(TAG, "There are not preferences in App. Reading defaults")
        try {
            // The asset is chosen by ISPRO, so prepareEnvironment must have run for the right file
            // to load.
            val inputStream = context.assets.open(
                if (ISPRO) {
                    "configPRO.json"
                } else {
                    "config.json"
                }
            )

            val reader = BufferedReader(InputStreamReader(inputStream))
            val stringBuilder = StringBuilder()
            var line: String?
            var str = ""
            do {
                line = reader.readLine()
                // Lines are joined without separators. This is harmless for JSON but would merge
                // text split across lines.
                if (line != null) stringBuilder.append(line)
            } while (line != null)

            str = stringBuilder.toString()

            out = str

            try {
                reader.close()
            } catch (e: IOException) {
                Log.e(TAG, e.message, e)
            }
        } catch (e: IOException) {
            // If the asset is missing, the result is an empty string, so SmartPhoneConfiguration
            // receives "".
            out = ""
            Log.e(TAG, e.message, e)
        }
    }

    return SmartPhoneConfiguration(out ?: "")
}

fun sendCompletion(
    context: Context,
    outcome: Outcome,
    completion: (out: Outcome) -> Unit
) {
    // A zero delay still posts the completion to the main thread's message queue. It runs after
    // the current message ends, so the caller has already returned when the callback fires, even
    // if it was called on the main thread.
    Handler(context.mainLooper).postDelayed({
        completion(
            outcome
        )
    }, 0)
}
