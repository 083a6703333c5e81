/*
 * A single GPS LocationListener that forwards each fix to the callback given at setup. setInstance
 * creates the instance on first use, and every call re-initializes it with a new callback and
 * interval. stopLocation unregisters and drops the LocationManager, and getFirstLocation picks the
 * more accurate of the last known GPS and network fixes.
 */
package com.raltabex.singleton.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import com.raltabex.utils.ValidateLocation

class LocationFactory private constructor() : LocationListener {
    private val TAG = "TAG.LocationFactory"

    /**
     * Typed as Any, so callers receive the Location and must cast it; each initialize replaces it.
     */
    private var callback: (( Any) -> Unit ) ?= null
    private var locationManager: LocationManager? = null

    /**
     * Base update interval in milliseconds, multiplied by the requested rate.
     */
    private val INTERVAL:Long = 1000L
    private var gpsPpsRate =  1

    private fun initialize(context: Context, gpsPpsRate: Int?, callback: ( Any) -> Unit) {
        // A null rate falls back to 1, giving 1000 ms; a rate of 5 gives 5000 ms.
        val rate = gpsPpsRate ?: 1
        this.callback = callback
        if (locationManager == null) {
            Log.i("TAG.LocationFactory", "initialize locationManager == null")
            locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        }else {
            // Drops the earlier registration before registering again with the new interval.
            locationManager?.removeUpdates(this)
        }
        try {
            // A minimum distance of 0 limits updates by time only; a missing permission or GPS
            // provider is logged and leaves no registration.
            locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL * rate, 0f, this)
            Log.i("TAG.LocationFactory", "initialize requestLocationUpdates")
        } catch (e: SecurityException) {
            Log.e(TAG, "Fail to request location update", e)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "GPS provider does not exist", e)
        }
    }

    fun stopLocation(){
        Log.i(TAG, "stopLocation")
        try {
            locationManager?.removeUpdates(this)

            // Clearing the manager makes the next initialize fetch it again, and until then
            // getFirstLocation reads no fixes and returns null.
            locationManager = null
        } catch (e: Exception) {
            Log.d(TAG,"Failed to remove location listeners")

        }

    }


    companion object {

        @Volatile
        private var instance: LocationFactory? = null

        @JvmStatic
        @Synchronized
        fun setInstance(context: Context, gpsPpsRate: Int?, callback: ((Any) -> Unit)) {
            Log.i("LocationFactory", "getInstance")
            if (instance == null) {
                synchronized(LocationFactory) {
                    if (instance == null) {
                        Log.d("DSManager", "getInstance NOT NULL")
                        instance = LocationFactory()
                        instance?.initialize(context,gpsPpsRate, callback)
                    }else{
                        instance?.initialize(context,gpsPpsRate, callback)
                    }
                }
            } else {
                instance?.initialize(context, gpsPpsRate, callback)
            }
        }

        fun getFirstLocation(context: Context): Location? {
            var bestLocation = ValidateLocation().checkAvailableLocation(context)
            // The last known fixes are read only when ValidateLocation reports that location is
            // available; otherwise the result is null.
            if (bestLocation) {
                // A lower accuracy value means a smaller radius: GPS at 8 m beats network at 40 m,
                // while a tie returns the network fix and two missing fixes return null.
                var gpsLocation =  instance?.locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                var networkLocation = instance?.locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                // A missing location counts as the largest possible accuracy radius
                if ((gpsLocation?.accuracy ?: Float.MAX_VALUE) < (networkLocation?.accuracy ?: Float.MAX_VALUE)) {
                    return gpsLocation
                } else {
                    return networkLocation
                }
            } else
                return null
        }

        fun getInstance(): LocationFactory? {

            return instance
        }

    }



    override fun onLocationChanged(location: Location) {
        callback?.invoke(location)
    }

    override fun onProviderDisabled(provider: String) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onStatusChanged(
            provider: String?,
            status: Int,
            extras: Bundle?
    ) {
    }




}
