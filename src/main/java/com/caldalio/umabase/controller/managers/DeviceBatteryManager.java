/*
 * Listens for power connect, power disconnect and battery-changed broadcasts while enabled, and
 * turns each battery-changed broadcast into a DeviceBatteryStatus for the controller.
 * enableBatteryEvents registers or removes the receiver. _processEvent moves each intent to
 * AsyncUtils.execute, where the status is derived, cached as the last status and passed to
 * controller.onBatteryChanged. init must be called before enabling, because registration uses the
 * controller's context.
 */
package com.caldalio.umabase.controller.managers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.model.util.DeviceBatteryStatus;
import com.caldalio.umabase.receivers.BatteryLevelReceiver;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;

public class DeviceBatteryManager {

    private volatile AppController controller;
    private volatile BatteryLevelReceiver receiver;
    private volatile DeviceBatteryStatus lastBattStatus;

    public void init(AppController controller) {
        this.controller = controller;
    }

    public boolean isReceiverEnabled() {
        return receiver!=null;
    }

    /**
     * Acts only when the requested state differs from the current one, so repeated calls with the
     * same value do nothing.
     */
    public synchronized void enableBatteryEvents(boolean value) {
        if((receiver!=null) != value) {
            _registerReceiver(controller.getContext(), value);
        }
    }

    private void _registerReceiver(Context ctx, boolean value) {
        if(value && receiver==null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

            receiver = new BatteryLevelReceiver(this);
            ctx.registerReceiver(receiver, intentFilter);
        } else if(!value && receiver!=null) {
            ctx.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void close() {
        enableBatteryEvents(false);
    }

    public void _processEvent(final Intent intent) {
        AsyncUtils.execute(()-> _asyncProcessEvent(intent));
    }

    private void _asyncProcessEvent(Intent intent) {
        try {
            // Power connected/disconnected broadcasts carry no battery extras; the state comes
            // with the ACTION_BATTERY_CHANGED broadcast instead.
            if(!intent.hasExtra(BatteryManager.EXTRA_STATUS)) {
                return;
            }
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging, just like one that is actively charging.
            boolean bCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;

            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            float batteryPct = -1;
            // For example, level 45 with scale 100 gives 45.0, and level 3 with scale 5 gives
            // 60.0. A missing extra leaves the value at -1.
            if(level>=0 && scale>=0) {
                batteryPct = level*100f/(float)scale;
            }

            lastBattStatus = new DeviceBatteryStatus(bCharging, chargePlug, batteryPct);

            controller.onBatteryChanged(lastBattStatus);

        } catch(Exception err) {
            Debug.e("Error processing battery event " + intent, err);
        }
    }

    /**
     * Null until the first broadcast carrying a battery status has been processed.
     */
    public DeviceBatteryStatus getLastBatteryStatus() {
        return lastBattStatus;
    }
}
