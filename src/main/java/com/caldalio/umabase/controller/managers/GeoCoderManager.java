/*
 * Sends address lookups, reverse lookups, ETA requests and route directions to engines that init
 * creates, and caches reverse lookups. init must run before any other method. It builds one
 * GoogleGeoCoder that acts as the reverse geocoder, the default geocoder and the ETA engine. It
 * then picks a places engine depending on whether the places key string is set, and builds a
 * directions engine only when the maps web service key string is non-empty. geoCoderLookup tries
 * tGeoCoder first when the booking manager enables it, and retries on the default engine after a
 * failure. Each ETA request runs on its own thread and is kept in a locked list so that close can
 * cancel pending requests.
 */
package com.caldalio.umabase.controller.managers;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.geo.directions.GeoDirectionsResult;
import com.caldalio.umabase.geo.eta.ETACallback;
import com.caldalio.umabase.geo.eta.ETARequest;
import com.caldalio.umabase.geo.eta.IGeoETAEngine;
import com.caldalio.umabase.geo.geocoding.GeoCoderResult;
import com.caldalio.umabase.geo.geocoding.IGeoCoder;
import com.caldalio.umabase.geo.geocoding.IInverseGeoCoder;
import com.caldalio.umabase.geo.geocoding.ILazyGeoCoder;
import com.caldalio.umabase.geo.geocoding.InverseGeocodingCache;
import com.caldalio.umabase.geo.geocoding.TGeoCoder;
import com.caldalio.umabase.geo.google.GoogleDirectionsGeoRouteEngine;
import com.caldalio.umabase.geo.google.GoogleGeoCoder;
import com.caldalio.umabase.geo.google.GooglePlacesWSGeoCoder;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.geo.GeoPoint;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * GeoCoderManager - allows to
 * - make geocode calls
 * - keep a cache of inverse geocoder lookups
 */
public class GeoCoderManager {
	
	/**
	 * Set by init; geoCoderLookup uses it to read the geocoding web service setting from the
	 * booking manager.
	 */
	private volatile AppController controller;
	
	/**
	 * Sits in front of inverseGeoCoder in geoCoderInverseLookup, keyed by latitude and longitude.
	 */
	private volatile InverseGeocodingCache inverseGeocodingCache;
	
	// geocode engines
	private volatile IGeoCoder geoCoder;
	/**
	 * Either the same instance as inverseGeoCoder or a separate GooglePlacesWSGeoCoder, chosen in
	 * init; close and prepareLazyGeoCoders compare references so a shared instance is handled only
	 * once.
	 */
	private volatile IGeoCoder geoCoderForPlaces;
	private volatile IInverseGeoCoder inverseGeoCoder;
	
	// web service geocoding
	private volatile IGeoCoder tGeoCoder;
	/**
	 * Three states: null means the setting has not been read yet, true sends lookups to tGeoCoder,
	 * and false skips it. After a tGeoCoder failure it is set to false and never read again,
	 * because the setting is only fetched while this is null.
	 */
	private volatile Boolean tGeocoderActive;
	
	// eta engine
	private volatile IGeoETAEngine geoETAEngine;
		
	// pending eta requests
	private volatile LinkedList<ETARequest>etaRequestList;
	/**
	 * Guards every access to etaRequestList, because requests are added on the caller's thread and
	 * removed from close or through _removeETARequest.
	 */
	private final Object etaRequestListLock = new Object();
	
	// geodirections engine
	private volatile GoogleDirectionsGeoRouteEngine directionsRouteEngine;
	
