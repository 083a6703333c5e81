/*
 * Receives taxi tracking updates as TaxiTraking values.
 */
package com.caldalio.umabase.controller.callbacks.carbookings;

import com.caldalio.umabase.model.booking.TaxiTraking;

public interface TrackingTaxiCallback {
    void onTaxiLocation(TaxiTraking track);
}
