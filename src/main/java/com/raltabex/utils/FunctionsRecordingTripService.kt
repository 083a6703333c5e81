package com.raltabex.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.raltabex.conexions.DSNetwork
import com.raltabex.configuration.BatteryConfigType
import com.raltabex.configuration.SensorConfig
import com.raltabex.enums.DSTypeOptimizedDevice
import com.raltabex.enums.DSTypeTrip
import com.raltabex.enums.DSUrlType
import com.raltabex.models.TraceError
import java.util.UUID

/**
 * Get current device velocity
 */
internal fun getVelocity(
    previousLocation: Location?,
    currentLocation: Location?
): Float {
    // The result is the change in reported speed per second, not a speed. For example, 10 m/s then
    // 14 m/s, 2000 ms apart, gives (14 - 10) / 2000 * 1000 = 2.
    if (previousLocation != null && currentLocation != null) {
        val timelapse = currentLocation.time - previousLocation.time
        // Fixes closer than 100 ms apart give 0, so near-zero or zero gaps never divide into an
        // inflated value.
        return if (timelapse < 100) {
            0F
        } else (currentLocation.speed - previousLocation.speed) / timelapse * 1000
    }

    // A missing fix on either side counts as no change.
    return 0F
}

/**
 * Indicate if exist emit event
 */
internal fun checkVelocity(
    velocity: Float,
    speed: Int,
    accelerationConfig: SensorConfig?,
    decelerationConfig: SensorConfig?
): Boolean {
    // A null config, or log false, turns that side off. Speed must be strictly above
    // minSpeedThreshold. For deceleration the threshold is negated, so a threshold of 3 fires
    // below -3.
    return (accelerationConfig?.log == true && speed > accelerationConfig.minSpeedThreshold && velocity > accelerationConfig.accelerationThresholdMs2) ||
            (decelerationConfig?.log == true && speed > decelerationConfig.minSpeedThreshold && velocity < decelerationConfig.accelerationThresholdMs2 * -1)
}

/**
 * get device id
 */
internal fun getDeviceID(context: Context): String {
    return try {
        // When ANDROID_ID is empty or the lookup throws, a new random UUID comes back each call,
        // so the id does not stay the same across calls.
        var deviceId: String =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (deviceId.isEmpty())
            deviceId = UUID.randomUUID().toString()
        deviceId
    } catch (e: Exception) {
        UUID.randomUUID().toString()
    }
}

/**
 * Retrieve the battery status and assigns configurations for battery consumption
 */
internal fun getBatteryStatus(infoBattery: InfoBattery, gmsEnable: Boolean): Int {

    // Bits 32, 16, 8 and 1 do not overlap, so their sum can be decoded. USB plugged, low battery
    // and GMS give 32 + 8 + 1 = 41.
    var deviceStatus = 0
    if (infoBattery.isPlugUSB)
        deviceStatus += 32 // charging

    if (infoBattery.isCritical()) {
        deviceStatus += 16 // battery critical
        // isLow() excludes critical, so only one of bits 16 and 8 is ever set. When neither
        // applies, type is reset to NORMAL.
        infoBattery.type = BatteryConfigType.CRITICAL
    } else if (infoBattery.isLow()) {
        deviceStatus += 8 // battery low
        infoBattery.type = BatteryConfigType.LOW
    } else {
        infoBattery.type = BatteryConfigType.NORMAL
    }

    if (gmsEnable)
        deviceStatus += 1

    return deviceStatus
}

/**
 * Returns the integer value that the API needs to return the type of trip
 * Input deviceStatus and type of trip
 * Return status of DeviceStatus and TypeTrip
 */
internal fun getTypeTripLogic(
    status: Int,
    type: DSTypeTrip
): Int {

    // The trip bits 2, 4, 64 and 128 do not clash with the status bits from getBatteryStatus.
    // Status 41 on a background motion trip gives 105.
    return when (type) {
        DSTypeTrip.DS_AUTOMATIC_BT_TRIP -> status + 0
        DSTypeTrip.DS_AUTOMATIC_VIT_TRIP -> status + 2
        DSTypeTrip.DS_AUTOMATIC_MOOTION_BACKGROUND_TRIP -> status + 64
        DSTypeTrip.DS_AUTOMATIC_MOOTION_FOREGROUND_TRIP -> status + 128
        else -> status + 4
    }
}



