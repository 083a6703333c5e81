/*
 * Tracks the device position through Android's location service and forwards each accepted fix to
 * AppController. init must run first to obtain the system service. startLocationTracking then
 * resets the stored fix, seeds it from the network and GPS last-known locations, and registers
 * this object for updates from both providers on the main looper. Every non-null fix goes through
 * _updateLocation. That method rejects mock fixes unless Debug.showCrashes() is true, stores the
 * fix with the time it arrived, and passes the distance from the previous fix to the controller.
 * stopLocationTracking and close unregister the listener.
 */
package com.caldalio.umabase.controller.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.util.Debug;

public class LocationManager implements LocationListener {

    private AppController controller;
    private android.location.LocationManager locationManager;
    /**
     * Volatile so that readers on other threads see the latest fix written by the main-looper
     * callbacks.
     */
    private volatile Location lastLocation;
    /**
     * Wall-clock milliseconds when lastLocation was stored, not the fix's own time. A value of 0
     * means no fix has arrived since tracking started.
     */
    private volatile long lastLocationTS;
    private boolean gpsProviderEnabled = false;
    private boolean networkProviderEnabled = false;
    private static final boolean ignoreNetworkLocations = false;
    /**
     * Three minutes in milliseconds. isBetterLocation uses it to treat a fix as newer or older
     * than another outright.
     */
    private static final int LOCATION_TIME_OUT = 180000;
    /**
     * Minimum movement in metres passed to requestLocationUpdates for both providers.
     */
    private static final int MIN_DISTANCE_TO_NOTIFY = 10;

