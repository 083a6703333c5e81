/*
 * Receives the timetable object for a transit line, or an error string when the request fails.
 */
package com.caldalio.umabase.controller.callbacks.transit;

import com.caldalio.umabase.model.transit.TransitLineTimes;

public interface GetTransitLineTimesCallback {
    void onTransitLineTimesOk(TransitLineTimes busLineTimes);
    void onTransitLineTimesError(String error);
}
