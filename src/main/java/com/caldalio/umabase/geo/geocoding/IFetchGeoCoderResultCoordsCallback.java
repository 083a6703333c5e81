package com.caldalio.umabase.geo.geocoding;

/**
 * Callback para quando termina a busca das coordenadas para uma entry.
 *
 */
public interface IFetchGeoCoderResultCoordsCallback {

    /**
     * Quando termina uma busca de coordenadas para uma entrada do resultado
     */
    public void onFetchGeoCoderResultCoords(boolean success, GeoCoderResultEntry entry);

}
