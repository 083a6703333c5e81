/*
 * Runs one ETA calculation on a worker thread. run asks the engine for the ETA between the two
 * coordinates, removes this request from the geocoder manager, then passes the result to the
 * callback unless cancel ran first. cancel can interrupt the worker only if setThread was given
 * that thread.
 */
package com.caldalio.umabase.geo.eta;

import com.caldalio.umabase.controller.managers.GeoCoderManager;
import com.caldalio.umabase.util.Debug;

public class ETARequest implements Runnable {

	private GeoCoderManager geoManager;
	private IGeoETAEngine geoETAEngine;
	private double fromLat;
	private double fromLon;
	private double toLat;
	private double toLon;
	private ETACallback callback;

	private Thread thread;
	boolean stop = false;

	public ETARequest(double fromLat, double fromLon, double toLat, double toLon, ETACallback callback, IGeoETAEngine geoETAEngine, GeoCoderManager geoManager) {
		this.fromLat = fromLat;
		this.fromLon = fromLon;
		this.toLat = toLat;
		this.toLon = toLon;
		this.callback = callback;
		this.geoETAEngine = geoETAEngine;
		this.geoManager = geoManager;
	}

	public void setThread(Thread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		ETAResult result = null;
		try {
			result = geoETAEngine.calculateETA(fromLat, fromLon, toLat, toLon);
		} catch (Exception e){
			Debug.e("ETARequest: Error calculating ETA", e);
		}
		// Removal happens whether the calculation succeeded, failed or was cancelled.
		geoManager._removeETARequest(this);
		if(!stop)
			callback.onETAResult(result);

	}
	
	/**
	 * stop is set before the interrupt, so run skips the callback even if the engine returns
	 * normally.
	 */
	public void cancel(){
		this.stop = true;
		Thread thread = this.thread;
		if(thread != null){
			try {
				thread.interrupt();
			} catch (Exception e) {
				Debug.w("ETARequest: Controlled error cancelling resuest", e);
			}	
		}
	}
}
