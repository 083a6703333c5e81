/*
 * Contract for scenes able to supply a parking location.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking;

import android.location.Location;

public interface IParkingLocationProviderScene {
    Location getParkingLocation();
}
