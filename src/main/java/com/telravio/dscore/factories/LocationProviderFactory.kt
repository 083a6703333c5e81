/*
 * Keeps one LocationProviderFactory holding the application context, plus a shared
 * ValidateLocation, both created by init. getFactory hands back that instance, or null before
 * init, and getFirstLocation uses ValidateLocation's availability check to decide whether to ask
 * the system for last known fixes, returning the more accurate of the GPS and network ones.
 */
package com.telravio.dscore.factories

import android.content.Context
import android.location.Location
import android.location.LocationManager

import com.raltabex.utils.ValidateLocation
import com.telravio.dsnetworking.utils.DSLogger

class LocationProviderFactory private constructor(private val mContext: Context){
    companion object {
        @Volatile
        private var INSTANCE: LocationProviderFactory? = null
        private val TAG = "TAG.DSCORE.LocationProviderFactory"

        /**
         * Set only by the first init call, before INSTANCE, so any existing instance finds it
         * non-null.
         */
        private var validateLocation: ValidateLocation? = null

        @JvmStatic
        @Synchronized
        fun init(context: Context): LocationProviderFactory {
            DSLogger.i(TAG, "getInstance")
            return INSTANCE ?: synchronized(this) {

                validateLocation = ValidateLocation()

                LocationProviderFactory(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }


        /**
         * Plain read without init; returns null until init has run once.
         */
        fun getFactory(): LocationProviderFactory? {
            return INSTANCE

        }
    }


    fun getFirstLocation():Location?{
        DSLogger.i(TAG, "getFirstLocation")
        if(validateLocation == null){
            return null
        }
        // A null result, as well as false, skips the provider queries below and ends in a null
        // return.
        val isAvailable = validateLocation?.checkAvailableLocation(mContext)
        var location: Location? = null
        if(isAvailable == true){
            val mLocationManager = mContext!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val locationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            val locationNetwork = mContext!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Either provider may have no last fix and return null; if both do, the method returns
            // null.
            location = locationNetwork.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            // Accuracy is a radius, so the smaller one wins and a missing fix counts as the largest.
            // GPS 12f against network 30f returns GPS, GPS 30f against network 12f returns network,
            // and ties keep network.
            if((locationGPS?.accuracy ?: Float.MAX_VALUE) < (location?.accuracy ?: Float.MAX_VALUE)){
                DSLogger.i(TAG, "getFirstLocation locationGPS ")
                location = locationGPS
            }else{
                DSLogger.i(TAG, "getFirstLocation locationNewtowk ")
            }
        }else{
            DSLogger.i(TAG, "getFirstLocation NULL ")
        }

        return location
    }

    fun getValidateLocation(): ValidateLocation?{
        return validateLocation
    }

}
