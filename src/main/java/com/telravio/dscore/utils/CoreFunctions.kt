/*
 * Holds helpers for device and locale strings, a persisted install UUID and error results. Its
 * main job is prepareEnvironment, which parses an apk ID into cached values and points both
 * SIGNAL_URL and the network manager at the pre or pro environment.
 */
package com.telravio.dscore.utils

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.text.TextUtils
import android.util.Patterns
import androidx.core.os.ConfigurationCompat
import com.telravio.dscore.extensions.set
import com.telravio.dscore.factories.PreferenceFactory
import com.telravio.dscore.signal.enums.DSSignalResult
import com.telravio.dsnetworking.DSManagerNetwork
import com.telravio.dsnetworking.enums.DSErrors
import com.telravio.dsnetworking.enums.DSResult
import com.telravio.dsnetworking.responses.DSErrorResponse
import java.util.Locale
import java.util.UUID

/**
 * Returns the stored USER_UUID, and generates and stores a new one if the value is empty or
 * missing. With no preference store, a different UUID comes back on every call because nothing can
 * be saved.
 */
fun getUuid(): String {
    return PreferenceFactory.getPreference()?.getString("USER_UUID", "")
        ?.let {
            if (it.isEmpty()) generateUuid() else it
        } ?: generateUuid()
}

private fun generateUuid(): String {
    val uuid = UUID.randomUUID().toString()
    PreferenceFactory.getPreference()?.set("USER_UUID", uuid)
    return uuid
}

fun String.isEmailValid(): Boolean {
    return !TextUtils.isEmpty(this) && Patterns.EMAIL_ADDRESS.matcher(this).matches()
}

fun getCountry():String{
    return ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0).country
}

fun getLanguage():String{
    // With an empty country this ends in a bare dash, for example "en-".
    return Locale.getDefault().language + "-" + getCountry()
}

fun getVersionName() = "1.0"
fun getOsModel(): String = "android"
/**
 * Finds the release name by searching Build.VERSION_CODES for an int field equal to SDK_INT, and
 * falls back to the plain number.
 */
fun getPhoneModel(): String = "${Build.MANUFACTURER} ${Build.MODEL} ${Build.VERSION.RELEASE} ${Build.VERSION_CODES::class.java.fields.firstOrNull { it.type == Int::class.javaPrimitiveType && it.getInt(null) == Build.VERSION.SDK_INT }?.name ?: Build.VERSION.SDK_INT.toString()}"

fun generateResultError(error: DSErrors = DSErrors.DS_UNHANDLED_ERROR):DSResult.Error{
    return DSResult.Error(DSErrorResponse(message = error.description))
}

fun generateSignalResultError(error: DSErrors = DSErrors.DS_UNHANDLED_ERROR):DSSignalResult.Error{
    return DSSignalResult.Error(DSErrorResponse(message = error.description))
}

// apkID is laid out as "<enterprise parts>-<pro flag>-<version id>"
fun prepareEnvironment(apkID:String, mContext: Context):DSResult{
    return try {
        // The full ID is cached before parsing, so it stays cached even when a later step fails.
        PreferenceFactory.setCache("APK_ENTERPRISE_FAT", apkID)
        val apkResume = apkID.split("-")
        PreferenceFactory.setCache("IDVERSION", apkResume.last())
        val apk: List<String> = apkResume.dropLast(1)
        // An ID with no dash leaves apk empty, and a non-numeric flag fails toInt. Both throw and
        // end in DS_UNHANDLED_ERROR.
        val isPro = apk.last().toInt() == 1
        // This only ever switches to pre, so a pro ID leaves whatever URL is already set.
        if(!isPro) SIGNAL_URL = SIGNAL_URL_PRE
        PreferenceFactory.setCache("ISPRO", isPro)
        // For "ab-cd-1-7", IDVERSION is "7", isPro is true, and the token becomes "ab-cd-", which
        // is stored as "ab-cd".
        val token = apk.dropLast(1).foldIndexed("") { _index, prev, post ->  "${prev}${post}-"}
        // If no enterprise parts remain, as in "1-7", the token is empty and substring(0, -1)
        // throws, which the catch below handles.
        PreferenceFactory.getPreference()?.set("APK_ENTERPRISE", token.substring(0, token.length - 1))
        DSManagerNetwork.getInstance(mContext).isPro(isPro)
        DSResult.Success("Ok")
    } catch (ex: Exception){
        DSResult.Error(DSErrors.DS_UNHANDLED_ERROR)
    }
}
