/*
 * Reports tracking for the current driver route held by DriverTrackingManager, and works out the
 * trip distance only once, at stop time, through a directions lookup from the route's origin to
 * the driver's current position. While recording, a monitor thread calls _checkStatus every three
 * seconds. Each tick reports a zero distance to the manager and sends the controller a status
 * whose duration comes from the current route's start time and whose GPS quality comes from the
 * last location's accuracy. A tick that finds recording off stops the monitor. stopRouteTracking,
 * _checkStatus and requestStatusUpdate all lock the engine, so a stop never interleaves with a
 * status tick.
 */
package com.caldalio.umabase.geo.routes.engines;

import android.location.Location;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.callbacks.routes.PrepareForRouteTrackingCallback;
import com.caldalio.umabase.controller.managers.DriverTrackingManager;
import com.caldalio.umabase.geo.directions.GeoDirectionsResult;
import com.caldalio.umabase.geo.routes.DriverRouteTrackingStatus;
import com.caldalio.umabase.geo.routes.IDriverTrackingEngine;
import com.caldalio.umabase.geo.routes.LastStoppedTripInfo;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;

import java.util.Calendar;

public class GoogleDirectionsDriverTrackingEngine implements IDriverTrackingEngine{
	private volatile AppController  controller;
	private volatile DriverTrackingManager manager;
	private volatile boolean        isRecording;
	private volatile long           currentRouteStartTS, lastStopTS;
	
	private volatile TrackingMonitor monitorTask;
	private volatile Thread          monitorThread;
	private volatile boolean         finishing;
	
	/**
	 * Every report to the manager and every status built here carries this one trip ID, whatever
	 * the route.
	 */
	private final static int FIX_LOCAL_TRIP_ID = 99999;
	
	@Override
	public void init(AppController controller,DriverTrackingManager manager) {
		this.controller = controller;
		this.manager    = manager;
		// Reset first, so a failed or empty load leaves it at zero.
		this.lastStopTS = 0L;
		
		// An error while loading the saved stop info is logged and does not abort init.
		try {
			LastStoppedTripInfo lastStopped = controller.getPersistenceManager().loadLastStoppedTripInfo();
			if( lastStopped != null ) this.lastStopTS = lastStopped.getLastStopTS();
		}
		catch(Throwable t) {
			Debug.e("DS: Error loading last stopped trip info",t);
		}
		
		// resume recording if a route was started but not finished
		DriverRoute currentRoute = manager.getCurrentRoute();
		// The engine starts out recording with that route's start time, but the monitor thread is
		// not launched here.
		if( currentRoute != null && currentRoute.hasOrigin() && !currentRoute.hasDestination() ) {
			this.isRecording = true;
			this.currentRouteStartTS = currentRoute.getTimeStart();
		}		
	}
	
	@Override
	public void close() {
		_stopTrackingMonitor();
	}
	

	@Override
	public String getPlatform() {
		return "googleDirections";
	}

	@Override
	public boolean isEnabled() {
		// Enabled requires init to have set the controller and the Maps key string resource to
		// resolve to a non-null value.
		return (controller     != null && 
				controller.getString(R.string.custom_googlemapsWS_encoded_apikey) != null);
	}

	@Override
	public boolean isUserLoggedIn() {
		return true;
	}

	/**
	 * This engine needs no login (isUserLoggedIn is always true), so preparing succeeds at once.
	 */
	@Override
	public void login(PrepareForRouteTrackingCallback listener) {
		if( listener != null ) listener.onPrepareForRouteTrackingOk();
	}
	
	@Override
	public void startRouteTracking(TakseeUIController ui) {
		// No enabled or login check guards this start; the controller is told tracking began
		// before the monitor launches.
		this.isRecording = true;
		
		
		controller.onRouteTrackingChanged(true,GoogleDirectionsDriverTrackingEngine.this.getPlatform());
		_startTrackingMonitor();
	}
	
	private Location _blockUntilGetCurrentLocation() {
		Location location;
		// If the last location is older than 5 minutes (60000*5 = 300000 ms), the last known GPS
		// fix is preferred, and the controller's last location is used only when there is no such
		// fix.
		if( controller.getLocationManager().isLastLocationOlderThan(60000L*5) ) {
			location = controller.getLocationManager().getLastKnownGPSLocation();
			
			if( location == null ) location = controller.getLastLocation();				
		}
		else 
			location = controller.getLastLocation();			
		
		return location;
	}
	
