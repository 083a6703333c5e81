/*
 * Keeps a live snapshot of the device battery. The init block registers a receiver for
 * ACTION_BATTERY_CHANGED, and every broadcast overwrites the level, percentage, raw status and
 * plug/charge flags. isCritical and isLow read that snapshot, and getBatteryStatus uses them to
 * set type. Until the first broadcast arrives, the fields keep their defaults: levelBattery is -1
 * and levelPercentage is 0F.
 */
package com.raltabex.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.util.Log
import com.raltabex.configuration.BatteryConfigType

/**
 * class Info Battery
 * Read continuously the information related to the device battery
 * Also detect if the device is charging
 */
class InfoBattery(mContext: Context) {

    val TAG = "TAG.Tracker.InfoBattery"

    var levelBattery = -1
        private set
    var levelPercentage = 0F
        private set
    var isPlugUSB: Boolean = false
        private set
    var isPlugAcc: Boolean = false
        private set
    var isPlug: Boolean = false
        private set
    var isCharging: Boolean = false
        private set
    var isDisCharging: Boolean = false
        private set
    var isFull: Boolean = false
        private set
    var deviceStatus: Int = 0
    var intentfilter: IntentFilter? =null
    var  type = BatteryConfigType.NORMAL

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // This is the raw BatteryManager status code, or -1 when the extra is absent, and not
            // the bitmask that getBatteryStatus builds.
            deviceStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // The result is a fraction, not a percentage: level 45 with scale 100 gives 0.45 and
            // levelBattery 45. If both extras are missing, -1/-1 gives 1.0, which reads as a full
            // battery.
            levelPercentage = level.toFloat() / scale
            levelBattery = (levelPercentage * 100.0F).toInt()
            // Flags are derived from the plugged and status extras on every broadcast
            val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
            // Each flag is an equality test on the plug type, so any other plug source leaves both
            // isPlugUSB and isPlugAcc false.
            isPlugUSB = plugged == BatteryManager.BATTERY_PLUGGED_USB
            isPlugAcc = plugged == BatteryManager.BATTERY_PLUGGED_AC
            isDisCharging = deviceStatus == BatteryManager.BATTERY_STATUS_DISCHARGING
            isCharging = deviceStatus == BatteryManager.BATTERY_STATUS_CHARGING
            isFull = deviceStatus == BatteryManager.BATTERY_STATUS_FULL
        }
    }

    init {
        Log.d(TAG, "Init")
        Log.d(TAG, "constructor")
        intentfilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        mContext.registerReceiver(broadcastReceiver, (intentfilter))
    }

    fun isCritical(): Boolean {
        // The comparison uses the 0–1 fraction, not the 0–100 levelBattery.
        return levelPercentage < BATTERY_PCT_CRITICAL
    }

    fun isLow(): Boolean {
        // Critical levels are excluded here, so at most one of isCritical and isLow is true.
        return (levelPercentage < BATTERY_PCT_LOW  && !isCritical())
    }
}
