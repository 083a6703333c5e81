/*
 * Returns the line details together with the line name and detail code, or an error message on
 * failure.
 */
package com.caldalio.umabase.controller.callbacks.transit;

import com.caldalio.umabase.model.transit.TransitBusLineDetail;

public interface GetTransitLineDetailsCallback {
    void onBusLineDetailOk(TransitBusLineDetail lineDetail, String busLineName, String transitLineDetailCode);
    void onBusLineDetailError(String error);
}