	@Override
	public synchronized void stopRouteTracking() {
		// finishing stays true for the whole stop, including the directions request, so
		// isFinishingRecording can tell a stop in progress from an idle engine.
		this.finishing   = true;
		this.isRecording = false;
		
		DriverRoute currentRoute = manager.getCurrentRoute();
		this.currentRouteStartTS = 0L;
		
		Location currentLocation = this._blockUntilGetCurrentLocation();
		
		// Stays -1 when there is no current route, no location or no directions result, and -1 is
		// then what the manager receives.
		int distance = -1;
		if( currentRoute != null && currentLocation != null ) {
			Calendar timeStart = Calendar.getInstance();
			timeStart.setTimeInMillis(currentRoute.getTimeStart());
			
			// Requests the route from the trip's origin to the driver's present position, with the
			// trip start as the departure time, and keeps the returned distance and encoded
			// overview polyline on the route.
			GeoDirectionsResult result = 
					controller.getGeoCoderManager().getDirections(currentRoute.getOriginLat(), 
							                                               currentRoute.getOriginLon(), 
							                                               currentLocation.getLatitude(), 
							                                               currentLocation.getLongitude(), 
							                                               timeStart, null, false);
			if( result != null ) {
				distance = result.getDistanceM();
				currentRoute.setRouteWayPoints( result.getEncodedOverviewPolyline() );
			}
		}
		
		// Reports the final distance with recording false before telling the controller that
		// tracking ended.
		this.manager._onStatusUpdated("googleDirections", FIX_LOCAL_TRIP_ID, 
				                           distance,
				                           false);
		
		controller.onRouteTrackingChanged(false,GoogleDirectionsDriverTrackingEngine.this.getPlatform());
		
		// Ends the monitor from the stopping thread; this does nothing if a tick has already
		// stopped it.
		_stopTrackingMonitor();
		this.finishing = false;
	}

	@Override
	public boolean isRecording() {
		return this.isRecording;
	}
	
	@Override
	public boolean isFinishingRecording() {
		return this.finishing;
	}
	
	@Override
	public synchronized void requestStatusUpdate() {
		// Has the same body as _checkStatus but can be called from any thread; the lock keeps it
		// from overlapping a monitor tick or a stop.
		this.manager._onStatusUpdated("googleDirections", FIX_LOCAL_TRIP_ID, 0, this.isRecording());
		
		DriverRouteTrackingStatus status = _buildStatus();
		if( !this.isRecording() ) {
			_stopTrackingMonitor();
		}		
		
		controller.onRouteTrackingStatus(status,GoogleDirectionsDriverTrackingEngine.this.getPlatform());
	}
	
	private DriverRouteTrackingStatus _buildStatus() {
		DriverRouteTrackingStatus status = new DriverRouteTrackingStatus();
		
		DriverRoute currentRoute = manager.getCurrentRoute();
		// Recomputed from the manager's current route on every build, so the start time follows
		// that route rather than what startRouteTracking saw; with no route, or a route that has a
		// destination, it stays 0.
		this.currentRouteStartTS = 0L;
		if( currentRoute != null && currentRoute.hasOrigin() && !currentRoute.hasDestination() ) {
			this.currentRouteStartTS = currentRoute.getTimeStart();
		}
		
		if( Debug.DEBUG ) {
			Debug.d("GoogleDirectionsDriverTrackingEngine._buildStatus: currentRoute="+currentRoute);
			Debug.d("GoogleDirectionsDriverTrackingEngine._buildStatus: currentRouteStartTS="+this.currentRouteStartTS);
		}
		
		// For example, a route started 90000 ms ago gives a duration of 90000 ms; a start of 0
		// gives 0.
		if( this.currentRouteStartTS > 0L ) {
			status.setDurationMS(System.currentTimeMillis()-this.currentRouteStartTS);
		}
		else status.setDurationMS(0L);
		
		status.setStartTS(this.currentRouteStartTS);
		status.setGPSStatus(_buildGPSStatus());
		// Distance is always 0 in these periodic statuses; the real distance is computed only in
		// stopRouteTracking.
		status.setDistanceM(0);
		status.setTripID(FIX_LOCAL_TRIP_ID);
		status.setTripStatus(DriverRouteTrackingStatus.TripStatus.GOOD_TRIP);
		status.setGPSEnabled(controller.getLocationManager().isGPSEnabled());
		status.setRecording(this.isRecording);
		status.setConnectivity(true);
		
		return status;
	}
	
