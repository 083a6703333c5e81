/*
 * A single method receives a list of parkings, an error message and a long registryDate.
 */
package com.caldalio.umabase.controller.callbacks.parking;

import com.caldalio.umabase.model.parking.Parking;

import java.util.ArrayList;

public interface SearchParkingsForBookingCallback {
    void onParkingsSearchResult(ArrayList<Parking> parkings, String errorMessage, long registryDate);
}
