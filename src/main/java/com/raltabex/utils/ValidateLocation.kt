/*
 * Checks and requests location access in two stages and reports the outcome through a
 * ResultReceiver. askForPermissions opens PermissionsControlActivity for fine and coarse location.
 * Its receiver reads the returned grant codes and then either forwards a denial bundle or opens
 * the activity again for background location. Both stages end in one relay receiver that passes
 * the bundle on to the caller. The check methods only read the current state, and evaluateResponse
 * condenses a grant array into a single code.
 */
package com.raltabex.utils

import android.Manifest
import android.content.Context
import android.content.Context.LOCATION_SERVICE
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import androidx.core.content.ContextCompat
import com.raltabex.PermissionsControlActivity

class ValidateLocation {

    /**
     * Sentinel -2 is kept apart from PERMISSION_GRANTED (0) and PERMISSION_DENIED (-1) and is
     * looked for in GRANT_RESULT arrays before plain denial.
     */
    val PERMISSION_RATIONAL_DENIED = -2

    /**
     * Returns true only when fine and coarse location are both granted and, on Android 10 and
     * later, background location is granted too.
     */
    fun checkAvailableLocation(context: Context): Boolean {
        var flag = false
        val lowLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
        val hightLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (lowLocation == PackageManager.PERMISSION_GRANTED && hightLocation == PackageManager.PERMISSION_GRANTED) {
            flag = true
        }
        var backLocation = true
        // Background location is a separate permission only from Q onward, so older versions count
        // it as granted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            val backgroundLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            backLocation = backgroundLocation == PackageManager.PERMISSION_GRANTED
        }
        return flag && backLocation
    }

    fun checkAvailableGPS(context: Context): Boolean {
        // Gives false when the location service cannot be obtained.
        val manager = context.getSystemService(LOCATION_SERVICE) as LocationManager? ?: return false
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    fun askForPermissions(context: Context, response: ResultReceiver) {

        // Relays every result to the caller with result code 0, so the caller must read the
        // outcome from the bundle and not from the code.
        val permissionsResultReceiverBG = object : ResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
                response.send(0, resultData)
            }
        }

        val permissionsResultReceiver = object : ResultReceiver(Handler(Looper.getMainLooper())) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
                // GRANT_RESULT must be present, because the !! throws if the activity replies
                // without it.
                val grantResults = resultData.getIntArray("GRANT_RESULT")!!
                val permissions = resultData.getStringArray("PERMISSIONS_ARRAY")

                // Rationale denial is checked first and so wins over plain denial. For example,
                // [-1, -2] is reported with REQUEST_CODE -2.
                if (grantResults.any { it == PERMISSION_RATIONAL_DENIED }) {
                    val bundle = Bundle()
                    bundle.putStringArray("PERMISSIONS_ARRAY", permissions)
                    bundle.putIntArray("GRANT_RESULT", grantResults)
                    bundle.putInt("REQUEST_CODE", PERMISSION_RATIONAL_DENIED)
                    permissionsResultReceiverBG.send(0, bundle)
                } else {
                    if (grantResults.any { it == PackageManager.PERMISSION_DENIED }) {
                        val bundle = Bundle()
                        bundle.putStringArray("PERMISSIONS_ARRAY", permissions)
                        bundle.putIntArray("GRANT_RESULT", grantResults)
                        bundle.putInt("REQUEST_CODE", PackageManager.PERMISSION_DENIED)
                        permissionsResultReceiverBG.send(0, bundle)
                    } else {
                        // Foreground location granted: ask for background location next
                        val intentBG = Intent(context, PermissionsControlActivity::class.java)
                        // This runs only when every foreground result was granted, and the
                        // background result goes straight to the relay receiver.
                        val locationBackgroundPermissions = arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        intentBG.putExtra("RESULT_RECEIVER", permissionsResultReceiverBG)
                        intentBG.putExtra("PERMISSIONS_ARRAY", locationBackgroundPermissions)
                        context.startActivity(intentBG)
                    }
                }
            }
        }

        // Background location is not in this first request and is asked for only in the second
        // launch.
        val locationPermissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

        val intent = Intent(context, PermissionsControlActivity::class.java)
        intent.putExtra("RESULT_RECEIVER", permissionsResultReceiver)
        intent.putExtra("PERMISSIONS_ARRAY", locationPermissions)
        context.startActivity(intent)

    }

    /**
     * Scans in order and returns the first non-granted code. -2 is returned as it is, and any
     * other non-zero code becomes PERMISSION_DENIED, so [0, 5] gives -1. An empty array gives
     * PERMISSION_GRANTED, and null throws.
     */
    fun evaluateResponse(grantResult: IntArray?): Int {

        for (granted in grantResult!!) {
            if (granted == PERMISSION_RATIONAL_DENIED) return PERMISSION_RATIONAL_DENIED
            if (granted != PackageManager.PERMISSION_GRANTED) {
                return when (granted) {
                    -1 -> PackageManager.PERMISSION_DENIED
                    else -> PackageManager.PERMISSION_DENIED
                }
            }
        }
        return PackageManager.PERMISSION_GRANTED
    }

    fun askGPS(context: Context, response: ResultReceiver) {
        // Unlike askForPermissions, no PERMISSIONS_ARRAY extra is set, so the activity receives
        // only the receiver to report back through.
        val intent = Intent(context, PermissionsControlActivity::class.java)
        intent.putExtra("RESULT_RECEIVER", response)
        context.startActivity(intent)
    }
}
