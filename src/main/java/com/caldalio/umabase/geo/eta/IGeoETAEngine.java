package com.caldalio.umabase.geo.eta;

/**
 * Servicio externo que nos proporciona ETA/direcciones. Puede ser por ejemplo el API de google directions.
 *
 */
public interface IGeoETAEngine {
	
	/**
	 * May throw; ETARequest logs the exception and delivers a null result to its callback.
	 */
	public ETAResult calculateETA(double fromLat, double fromLon, double toLat, double toLon) throws Exception;
	
}