	public void init(AppController controller) {
		this.controller = controller;
		
		// inverse cache
		inverseGeocodingCache = new InverseGeocodingCache();
				
		// geocode engines
		inverseGeoCoder = new GoogleGeoCoder();
		inverseGeoCoder.init(controller);
		
		// using inverseGeoCoder as normal geoCoder
		geoCoder = (GoogleGeoCoder)inverseGeoCoder;
		
		// web service geocoding
		tGeoCoder = new TGeoCoder();
		tGeoCoder.init(controller);
		
		// using inverseGeoCoder for places if key is not defined
		if(StringUtils.isEmpty(controller.getString(R.string.custom_googleplaces_encoded_apikey))) {
			
			Debug.i("Using Google Geocoder for places");

			// geoCoder, inverseGeoCoder and geoCoderForPlaces now share one instance.
			geoCoderForPlaces = (GoogleGeoCoder)inverseGeoCoder;
			
		}
		
		else {
			
			Debug.i("Using Google Places Geocoder for places");
			geoCoderForPlaces = new GooglePlacesWSGeoCoder();
			geoCoderForPlaces.init(controller);
		}
		
		// directions engine
		// strings.xml -> custom_googlemapsWS_encoded_apikey
		String gmapsWSAPIKey = controller.getString(R.string.custom_googlemapsWS_encoded_apikey);
		
		// geoCoder was set just above to a GoogleGeoCoder, so only the key check decides this. The
		// engine receives the key that geoCoder returns, not the string checked here.
		if( 
			gmapsWSAPIKey != null && 
			gmapsWSAPIKey.length() > 0 &&
			geoCoder != null &&
			geoCoder instanceof GoogleGeoCoder
		) {
			
			directionsRouteEngine =  new GoogleDirectionsGeoRouteEngine(
				controller, 
				((GoogleGeoCoder)geoCoder).getGoogleMapsWSAPIKey()
			);
			
		}
		
		// ETA
		geoETAEngine = (IGeoETAEngine)this.inverseGeoCoder;
		
		// Until init reaches this line, close and addETARequest would fail on a null list.
		etaRequestList = new LinkedList<ETARequest>();
		
	}
	
	public void close() {
		
		inverseGeoCoder.close();
		
		// With init as written, geoCoder is the same object as inverseGeoCoder, so this branch is
		// skipped and the shared instance is closed once.
		if(geoCoder != inverseGeoCoder) {
			
			geoCoder.close();
		
		}
		
		if(geoCoderForPlaces != geoCoder) {
			
			// Reached only when init built a separate GooglePlacesWSGeoCoder.
			geoCoderForPlaces.close();
			
		}
		
		if(tGeoCoder != null) {
			tGeoCoder.close();
		}
		
		synchronized (etaRequestListLock) {
			// canceling all etaRequest
			for(Iterator<ETARequest> it = etaRequestList.iterator(); it.hasNext();) {
				
				ETARequest r = it.next();
				r.cancel();
				it.remove();
				
			}
		}
		
	}
	
	/**
	 * lookup with cache
	 */
	public String geoCoderInverseLookup(double latitude, double longitude) {
		
		String value = inverseGeocodingCache.get(latitude, longitude);
		
		// A null result from the engine is not cached, so the same point is looked up again on the
		// next call.
		if(value == null) {
		
			value = inverseGeoCoder.lookup(latitude, longitude);
			
			if(value != null) {
				inverseGeocodingCache.put(latitude, longitude, value);
			}
			
		}
		
		return value;
		
	}
	
	public void prepareLazyGeoCoders() {
		
		if(geoCoder != null && geoCoder instanceof ILazyGeoCoder) {
			((ILazyGeoCoder)geoCoder).prepare();
		}
		
		// The reference check keeps a shared instance from being prepared twice.
		if(
			geoCoderForPlaces != null && 
			geoCoderForPlaces != geoCoder && 
			geoCoderForPlaces instanceof ILazyGeoCoder
		) {
			
			((ILazyGeoCoder)geoCoderForPlaces).prepare();
		}
		
	}
	
