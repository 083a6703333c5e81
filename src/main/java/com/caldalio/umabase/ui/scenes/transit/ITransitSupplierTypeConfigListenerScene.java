/*
 * Callback that signals an update to the transit supplier type configuration, without passing any
 * data.
 */
package com.caldalio.umabase.ui.scenes.transit;

public interface ITransitSupplierTypeConfigListenerScene {

    void onTransitSupplierTypeConfigUpdated();
}