/**
 * Returns parameter the Me URLs
 */
internal fun getMeURL(type: DSUrlType, isPro: Boolean): String {
    // isPro picks the backend host, otherwise the staging host. The when must cover every
    // DSUrlType, so a new value needs its own branch here.
    return when (type) {
        DSUrlType.SMART_CONFIG_URL
        -> {
            if (isPro)
                "https://backend.example/api/config/GetSmartphoneConfiguration"
            else "https://staging.example/api/config/GetSmartphoneConfiguration"

        }
        DSUrlType.VALIDATE_APKKEY_URL
        -> {
            if (isPro)
                "https://backend.example/api/account/ValidateApkEnterprise"
            else
                "https://staging.example/api/account/ValidateApkEnterprise"
        }
        DSUrlType.CREATE_ANONIMOUS_URL
        -> {
            if (isPro)
                "https://backend.example/api/account/NotConvertibleAnonimousRegistration"
            else
                "https://staging.example/api/account/NotConvertibleAnonimousRegistration"
        }
        DSUrlType.ADD_FRAMES_QUEUE_URL
        -> {
            if (isPro)
                "https://backend.example/api/Realtime/web/AddFramesToQueue"
            else
                "https://staging.example/api/Realtime/web/AddFramesToQueue"
        }

    }
}

/**
 * Returns current SDK version
 */
internal fun getMeVersion(): String = "1.2.1"

/**
 * Send trace error to log track.
 */
internal fun sendTrace(data: String, userId: String) {
    val traceError = TraceError(userId, data)
    // Errors are dropped and nothing is returned, so a failed trace is lost.
    DSNetwork.postHttp(
        url = "https://backend.example/api/Logs/Error",
        params = traceError.toString(),
        completion = {}
    )
}

/**
 * check if has permisions of Motion API
 */
internal fun checkMotionPermission(context: Context): Boolean {
    // ACTIVITY_RECOGNITION became a runtime permission only on Android 10 (Q), so earlier versions
    // count as granted.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        return true
    } else {
        val permission = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACTIVITY_RECOGNITION
        )
        permission
    }
}

//Battery Optimization functions
/**
 * Check if power save mode is on
 */
internal fun isPowerSaveActive(context: Context): Boolean {
    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    return powerManager.isPowerSaveMode
}

/**
 * Check if battery optimized
 */
@SuppressLint("ObsoleteSdkInt")
internal fun isBatteryOptimized(context: Context): Boolean {
    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    // Doze and battery optimization exist from Android 6 (M), so older devices always report
    // false.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !powerManager.isIgnoringBatteryOptimizations(
        context.packageName
    )
}

/**
 * Check if background activity is disabled
 */
internal fun isBackgroundActivityActive(context: Context): Boolean {
    // True means background activity is not restricted. The restriction check exists only from
    // Android 9 (P), so older devices always report true.
    var isActive = true
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (activityManager.isBackgroundRestricted)
            isActive = false
    }
    return isActive
}

/**
 * Returns the Smartphone Optimization Status
 */
internal fun checkTypeOptimized(context: Context): DSTypeOptimizedDevice {

    var statusDevice = DSTypeOptimizedDevice.OFF

    val batteryPsm = isPowerSaveActive(context)
    val batteryOptimized = isBatteryOptimized(context)
    // True when background activity is restricted.
    val backgroundActivity = !isBackgroundActivityActive(context)

    // The first matching branch wins. Optimized plus background without power save maps to
    // BATTERY_OPTIMIZED. OFF comes back only when background is not restricted and neither power
    // save nor optimization is on.
    if (batteryOptimized && batteryPsm && backgroundActivity)
        statusDevice =
            DSTypeOptimizedDevice.POWER_SAVE_AND_BATTERY_OPTIMIZED_AND_BACKGROUND_ACTIVITY
    else if (batteryOptimized && batteryPsm)
        statusDevice = DSTypeOptimizedDevice.POWER_SAVE_AND_BATTERY_OPTIMIZED
    else if (batteryPsm)
        statusDevice = DSTypeOptimizedDevice.POWER_SAVE
    else if (batteryOptimized)
        statusDevice = DSTypeOptimizedDevice.BATTERY_OPTIMIZED
    else if (backgroundActivity)
        statusDevice = DSTypeOptimizedDevice.BACKGROUND_ACTIVITY

    return statusDevice
}
