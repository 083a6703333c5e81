package com.caldalio.umabase.geo.geocoding;

import java.util.Hashtable;

/**
 * Cache de dados do inverse geocode. Uma hashtable com as coordenadas do ponto e um raio adequado.
 *
 */
public class InverseGeocodingCache {

    /**
     * Hashtable synchronizes each call and rejects null keys and values, so put with null text
     * throws NullPointerException.
     */
    private volatile Hashtable<InvGeocodingCacheRef, String> map = new Hashtable<InvGeocodingCacheRef, String>(8);

    public String get(double lat, double lon){
        InvGeocodingCacheRef ref = new InvGeocodingCacheRef(lat, lon);
        // Returns null on a miss. A hit needs both coordinates within 0.00005 degrees of a stored
        // point.
        return this.map.get(ref);
    }

    public void put(double lat, double lon, String text){
        InvGeocodingCacheRef ref = new InvGeocodingCacheRef(lat, lon);
        this.map.put(ref, text);
    }

}
