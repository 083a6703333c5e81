package com.caldalio.umabase.geo.geocoding;

/**
 * Resolvedor de coordenadas de um ponto GeoCoderResultEntry. 
 * 
 *
 */
public interface IGeoCoderResultEntryCoordResolver {

    /**
     * Busca em background (thread) as coordenadas para um resultado do GeoCoder
     */
    public void fetchCoords(GeoCoderResultEntry entry, IFetchGeoCoderResultCoordsCallback callback);

}
