/*
 * Callback that receives a detected Bluetooth device, its signal strength and its raw scan record.
 */
package com.caldalio.umabase.ui.scenes.transit;

import android.bluetooth.BluetoothDevice;

public interface ITransitBeaconScanScene {
    void onTransitBeaconDetected(BluetoothDevice device, int rssi, byte[] scanRecord);
}
