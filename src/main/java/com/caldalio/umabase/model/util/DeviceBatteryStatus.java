/*
 * Snapshot of the device battery: a charging flag, the plug type as a BatteryManager plug
 * constant, and a percent, stamped with the clock time of construction. Each isCharging helper
 * needs both the charging flag and a matching plug constant. A plug value stored while not
 * charging therefore makes all three return false.
 */
package com.caldalio.umabase.model.util;

import android.os.BatteryManager;

public class DeviceBatteryStatus {

    /**
     * Taken from System.currentTimeMillis when the object is built; getLastEventTS returns this
     * value unchanged.
     */
    private final long ts = System.currentTimeMillis();
    private volatile boolean isCharging;
    private volatile int chargePlug;
    private volatile float batteryPercent;

    public DeviceBatteryStatus(boolean isCharging, int chargePlug, float batteryPercent) {
        this.isCharging = isCharging;
        this.chargePlug = chargePlug;
        this.batteryPercent = batteryPercent;
    }

    public long getLastEventTS(){
        return ts;
    }

    public boolean isCharging(){
        return this.isCharging;
    }

    public float getBatteryPercent(){
        return this.batteryPercent;
    }

    public boolean isChargingUSB() {
        // Example: isCharging false with chargePlug BATTERY_PLUGGED_USB still returns false.
        return this.isCharging && chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
    }

    public boolean isChargingAC() {
        return this.isCharging && chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
    }

    public boolean isChargingWireless() {
        return this.isCharging && chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS;
    }

    @Override
    public String toString() {
        return "DeviceBatteryStatus{" +
                "ts=" + ts +
                ", isCharging=" + isCharging +
                ", chargePlug=" + chargePlug +
                ", batteryPercent=" + batteryPercent +
                '}';
    }
}
