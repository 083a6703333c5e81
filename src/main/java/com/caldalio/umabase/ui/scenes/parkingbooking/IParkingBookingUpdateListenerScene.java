/*
 * Callback contract for scenes notified of an updated parking booking.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking;

import com.caldalio.umabase.model.parking.ParkingBooking;

public interface IParkingBookingUpdateListenerScene {
    void onParkingBookingUpdated(ParkingBooking booking);
}
