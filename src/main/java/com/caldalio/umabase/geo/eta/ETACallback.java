/*
 * Receives the outcome of an ETA request; the result may be null.
 */
package com.caldalio.umabase.geo.eta;

public interface ETACallback {
	
	public void onETAResult(ETAResult result);

}
