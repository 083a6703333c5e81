/*
 * Callback receiving a shared-route advertising event: whether it started, an error code and the
 * AdvertiseSettings.
 */
package com.caldalio.umabase.model.routes;

import android.bluetooth.le.AdvertiseSettings;

public interface ISharedRouteBleAdvertiseScene {

    void onSharedRouteAdvEvent(boolean started, int errorCode, AdvertiseSettings settings);
}
