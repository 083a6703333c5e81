package com.caldalio.umabase.geo.geocoding;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.model.geo.GeoPoint;

/**
 * Implementations may ignore some arguments. TGeoCoder uses only the text, position and
 * maxResults, and drops locationPrecisionRadius, destPt and partialSearch.
 */
public interface IGeoCoder {
    /**
     * Inicializa o geocoder
     */
    public void init(AppController controller);

    /**
     * Realiza uma consulta no geocoder
     */
    public GeoCoderResult lookup(String text, double lat, double lon, GeoPoint locationPrecisionRadius, GeoPoint destPt, boolean partialSearch, int maxResults) throws Exception;

    /**
     * Fecha a instancia do geocoder, liberando recursos, caches de dados, etc
     */
    public void close();
}
