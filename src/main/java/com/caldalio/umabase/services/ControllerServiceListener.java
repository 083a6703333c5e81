/*
 * Callback receiving a controller service's previous and new status.
 */
package com.caldalio.umabase.services;

public interface ControllerServiceListener {

    public void onServiceControllerStatusChanged(int oldStatus, int newStatus);

}
