/*
 * Mutable holder for the mobility home screen's state, handed through navigation calls and filled
 * in by helpers such as validateMobilityForBooking. Every field is volatile, so a write on one
 * thread is visible to reads on another. Compound updates across several fields are not atomic.
 */
package com.caldalio.umabase.ui.scenes.mobility.util;

import com.caldalio.umabase.model.mobility.MobilityBooking;
import com.caldalio.umabase.model.mobility.MobilityVehicle;
import com.caldalio.umabase.model.mobility.MobilityVehicleList;
import com.caldalio.umabase.model.user.BookingBreak;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.Arrays;

public class MobilityHomeState {
    public volatile MobilityVehicle selectedVehicle;
    public volatile MobilityVehicleList currentVehicleList;
    public volatile CameraPosition cameraPosition;
    public volatile BookingBreak[] bookingBreaks;
    /**
     * Set by the wallet validation flow to tell the home screen whether to book automatically
     * after navigation.
     */
    public volatile boolean autoBooking;
    public volatile boolean walletValidated;
    public volatile MobilityBooking historicBookingToShow;

    @Override
    public String toString() {
        // Summarizes large members: the selected vehicle by internal id and the vehicle list by
        // count, with null handled for both.
        return "MobilityHomeState{" +
                "selectedVehicle=" + (selectedVehicle == null ? "null" : selectedVehicle.getIdInternal()) +
                ", currentVehicleList=" + ((currentVehicleList == null || currentVehicleList.getVehicles() == null) ?
                "null" : (currentVehicleList.getVehicles().length + " vehicles")) +
                ", cameraPosition=" + cameraPosition +
                ", bookingBreaks=" + Arrays.toString(bookingBreaks) +
                ", autoBooking=" + autoBooking +
                ", walletValidated=" + walletValidated +
                ", historicBookingToShow=" + historicBookingToShow +
                '}';
    }
}
