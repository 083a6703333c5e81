package com.caldalio.umabase.ui.scenes;

import android.bluetooth.le.ScanResult;

import java.util.List;

/**
 * Escenas que reciben los resultados del escaneo de beacons BLE
 */
public interface ILEBeaconScanScene {

    /**
     * Error and stop callbacks carry the id of the scan they belong to.
     */
    public void onLEScanError(int code, int scanID);
    public void onLEScanStop(int scanID);
    /**
     * Single and batched results both carry the cause of delivery.
     */
    public void onLEBeaconDetected(ScanResult result, int cause);
    public void onLEBeaconsDetected(List<ScanResult> results, int cause);
}