	private DriverRouteTrackingStatus.GPSStatus _buildGPSStatus() {
		DriverRouteTrackingStatus.GPSStatus gpsStatus = DriverRouteTrackingStatus.GPSStatus.UNKNOWN;
		
		Location lastLocation = controller.getLastLocation();
		if( lastLocation != null && lastLocation.hasAccuracy() ) {
			float accuracy = lastLocation.getAccuracy();			
			// Accuracy is a radius in metres: 12 or less is GOOD, above 24 is BAD and anything
			// between is REGULAR, so 18 m gives REGULAR; no location or no accuracy value gives
			// UNKNOWN.
			gpsStatus =
					(accuracy <= 12f)? DriverRouteTrackingStatus.GPSStatus.GOOD:
							((accuracy >24f)? DriverRouteTrackingStatus.GPSStatus.BAD:
								DriverRouteTrackingStatus.GPSStatus.REGULAR);
		}
		else 
			gpsStatus = DriverRouteTrackingStatus.GPSStatus.UNKNOWN;
		
		return gpsStatus;
	}
	
	@Override
	public void onUserLogout() {
		// Only an active recording is stopped, and the stop is handed to AsyncUtils.execute
		// instead of running inline, since stopRouteTracking makes a synchronous directions
		// request and waits for the engine lock.
		if (this.isRecording)  {
			AsyncUtils.execute(new Runnable() {
				public void run() {
					GoogleDirectionsDriverTrackingEngine.this.stopRouteTracking();
				}
			});
		}
	}
	
	@Override
	public void onUserUpdated(User user) {
	}
	
	private synchronized void _startTrackingMonitor() {
		if( this.monitorThread == null) {
			this.monitorTask = new TrackingMonitor(this);
			this.monitorThread = new Thread( this.monitorTask , "GDDriverTrackingMonitor" );
			this.monitorThread.start();
		}
	}
	
	private synchronized void _stopTrackingMonitor() {
		if( this.monitorThread != null) {
			if( this.monitorTask != null ) {
				this.monitorTask.cancel();
				this.monitorTask = null;
			}
			
			this.monitorThread.interrupt();
			this.monitorThread = null;
		}
	}
	
	private static class TrackingMonitor implements Runnable {
		private static final long INTERVAL_TIME_MS = 3000L;
		private volatile GoogleDirectionsDriverTrackingEngine engine;
		private volatile boolean stop;
		
		public TrackingMonitor(GoogleDirectionsDriverTrackingEngine engine ) {
			this.engine = engine;
		}
		public void cancel() {
			this.stop = true;
		}
		public void run() {
			// Any exception, including the InterruptedException raised by the interrupt in
			// _stopTrackingMonitor, is caught and the loop re-checks stop, so cancel is what ends
			// it.
			while( !this.stop ) {
				try {
					this.engine._checkStatus();
				
					// Skips the sleep when the tick itself stopped the monitor, so the loop exits
					// at once.
					if( !this.stop ) {
						Thread.sleep(INTERVAL_TIME_MS);
					}
				}
				catch(Exception e) {
				}
			}
			this.engine = null;
		}
	}
	
	private synchronized void _checkStatus() {
		this.manager._onStatusUpdated("googleDirections", FIX_LOCAL_TRIP_ID, 0, this.isRecording());
		
		DriverRouteTrackingStatus status = _buildStatus();
		if( !this.isRecording() ) {
			// This runs on the monitor thread itself: cancel sets the flag that the loop checks
			// next, and because that flag also skips the sleep, the interrupt has no wait to cut
			// short.
			_stopTrackingMonitor();
		}		
		
		controller.onRouteTrackingStatus(status,GoogleDirectionsDriverTrackingEngine.this.getPlatform());
	}
}
