/*
 * Passes each battery broadcast intent it receives to the DeviceBatteryManager given at
 * construction, for that manager to process.
 */
package com.caldalio.umabase.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldalio.umabase.controller.managers.DeviceBatteryManager;

/**
 * Forwards battery broadcasts to the {@link DeviceBatteryManager}.
 */
public class BatteryLevelReceiver extends BroadcastReceiver {

    private final DeviceBatteryManager deviceBatteryManager;

    public BatteryLevelReceiver(DeviceBatteryManager deviceBatteryManager) {
        this.deviceBatteryManager = deviceBatteryManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver built with a null manager drops every broadcast.
        if (deviceBatteryManager != null) {
            deviceBatteryManager._processEvent(intent);
        }
    }
}
