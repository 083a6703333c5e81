/*
 * Callback contract for scenes told that a parking booking's payment method changed.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking;

import com.caldalio.umabase.model.parking.ParkingBooking;

public interface IParkingBookingPaymentMethodUpdateListenerScene {
    void onParkingBookingPaymentMethodUpdated(ParkingBooking booking);
}