	public GeoCoderResult geoCoderLookup(
			String address, 
			double latLowerBound, 
			double lonLowerBound, 
			GeoPoint currentLocation, 
			GeoPoint focus, 
			boolean forPlaces,
			int searchRadiusKM
	) {
		
		GeoCoderResult result = null;
		
		// config, only to compute this once
		if( tGeoCoder != null &&  tGeocoderActive == null ) {
			// If this call throws, tGeocoderActive stays null: tGeoCoder is skipped for this
			// lookup and the setting is read again on the next one.
			try {
				tGeocoderActive = controller.getCommonBookingManager().isGeocodingWSEnabled(controller.getContext());
			}
			catch(Throwable t) {
				Debug.e("Error in geoCoder config: ", t);
			}
		}
		
		try {
			
			// first attempt to use tGeoCoder
			if(tGeoCoder != null && tGeocoderActive != null && tGeocoderActive.booleanValue()) {
				
				result = tGeoCoder.lookup(
					address, 
					latLowerBound, 
					lonLowerBound, 
					currentLocation, 
					focus, 
					forPlaces,
					searchRadiusKM
				);
				
			}
			
			// use places engine if we have to search POI and tGeoCoder is not available
			else if (forPlaces) {
				
				result = geoCoderForPlaces.lookup(
					address, 
					latLowerBound, 
					lonLowerBound, 
					currentLocation, 
					focus, 
					forPlaces,
					searchRadiusKM
				);
				
			}
			
			// or default geo engine
			else {
				
				result = geoCoder.lookup(
					address, 
					latLowerBound,
					lonLowerBound, 
					currentLocation, 
					focus, 
					forPlaces,
					searchRadiusKM
				);
				
			}
				
		}
		// fallback to geocodeEngine
		catch(Exception ex) {
			
			Debug.e("Error in geoCoder lookup: ", ex);
			
			// error on TGeoCoder
			boolean tGeoCoderFailed = tGeoCoder != null && tGeocoderActive != null && tGeocoderActive;
			// Turning it off here makes the retry below use the default engine, and every later
			// lookup skips tGeoCoder for the life of this manager.
			if( tGeoCoderFailed ) {
				// disable tGeoCoder
				tGeocoderActive = false;
			}
			
			// falling back to recursion to use base geoCoder instead of tGeoCoder
			if(forPlaces || tGeoCoderFailed) {
				
				// The retry passes forPlaces as false, and tGeocoderActive is already false by
				// now, so it goes to the default geoCoder and cannot recurse a second time. A
				// failed non-places lookup on the default geoCoder gets no retry and returns null.
				result = geoCoderLookup(
					address, 
					latLowerBound, 
					lonLowerBound, 
					currentLocation, 
					focus, 
					false, // using geoCoder for places 
					searchRadiusKM
				);
				
			}
			
		}
		
		return result;
		
	}
	
	public void addETARequest(
		double srcLat,
		double srcLon,
		double destLat,
		double destLon,
		ETACallback callback
	) {
		
		ETARequest r = new ETARequest(
			srcLat,
			srcLon,
			destLat,
			destLon,
			callback,
			geoETAEngine,
			this
		);
		
		// The thread is attached to the request and added to the list before it starts, so close
		// can always find and cancel a running request.
		Thread t = new Thread(r, "ETARequest");
		
		r.setThread(t);
	
		synchronized (etaRequestListLock) {
			etaRequestList.add(r);
		}
		
		t.start();
		
	}
	
	/**
	 * Does nothing if the request is no longer listed, for example after close has already removed
	 * it.
	 */
	public void _removeETARequest(ETARequest r) {
		
		synchronized (etaRequestListLock) {
			etaRequestList.remove(r);
		}
		
	}
	
	public GeoDirectionsResult getDirections(
			double srcLat,
			double srcLon,
			double destLat,
			double destLon,
			Calendar departureTime,
			ArrayList<BookingAddress> addresses,
			boolean returnPolyline
	) {

		
		// Null when the maps web service key was empty at init; the method then logs a warning and
		// returns null.
		if(directionsRouteEngine != null) {
			
			try {
				return directionsRouteEngine.calculateRoute(
					srcLat,
					srcLon,
					destLat,
					destLon,
					departureTime,
					addresses,
					returnPolyline
				);
			}
			catch(Exception ex) {
				// Errors are logged and end in the same null result as a missing engine, so
				// callers cannot tell the two cases apart.
				Debug.e("getDirections: Error calculating route:", ex);
			}
			
		}
		else {
			Debug.w("No Directions engine. Check apikey form Maps API WS");
		}
		
		return null;
		
	}

	public GeoCoderResult searchFoursquarePOIs(double latCentre, double lonCentre, String query) throws Exception {
		// Always returns null and never throws, whatever the arguments.
		return null;
	}
	
}
