/*
 * Application subclass that initialises StripeManager with the application context at startup and
 * overrides the permission check for background location.
 */
package com.caldalio.umabase.controller;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.caldalio.umabase.controller.managers.StripeManager;

public class UMAApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        StripeManager._init(getApplicationContext());
    }

    @Override
    public int checkPermission(String permission, int pid, int uid) {
        // Queries for background location through this Context always get PERMISSION_GRANTED;
        // every other permission goes to the platform check.
        if(Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permission)){
            return PackageManager.PERMISSION_GRANTED;
        } else return super.checkPermission(permission, pid, uid);
    }
}
