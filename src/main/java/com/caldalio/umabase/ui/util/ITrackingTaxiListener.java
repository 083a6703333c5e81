/*
 * Callbacks for tracking a booking's cab. One carries the cab's coordinates, an error string, its
 * number and its color; the other signals an ETA update. Both flag whether the driver is already
 * on board.
 */
package com.caldalio.umabase.ui.util;

import com.caldalio.umabase.model.booking.Booking;

public interface ITrackingTaxiListener {

    void onTrackingCabLocationUpdated(Booking b, boolean driverAlreadyOnBoard,
                                      // Driver/cab position
                                      double cabLat, double cabLng,
                                      // Driver/cab info
                                      String cabError, String cabNumber, String cabColor);

    void onTrackingETAUpdated(Booking b, boolean driverAlreadyOnBoard);
}
