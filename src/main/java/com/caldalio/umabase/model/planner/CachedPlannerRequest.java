/*
 * Copies a planner request's pickup, destination, pickup time, booking payment profile and
 * passenger count, so a later request can be compared with it field by field through isEquivalent.
 */
package com.caldalio.umabase.model.planner;

import com.caldalio.umabase.model.booking.BookingAddress;

/**
 * Snapshot of the fields of one planner request. Used to detect that two requests are
 * effectively equivalent.
 *
 */

public class CachedPlannerRequest {

    private final BookingAddress pickup;
    private final BookingAddress destination;
    private final long pickupTS;
    private final int numPassenger;
    private final long ppId;

    public CachedPlannerRequest(long ppId, BookingAddress pickup, BookingAddress destination, long pickupTS, int numPassenger) {
        this.pickup = pickup;
        this.destination = destination;
        this.pickupTS = pickupTS;
        this.numPassenger = numPassenger;
        this.ppId = ppId;
    }

    /**
     * A null request, or one without a transfer booking, gives null addresses and zero numbers.
     * ppId is read from the booking's payment profile, not from
     * PlannerRequest.getPaymentProfileId().
     */
    public CachedPlannerRequest(PlannerRequest r) {
        if (r != null && r.getTransferBooking() != null) {
            pickup = r.getTransferBooking().getPickup();
            destination = r.getTransferBooking().getDestination();
            pickupTS = r.getTransferBooking().getPickupTS();
            ppId = r.getTransferBooking().getPaymentProfileId();
            numPassenger = r.getNumPassenger();
        } else {
            pickup = null;
            destination = null;
            pickupTS = 0;
            ppId = 0;
            numPassenger = 0;
        }
    }

    /**
     * Returns true only when passenger count, pickup timestamp and booking payment profile ID are
     * equal and both addresses pass _equivAddress. User location, request type and travel program
     * are not compared, and a request without a booking is never equivalent.
     */
    public boolean isEquivalent(PlannerRequest request) {
        if (request != null && request.getTransferBooking() != null &&
            request.getNumPassenger() == numPassenger) {
            if (request.getTransferBooking().getPickupTS() == pickupTS &&
                request.getTransferBooking().getPaymentProfileId() == ppId &&
                _equivAddress(request.getTransferBooking().getPickup(), pickup) &&
                _equivAddress(request.getTransferBooking().getDestination(), destination)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same reference, including both null, counts as equal. Otherwise both addresses must have
     * coordinates whose latitude and longitude are exactly equal under ==. Two distinct address
     * objects without coordinates therefore never match, even if their other fields agree.
     */
    private boolean _equivAddress(BookingAddress a1, BookingAddress a2) {
        if (a1 == a2) {
            return true;
        } else {
            return a1 != null && a2 != null &&
                    a1.hasCoords() && a2.hasCoords() &&
                    a1.getLatitude() == a2.getLatitude() &&
                    a1.getLongitude() == a2.getLongitude();
        }
    }
}
