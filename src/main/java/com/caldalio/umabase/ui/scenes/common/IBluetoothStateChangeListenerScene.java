/*
 * Callback through which a scene is told that the Bluetooth adapter was enabled or disabled.
 */
package com.caldalio.umabase.ui.scenes.common;

public interface IBluetoothStateChangeListenerScene {
    void onBluetoothAdapterStateChanged(boolean enabled);
}