    public void init(AppController controller) {
        this.controller = controller;
        this.locationManager = (android.location.LocationManager) this.controller.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void startLocationTracking() {
        this.lastLocation = null;
        this.lastLocationTS = 0;
        // The provider flags are read once here, then kept current by onProviderEnabled and
        // onProviderDisabled.
        this.networkProviderEnabled = this.locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        this.gpsProviderEnabled = this.locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        //Initialize with last known location
        onLocationChanged(this.locationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER));
        // GPS is fed second, so when both last-known fixes exist, the GPS fix ends up as
        // lastLocation and the controller receives the distance between the two.
        onLocationChanged(this.locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER));
        // Each provider is requested in its own try, so a failure for one still registers the
        // other. Network is asked every 4000 ms and GPS every 8000 ms, each with the 10 m minimum.
        try {
            //Low resolution
            this.locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER,
                    4000, MIN_DISTANCE_TO_NOTIFY, this, Looper.getMainLooper());
        } catch (Exception ex) {
            Debug.e("Error requesting network location updates", ex);
        }
        try {
            this.locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER,
                    8000, MIN_DISTANCE_TO_NOTIFY, this, Looper.getMainLooper());
        } catch (Exception ex) {
            Debug.e("Error requesting GPS location updates", ex);
        }
    }

    public void stopLocationTracking() {
        if (Debug.DEBUG) {
            Debug.d("Location: Stopping location updates");
        }
        try {
            this.locationManager.removeUpdates(this);
        } catch (Exception ex) {
            Debug.e("Error removing location updates", ex);
        }
    }

    public Location getCurrentLocation() {
        return this.lastLocation;
    }

    public void close() {
        stopLocationTracking();
    }

    /**
     * True when there is no fix yet or the fix is more than millis old. For example, a fix stored
     * at 1000 with millis 500 and the clock at 1600 gives 1500 < 1600, so the result is true. The
     * field is copied once so both tests see the same value.
     */
    public boolean isLastLocationOlderThan(long millis) {
        final long lastLocationTS = this.lastLocationTS;
        return (lastLocationTS == 0) || (lastLocationTS + millis < System.currentTimeMillis());
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            _updateLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        // Only the GPS and network providers change a flag; any other provider is ignored.
        if (android.location.LocationManager.GPS_PROVIDER.equals(provider)) {
            Debug.i("LocationManager: GPS: ON");
            this.gpsProviderEnabled = true;
        } else if (android.location.LocationManager.NETWORK_PROVIDER.equals(provider)) {
            Debug.i("LocationManager: Network location: ON");
            this.networkProviderEnabled = true;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (android.location.LocationManager.GPS_PROVIDER.equals(provider)) {
            Debug.i("LocationManager: GPS: OFF");
            this.gpsProviderEnabled = false;
        } else if (android.location.LocationManager.NETWORK_PROVIDER.equals(provider)) {
            Debug.i("LocationManager: Network location: OFF");
            this.networkProviderEnabled = false;
        }
    }

    public void locationConfigChanged() {
    }

    /**
     * Any valid fix replaces the previous one without an accuracy comparison. distanceToLast is -1
     * for the first fix after tracking starts; otherwise it is the distance in metres from the
     * previous fix.
     */
    private void _updateLocation(Location location) {
        if (!_isValidLocation(location)) {
            return;
        }
        final float distanceToLast = (this.lastLocation != null) ? this.lastLocation.distanceTo(location) : -1;
        this.lastLocation = location;
        this.lastLocationTS = System.currentTimeMillis();
        this.controller.locationChanged(location, distanceToLast);
    }

    private boolean _isValidLocation(Location location) {
        // Mock-provider fixes are accepted only when Debug.showCrashes() is true.
        return (location != null) && (Debug.showCrashes() || !location.isFromMockProvider());
    }

    /**
     * Decides by time first, then by accuracy, where a larger getAccuracy value is worse. A fix
     * more than 180000 ms newer wins, and one more than 180000 ms older loses. Inside that window,
     * take a fix 60 s newer with accuracy 50 against 20: the delta is 30, so it wins only from the
     * same provider. With accuracy 150 against 20, the delta is 130, above 120, so it loses.
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        final boolean isSignificantlyNewer = timeDelta > LOCATION_TIME_OUT;
        final boolean isSignificantlyOlder = timeDelta < -LOCATION_TIME_OUT;
        final boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }
        // The cast to int drops the fraction, so a difference of 0.5 counts as equal accuracy.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        final boolean isLessAccurate = accuracyDelta > 0;
        final boolean isSignificantlyLessAccurate = accuracyDelta > 120;
        final boolean isMoreAccurate = accuracyDelta < 0;
        final boolean isSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Two null providers count as the same.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * From KitKat on, the LOCATION_MODE setting decides, and if reading it throws, the mode stays
     * OFF and false is returned. Older versions count the setting as on when either the GPS or the
     * network provider is enabled.
     */
    public boolean isLocationSettingEnabled() {
        boolean enabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(this.controller.getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Exception ex) {
                Debug.e("Error checking location-mode setting", ex);
            }
            enabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);
        } else {
            enabled = (this.locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) ||
                    this.locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER));
        }
        return enabled;
    }

    /**
     * A missing setting or "0" means mock locations are off, and any other value counts as enabled.
     */
    public boolean areMockLocationsEnabled() {
        final String mockLocsEnabled = Settings.Secure.getString(this.controller.getContext().getContentResolver(),
            Settings.Secure.ALLOW_MOCK_LOCATION);
        return (mockLocsEnabled != null) && !mockLocsEnabled.equals("0");
    }

    /**
     * Any Throwable from the lookup yields null instead of propagating.
     */
    public Location getLastKnownGPSLocation() {
        Location result = null;
        try {
            result = this.locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
        } catch (Throwable th) {
        }
        return result;
    }

    public boolean isGPSEnabled() {
        return this.locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    /**
     * Returns null when there is no location, no extras bundle or no "satellites" entry, so
     * callers can tell a missing count from a count of zero.
     */
    public static Integer getVisibleSatellites(Location location) {
        if (location != null) {
            final Bundle bundle = location.getExtras();
            if ((bundle != null) && bundle.containsKey("satellites")) {
                return bundle.getInt("satellites");
            }
        }
        return null;
    }
}
