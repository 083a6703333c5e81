/*
 * Geocodes text by passing each lookup to the controller's booking manager. init must run before
 * lookup, because controller stays null until then.
 */
package com.caldalio.umabase.geo.geocoding;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.model.geo.GeoPoint;

/**
 * Interface com o novo geocoder no backend
 */
public class TGeoCoder implements IGeoCoder {

    private AppController controller;

    @Override
    public void init(AppController controller) {
        this.controller = controller;
    }

    @Override
    public GeoCoderResult lookup(String text, double lat, double lon, GeoPoint locationPrecisionRadius, GeoPoint destPt, boolean partialSearch, int maxResults) throws Exception {
        // Only text, lat, lon and maxResults are passed on. The precision radius, destination
        // point and partialSearch flag have no effect here.
        return controller.getCommonBookingManager().processGeoCodingLookup(controller.getContext(), text, lat, lon, maxResults);
    }

    @Override
    public void close() {
        //nao tem nada para fechar/liberar
    }
}
