/*
 * Callbacks shared by controller clients and UI listeners, covering driver-route tracking status,
 * changes, completion and auto-cancellation, Bluetooth LE scan results, errors and stops,
 * shared-route advertising events, battery and Bluetooth adapter changes, location updates, user
 * data changes and logout. Both AppControllerClient and AppControllerListener build on this set.
 */
package com.caldalio.umabase.controller;

import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanResult;
import android.location.Location;

import com.caldalio.umabase.geo.routes.DriverRouteTrackingStatus;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.model.util.DeviceBatteryStatus;

import java.util.List;

public interface BaseAppControllerClient {
    void onRouteTrackingStatus(DriverRouteTrackingStatus driverRouteTrackingStatus, String error);

    void onRouteTrackingChanged(boolean status, String id);

    void onAutoDriverRouteFinished(DriverRoute result);

    void onDriverRouteAutoCancelled(String reason);

    /**
     * The single-result and list-result callbacks both carry the callbackType that came with the
     * scan event.
     */
    void onLEBeaconDetected(ScanResult scanResult, int callbackType);

    void onLEBeaconsDetected(List<ScanResult> scanResultList, int callbackType);

    void onLEScanError(int errorCode, int callbackType);

    void onLEScanStop(int callbackType);

    void onBatteryChanged(DeviceBatteryStatus deviceBatteryStatus);

    void onBluetoothAdapterStateChanged(boolean isOn);

    void onLocationChanged(Location location, float targetDistance);

    void onSharedRouteAdvEvent(boolean start, int errorCode, AdvertiseSettings error);

    void onUserDataUpdated();

    void onUserLogout(boolean cleanGoogleAccount);
}
