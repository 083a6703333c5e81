/*
 * Reacts to a notification broadcast by opening the app whose package name is stored in
 * preferences and passing it the notification's operation code. onReceive accepts only one action
 * string and reads the integer extra operation, using -1 when it is absent. It looks up
 * PACKAGE_NAME through PrefsManager. If a name is stored, it builds that package's launch intent,
 * copies the operation and action onto it, cancels notification id 1 and starts the activity;
 * otherwise it does nothing.
 */
package com.raltabex.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.raltabex.storage.PrefsManager

class MyNotificationReciver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        Log.i(TAG, "onReceive-->")

        if (intent.action == "com.drivesmartlibrary.Notification") {
            val operation = intent.getIntExtra("operation", -1)
            val preferences = PrefsManager.customPrefs(context)
            var packageName = ""
            if (preferences != null) {
                packageName = preferences.getString("PACKAGE_NAME", "") ?: ""
            }
            // An empty string covers both a null preferences object and a missing key, so either
            // case ends the broadcast with no launch.
            if (packageName.isNotEmpty()) {
                val extras = intent.extras
                val launch = context.packageManager.getLaunchIntentForPackage(packageName)
                launch!!.putExtra("operation", operation)
                launch.action = "com.drivesmartlibrary.Notification"
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                Log.i(TAG, "onReceive--> send to front info notification: $operation", )

                val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Removes the notification posted under id 1 before the app is brought forward.
                nm.cancel(1)
                context.startActivity(launch)
            }
        }
    }

    companion object {
        private val TAG = ".BroadcastReceiver"
    }

}
