/*
 * Deprecated subclass adding nothing; it behaves exactly like its parent geocoder.
 */
package com.caldalio.umabase.geo.google;

@Deprecated
public class GooglePlacesGeoCoder extends GoogleGeoCoder {

}
