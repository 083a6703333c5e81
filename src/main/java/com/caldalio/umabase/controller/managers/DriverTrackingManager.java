/*
 * Manages driver route tracking: it builds tracking engines, records the route being driven, and
 * talks to the tracking server through a client created in init. Engines report status changes,
 * which are handed to a background task. Those reports decide when the current route is registered
 * on the server as started and when it is finished. Other methods create, repeat, update, delete,
 * list and send routes, and cache per-travel-program tracking config. It also keeps passenger
 * state for a route shared by another driver, and sends join, sharing and finish events for it.
 * Instance methods marked synchronized serialize changes to the recording route, while a static
 * lock guards finishing a shared route.
 */
package com.caldalio.umabase.controller.managers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.caldalio.umabase.R;
import com.caldalio.umabase.apiclient.IDriverTrackingClient;
import com.caldalio.umabase.apiclient.impl.t.TDriverTrackingClient;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.AppControllerListener;
import com.caldalio.umabase.controller.callbacks.routes.CreateUserFromTrackingPlatformCallback;
import com.caldalio.umabase.controller.callbacks.routes.DriverTrackingConfigCallback;
import com.caldalio.umabase.controller.callbacks.routes.GetDriverRouteDetailsCallback;
import com.caldalio.umabase.controller.callbacks.routes.GetUserRoutesCallback;
import com.caldalio.umabase.controller.callbacks.routes.PrepareForRouteTrackingCallback;
import com.caldalio.umabase.controller.callbacks.routes.ProcessDeleteRouteCallback;
import com.caldalio.umabase.controller.callbacks.routes.ProcessFinishAutoRouteCallback;
import com.caldalio.umabase.controller.callbacks.routes.ProcessNewAutoRouteCallback;
import com.caldalio.umabase.controller.callbacks.routes.ProcessNewManualRouteCallback;
import com.caldalio.umabase.controller.callbacks.routes.ProcessSendRoutesCallback;
import com.caldalio.umabase.controller.callbacks.routes.ProcessUpdateRouteCallback;
import com.caldalio.umabase.controller.callbacks.routes.SendSharedRouteEventCallback;
import com.caldalio.umabase.geo.routes.IDriverTrackingEngine;
import com.caldalio.umabase.geo.routes.engines.GoogleDirectionsDriverTrackingEngine;
import com.caldalio.umabase.geo.routes.engines.TDSHybridDriverTrackingEngine;
import com.caldalio.umabase.geo.routes.engines.TDriverTrackingEngine;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.model.routes.DriverRouteDetails;
import com.caldalio.umabase.model.routes.DriverRouteHeader;
import com.caldalio.umabase.model.routes.RouteTrackingConfig;
import com.caldalio.umabase.model.routes.RouteTrackingConfigMap;
import com.caldalio.umabase.model.routes.ShareRouteEventResponse;
import com.caldalio.umabase.model.routes.SimpleDriverRoute;
import com.caldalio.umabase.model.routes.TrackingLocation;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.services.ShareRouteService;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.net.GetObjectResult;

import java.util.ArrayList;
import java.util.HashMap;

public class DriverTrackingManager {
	public static final boolean TEST_REPLACE_DS_WITH_BUILTIN = false;
	public static final boolean TEST_REPLACE_DS_WITH_HYBRID = false;


	public static final String PLATFORM_GOOGLEDIRECTIONS = "googleDirections";
	public static final String PLATFORM_BUILTIN = "builtin";
	public static final String PLATFORM_TEST = "dummyTest";

	/**
	 * Also the key under which the hybrid engine is stored, and the fallback engine for any
	 * platform with no engine of its own.
	 */
	public static final String PLATFORM_DS = "telraVio";

	public static final String SHAREROUTEEVENT_FINISH = "finish";
	public static final String SHAREROUTEEVENT_JOIN = "join";
	public static final String SHAREROUTEEVENT_SHARING = "sharing";

	/**
	 * Static, so it is one lock for every instance and is separate from the instance monitor used
	 * by the synchronized methods.
	 */
	private static final Object finishSharedRouteLock = new Object();

	private AppController controller;
	private volatile IDriverTrackingClient client;

	/**
	 * Route being recorded now, or null. It is read without a lock by getCurrentRoute, and every
	 * write goes through _setCurrentRecordingRoute, which also persists it.
	 */
	private volatile DriverRoute currentRecordingRoute;

	/**
	 * Zero means the user is not riding as a passenger on a shared route;
	 * setCurrentRouteIdAsPassenger(0, ...) returns to that state.
	 */
	private volatile long currentRouteIdAsPassenger;
	private volatile long currentTPIdAsPassenger;
	private volatile long currentPPIdAsPassenger;

	/**
	 * Route tracking config keyed by travel program id. It is never null once init has run.
	 */
	private volatile RouteTrackingConfigMap lastDriverRouteConfigByTP;
	private volatile Location autoStartRouteOriginLoc;

	/**
	 * Last device trip id registered on the server for the DS platform. It is persisted on every
	 * change, and a negative value is treated as not yet known (see getRoutes).
	 */
	private volatile int lastDSLocalTripID;
	private volatile boolean finishingSharedRouteAsPassenger = false;

	/**
	 * Filled once on the main thread by _initEngines. It stays empty until that posted task runs,
	 * so lookups made earlier find no engine.
	 */
	private final HashMap<String, IDriverTrackingEngine> engineByPlatform = new HashMap<String, IDriverTrackingEngine>(2);

	/**
	 * Must be called before any other method, because the client, the cached config map and the
	 * restored recording route are all set up here. Engines are built only for a stored user with
	 * a positive id and driver tracking enabled. Otherwise they are built later by onUserUpdated.
	 */
	public void init(AppController controller){
		this.controller = controller;
		this.lastDSLocalTripID = controller.getPersistenceManager().loadlastDSLocalTripID();
		if (Debug.DEBUG){
			Debug.d("DriverTrackingManager.init.lastDSLocalTripID: "  + this.lastDSLocalTripID);
		}

		client = new TDriverTrackingClient();
		client.init(controller);

		currentRecordingRoute = controller.getPersistenceManager().loadCurrentRecordingRoute();
		try{
			// A failed load is only logged, and the null check below then replaces the config with
			// an empty map.
			lastDriverRouteConfigByTP = controller.getPersistenceManager().loadLastDriverRouteConfig();
		}
		catch(Throwable t){
			Debug.e("Error loading routes config", t);
		}
		if (Debug.DEBUG){
			Debug.d("DriverTrackingManager.init.lastDriverRouteConfigByTP: "  + lastDriverRouteConfigByTP);
		}

		if (lastDriverRouteConfigByTP == null){
			lastDriverRouteConfigByTP = new RouteTrackingConfigMap();
		}
		User currUser = controller.getCurrentUser();
		if (currUser!=null && currUser.getId()>0 && currUser.isEnableDriverTracking()){
			_initEngines();
		}
	}

	/**
	 * Engines stay in the map after closing, and a failure in one engine does not stop the others
	 * from being closed.
	 */
	public void close(){
		if (engineByPlatform.size()>0){
			for(IDriverTrackingEngine iDriverTrackingEngine : engineByPlatform.values()){
				try{
					iDriverTrackingEngine.close();
				}
				catch(Throwable t){
					// errors while closing an engine are ignored
				}
			}
		}
	}

	/**
	 * Building is posted to the main looper, so this returns before any engine exists. The size
	 * check inside the task makes repeated requests harmless.
	 */
	private void _initEngines(){
		final DriverTrackingManager manager = this;
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				// Engines are built only once, even when creation was requested more than once.
				if (engineByPlatform.size()>0){
					return;
				}
				IDriverTrackingEngine driverTrackingEngine = new TDSHybridDriverTrackingEngine();
				driverTrackingEngine.init(controller, manager);
				engineByPlatform.put(PLATFORM_DS, driverTrackingEngine);

				driverTrackingEngine = new GoogleDirectionsDriverTrackingEngine();
				driverTrackingEngine.init(controller, manager);
				engineByPlatform.put(PLATFORM_GOOGLEDIRECTIONS, driverTrackingEngine);

				driverTrackingEngine = new TDriverTrackingEngine();
				driverTrackingEngine.init(controller, manager);
				engineByPlatform.put(PLATFORM_BUILTIN, driverTrackingEngine);
			}
		};

		// engines are created on the main thread
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * An unknown or null platform falls back to the DS engine. The result is null only while no
	 * engines have been built.
	 */
	private IDriverTrackingEngine _getEngine(String platform){
		IDriverTrackingEngine result = engineByPlatform.get(platform);
		if (result==null){
			result = engineByPlatform.get(PLATFORM_DS);
		}
		return result;
	}

	/**
	 * Reports exactly one outcome through the callback: a login started on the engine, immediate
	 * success when already logged in, or an error when there is no enabled engine.
	 */
	public void prepareForRouteTracking(String platform, PrepareForRouteTrackingCallback callback){
		IDriverTrackingEngine engine = _getEngine(platform);
		if (engine!=null && engine.isEnabled()){
			if (!engine.isUserLoggedIn()){
				engine.login(callback);
			}
			else{
				callback.onPrepareForRouteTrackingOk();
			}
		}
		else{
			callback.onPrepareForRouteTrackingError(controller.getString(R.string.driverroutetracking_errors_prepare_no_engine));
		}
	}

	/**
	 * Returns false until _initEngines has run, because the map is still empty.
	 */
	public boolean isAnyEngineEnabled(){
		boolean result = false;
		for (IDriverTrackingEngine engine : engineByPlatform.values()) {
			if (engine.isEnabled()){
				result = true;
				break;
			}
		}
		return result;
	}

	public boolean isEngineEnabled(String platform){
		IDriverTrackingEngine engine = _getEngine(platform);
		return engine != null && engine.isEnabled();
	}

	public boolean isEngineUserLoggedIn(String platform){
		IDriverTrackingEngine engine = _getEngine(platform);
		return engine != null && engine.isUserLoggedIn();
	}

	/**
	 * lastKnownLocation must not be null, since its coordinates are read at once. The origin
	 * coordinates are set right away. The reverse geocode, storing the route as current, and
	 * starting the engine then run in the background in that order.
	 */
	public synchronized void startRouteTracking(final TakseeUIController tuiController, final String platform, final long currPPId, final long currTPId, Location lastKnownLocation){
		final IDriverTrackingEngine engine = _getEngine(platform);
		if (engine!=null){
			// The hybrid engine enables its built-in tracker only when the cached config for this
			// travel program asks for it. A missing config means the built-in tracker is off.
			if (engine instanceof TDSHybridDriverTrackingEngine){
				RouteTrackingConfig driverRouteConfig = getLastDriverRouteConfig(currTPId);
				boolean builtInEngine = (driverRouteConfig != null && driverRouteConfig.getEnableBuiltInTracker());
				((TDSHybridDriverTrackingEngine)engine).setEnableBuiltInEngine(builtInEngine);
			}

			// Uses the engine's own platform rather than the argument, so a route started through
			// the DS fallback is tagged with the DS platform and later status reports from that
			// engine match it.
			final DriverRoute autoRoute = createNewAutoRoute(currPPId, currTPId, engine.getPlatform());

			final Location location = lastKnownLocation;

			autoRoute.setOriginLat(location.getLatitude());
			autoRoute.setOriginLon(location.getLongitude());

			AsyncUtils.execute(new Runnable(){
				@Override
				public void run() {
					String address = controller.getGeoCoderManager().geoCoderInverseLookup(location.getLatitude(), location.getLongitude());
					if (address != null) {
						autoRoute.setOriginAddressString(address);
						_updatePersistentCurrentRecordingRouteIfMatch(autoRoute);
					}
					// The route is made current before the engine starts, so that the first status
					// report finds a route with a matching platform.
					_setCurrentRecordingRoute(autoRoute);
					engine.startRouteTracking(tuiController);
				}
			});
		}
	}

	/**
	 * The only writer of currentRecordingRoute. Persisting here keeps the stored copy in step with
	 * memory, including when the route is cleared with null.
	 */
	private synchronized void _setCurrentRecordingRoute(DriverRoute recordingRoute){
		currentRecordingRoute = recordingRoute;
		controller.getPersistenceManager().saveCurrentRecordingRoute(currentRecordingRoute);
	}

	/**
	 * Saves only when the argument is the very same object held as current (reference equality),
	 * so a route that was replaced in the meantime is not written over the newer one.
	 */
	private synchronized void _updatePersistentCurrentRecordingRouteIfMatch(DriverRoute route){
		if (currentRecordingRoute!=null && currentRecordingRoute==route){
			controller.getPersistenceManager().saveCurrentRecordingRoute(route);
		}
	}

	/**
	 * Returns at once; the destination lookup and the engine stop run in the background.
	 */
	public synchronized void stopRouteTracking(final String platform){
		AsyncUtils.execute(new Runnable(){
			@Override
			public void run() {
				_stopRouteTrackingAsync(platform);
			}
		});
	}

	/**
	 * Fills in the destination of the current route before the engine is stopped, so the finished
	 * route carries its end point and, when geocoding succeeds, its end address.
	 */
	private synchronized void _stopRouteTrackingAsync(final String platform){
		final IDriverTrackingEngine engine = _getEngine(platform);
		if (engine != null){
			Location lastKnownLocation;
			// When the last location is older than 300000, a fresh GPS fix is preferred. If there
			// is none, it falls back to the controller's last location.
			if (controller.getLocationManager().isLastLocationOlderThan(300000L)){
				lastKnownLocation = controller.getLocationManager().getLastKnownGPSLocation();
				if (lastKnownLocation==null){
					lastKnownLocation = controller.getLastLocation();
				}
			}
			else{
				lastKnownLocation = controller.getLastLocation();
			}

			if (currentRecordingRoute != null && lastKnownLocation!=null){
				// Coordinates of exactly (0, 0) are treated as no fix and leave the destination
				// unset.
				boolean locationIsValid = !(lastKnownLocation.getLongitude() == 0 && lastKnownLocation.getLatitude() == 0);
				if (locationIsValid){
					currentRecordingRoute.setDestinationLat(lastKnownLocation.getLatitude());
					currentRecordingRoute.setDestinationLon(lastKnownLocation.getLongitude());
					String address = controller.getGeoCoderManager().geoCoderInverseLookup(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
					if (address != null) {
						currentRecordingRoute.setDestinationAddressString(address);
					}
				}
			}
			engine.stopRouteTracking();
		}
	}

	public void requestStatusUpdate(String platform){
		IDriverTrackingEngine engine = _getEngine(platform);
		if (engine != null){
			engine.requestStatusUpdate();
		}
	}

	/**
	 * Hands the status report to a background task, so the caller never waits on the network calls
	 * that _syncOnStatusUpdated may make.
	 */
	public void _onStatusUpdated(final String platform, final int localTripId, final int totalDistanceM, final boolean isRecording){
		AsyncUtils.execute(new Runnable(){
			@Override
			public void run() {
				_syncOnStatusUpdated(platform, localTripId, totalDistanceM, isRecording);
			}
		});
	}

	/**
	 * Only reports for the platform of the current route are handled. Example: the current route
	 * has device trip 0 and the report is tripId 8 while recording, so the route is registered as
	 * started. A later report of tripId 8 while recording only updates the distance. A report that
	 * is not recording, for a route with device trip 8, clears the route and finishes it on the
	 * server.
	 */
	private synchronized void _syncOnStatusUpdated(String platform, int localTripId, int totalDistanceM, boolean isRecording){
		DriverRoute currRoute = currentRecordingRoute;
		if (Debug.DEBUG){
			Debug.d("DriverTrackingManager._syncOnStatusUpdated: " +
					"platform=" + platform +
					" localTripId=" + localTripId +
					" totalDistanceM=" + totalDistanceM +
					" isRecording=" + isRecording +
					" currRoute=" + currRoute
			);
		}

		if (currRoute!=null && platform.equals(currRoute.getPlatform())){
			// A recording report with a trip id different from the route's means the device
			// started a new trip.
			if (localTripId>0 && isRecording && currRoute.getDeviceTripId()!=localTripId){
				if (!_isIgnorableDSNewRouteWithLastRouteLocalIdEvent(platform, localTripId)){
					_onAutoRouteStarted(platform, localTripId);
				}
				else{
					Debug.d("DriverTrackingManager._syncOnStatusUpdated: Seems like a new DS route started, but has a previous localTripId, so this event will be ignored until the new localTripId appears");
				}
			}
			else if (localTripId>0 && isRecording){
				currRoute.setDistanceMeters(totalDistanceM);
				_setCurrentRecordingRoute(currRoute);
			}
			else if (currRoute.getDeviceTripId()>0){
				_setCurrentRecordingRoute(null);
				_onAutoRouteFinished(currRoute);
			}
		}
	}

	/**
	 * The DS engine can report the previous trip id while a new trip starts. Example: the last
	 * registered id is 7 and a report says 7, so it is ignored. A later report of 8 starts the
	 * route.
	 */
	private boolean _isIgnorableDSNewRouteWithLastRouteLocalIdEvent(String platform, int localTripId) {
		return PLATFORM_DS.equals(platform) && _getLastDSLocalTripID()==localTripId;
	}

	private int _getLastDSLocalTripID(){
		return this.lastDSLocalTripID;
	}

	private void _setLastDSLocalTripID(int lastId){
		this.lastDSLocalTripID = lastId;
		controller.getPersistenceManager().saveLastDSLocalTripID(lastId);
	}

	/**
	 * Stores the device trip id on the current route, then registers it on the server
	 * synchronously while holding the instance lock. On success the server's returned route
	 * replaces the current one. On failure the engine is stopped and the controller is told that
	 * the route was cancelled.
	 */
	private synchronized void _onAutoRouteStarted(String platform, int localTripId) {
		final IDriverTrackingEngine engine = _getEngine(platform);
		if (Debug.DEBUG){
			Debug.d("DriverTrackingManager._onAutoRouteStarted: ");
		}

		final DriverRoute currRoute = currentRecordingRoute;
		if (currRoute!=null){
			if (currRoute.getDeviceTripId()!=localTripId){
				currRoute.setDeviceTripId(localTripId);

				processNewAutoRoute(controller.getContext(), currRoute, new ProcessNewAutoRouteCallback(){
					@Override
					public void onAutoRouteCreationOk(DriverRoute returnedRoute) {
						if (Debug.DEBUG){
							Debug.d("DriverTrackingManager.onAutoRouteCreationOk: " + returnedRoute);
						}
						_setCurrentRecordingRoute(returnedRoute);
					}

					@Override
					public void onAutoRouteCreationError(String error) {
						if (Debug.DEBUG){
							Debug.d("DriverTrackingManager.onAutoRouteCreationError: " + error);
						}

						engine.stopRouteTracking();
						controller.onDriverRouteAutoCancelled(error);
					}
				});
			}
		}
	}

	/**
	 * The caller has already cleared the current route, so it is cleared again here only after the
	 * server accepts the finish. On error nothing further happens beyond logging.
	 */
	public void _onAutoRouteFinished(DriverRoute route){
		if (Debug.DEBUG){
			Debug.d("DriverTrackingManager._onAutoRouteFinished: ");
		}

		processFinishAutoRoute(controller.getContext(), route, new ProcessFinishAutoRouteCallback(){
			@Override
			public void onAutoRouteFinishOk(DriverRoute route) {
				if (Debug.DEBUG){
					Debug.d("DriverTrackingManager.onAutoRouteFinishOk: ");
				}
				_setCurrentRecordingRoute(null);
				controller.onAutoDriverRouteFinished(route);
			}

			@Override
			public void onAutoRouteFinishError(String error) {
				if (Debug.DEBUG){
					Debug.d("DriverTrackingManager.onAutoRouteFinishError: " + error);
				}
			}
		});
	}

	/**
	 * The client's own error replaces any error from a caught exception, but only when a result
	 * object came back. A full, unfiltered list is also used to initialize the last DS trip id
	 * when it is still unknown.
	 */
	public void getRoutes(Context context, GetUserRoutesCallback callback, long userIdForRoutes, String platformFilter, int limit){
		GetObjectResult<ArrayList<DriverRouteHeader>> routes = null;

		String errorMsg = null;
		try{
			routes = client.getRoutes(context, userIdForRoutes, platformFilter, limit, false);
		}
		catch(Throwable t){
			Debug.e("DriverTrackingManager.getRoutes: Error processing request", t);
			errorMsg = context.getString(R.string.tbooking_error_genericError);
		}
		if (routes != null){
			errorMsg = routes.getError();
		}

		if (errorMsg!=null){
			_trackClientError("getRoutes: [" + errorMsg +"]");
		}
		if (routes!=null && errorMsg==null){
			if (_getLastDSLocalTripID()<0 && platformFilter==null) {
				_checkRecentServerRoutesToInitLastDSLocalTripID(routes.getRequestedObject());
			}

			callback.onGetRoutes(routes.getRequestedObject(), false);
		}
		else{
			callback.onGetRoutesError(errorMsg);
		}
	}

	/**
	 * Treats the first route of the first header as the most recent one and fetches its details
	 * synchronously. A failed fetch and any exception are only logged or ignored.
	 */
	private void _checkRecentServerRoutesToInitLastDSLocalTripID(ArrayList<DriverRouteHeader> allRoutes){
		try{
			if (allRoutes!= null && !allRoutes.isEmpty()){
				DriverRouteHeader mostRecentRouteHeader = allRoutes.get(0);
				if (mostRecentRouteHeader !=null && mostRecentRouteHeader.getRouteCount()>0){
					SimpleDriverRoute mostRecentSimpleRoute = mostRecentRouteHeader.getRoutes().get(0);
					if (mostRecentSimpleRoute!=null){
						getRouteDetailFromServer(controller.getContext(), mostRecentSimpleRoute.getId(), new GetDriverRouteDetailsCallback(){
							@Override
							public void onGetRouteDetailsOk(DriverRouteDetails details) {
								_checkMostRecentServerRouteToInitLastDSLocalTripID(details);
							}

							@Override
							public void onGetRouteDetailsError(String error) {

							}
						});
					}
				}
			}
		}
		catch(Exception e){
			Debug.e("DriverTrackingManager._checkRecentServerRoutesToInitLastDSLocalTripID error", e);
		}
	}

	/**
	 * Adopts the server's device trip id only for a DS route, only while the local value is still
	 * unknown, and only when the id is above 1. Example: a server value of 5 sets the id to 5,
	 * while 1 or 0 leaves it unknown.
	 */
	private void _checkMostRecentServerRouteToInitLastDSLocalTripID(DriverRouteDetails details){
		if (details!=null && PLATFORM_DS.equals(details.getRoute().getPlatform()) && _getLastDSLocalTripID()<0){
			int mostRecentLocalTripFromServer = (int) details.getRoute().getDeviceTripId();
			if (mostRecentLocalTripFromServer>1){
				_setLastDSLocalTripID(mostRecentLocalTripFromServer);
				if (Debug.DEBUG){
					Debug.i("DriverTrackingManager._checkMostRecentServerRouteToInitLastDSLocalTripID last trip id initialized with=" + mostRecentLocalTripFromServer);
				}
			}
		}
	}

	/**
	 * Calls the client synchronously, and so should not run on the main thread. Failures are
	 * recorded as usage events before the error callback is called.
	 */
	public void processNewManualRoute(Context context, DriverRoute route, ProcessNewManualRouteCallback callback){
		GetObjectResult<DriverRoute> result = null;

		String errorMsg = null;
		try{
			result = client.processNewManualRoute(context, route);
		}
		catch(Throwable t){
			Debug.e("DriverTrackingManager.processNewManualRoute: Error processing request", t);
			errorMsg = context.getString(R.string.tbooking_error_genericError);
		}
		if (result != null){
			errorMsg = result.getError();
		}

		if (errorMsg!=null){
			_trackClientError("processNewManualRoute: [" + errorMsg +"]");
		}
		if (errorMsg==null){
			callback.onManualRouteCreationOk(result.getRequestedObject());
		}
		else{
			callback.onManualRouteCreationError(errorMsg);
		}
	}

	/**
	 * The DS trip id is saved before the success callback runs, so a later status report that
	 * repeats that id is ignored as already registered.
	 */
	public void processNewAutoRoute(Context context, DriverRoute route, ProcessNewAutoRouteCallback callback){
		GetObjectResult<DriverRoute> result = null;

		String errorMsg = null;
		try{
			result = client.processNewAutoRoute(context, route);
		}
		catch(Throwable t){
			Debug.e("DriverTrackingManager.processNewAutoRoute: Error processing request", t);
			errorMsg = context.getString(R.string.tbooking_error_genericError);
		}
		if (result != null){
			errorMsg = result.getError();
		}

		if (errorMsg!=null){
			_trackClientError("processNewAutoRoute: [" + errorMsg +"]");
		}
		if (errorMsg==null){
			if (PLATFORM_DS.equals(route.getPlatform())){
				_setLastDSLocalTripID((int) route.getDeviceTripId());
			}

			callback.onAutoRouteCreationOk(result.getRequestedObject());
		}
		else{
			callback.onAutoRouteCreationError(errorMsg);
		}
	}

	/**
	 * The success callback receives the route passed in, not the server's result object.
	 */
	public void processFinishAutoRoute(Context context, DriverRoute route, ProcessFinishAutoRouteCallback callback){
		GetObjectResult<DriverRoute> result = null;

		String errorMsg = null;
		try{
			result = client.processFinishAutoRoute(context, route);
		}
		catch(Throwable t){
			Debug.e("DriverTrackingManager.processFinishAutoRoute: Error processing request", t);
			errorMsg = context.getString(R.string.tbooking_error_genericError);
		}
		if (result != null){
			errorMsg = result.getError();
		}

		if (errorMsg!=null){
			_trackClientError("processFinishAutoRoute: [" + errorMsg +"]");
		}
		if (errorMsg==null){
			callback.onAutoRouteFinishOk(route);
		}
		else{
			callback.onAutoRouteFinishError(errorMsg);
		}
	}

	private void _trackClientError(String errorMsg){
		controller.trackUsageEvent("Alert_Error", "Error", errorMsg);
	}

	/**
	 * Only the payment profile and travel program are set. Platform, start time and distance type
	 * are left at their defaults.
	 */
	public DriverRoute createNewManualRoute(long currPPId, long currTPId){
		DriverRoute result = new DriverRoute();
		result.setIdPaymentProfile(currPPId);
		result.setIdTravelProgram(currTPId);
		return result;
	}

	/**
	 * Stamps the start time with the current wall-clock time and tags the route with the engine
	 * platform that status reports are matched against.
	 */
	public DriverRoute createNewAutoRoute(long currPPId, long currTPId, String platform){
		DriverRoute result = new DriverRoute();
		result.setIdPaymentProfile(currPPId);
		result.setIdTravelProgram(currTPId);
		result.setPlatform(platform);
		result.setTimeStart(System.currentTimeMillis());
		result.setDistanceType(3);
		return result;
	}

	/**
	 * Any error message, or a missing result, leads to the error callback. The message may be null
	 * if the client returned no result and no exception was thrown.
	 */
	public void getRouteDetailFromServer(Context context, long routeId, GetDriverRouteDetailsCallback callback){
		GetObjectResult<DriverRouteDetails> resultAux = null;
		String errorMsg = null;
		try{
			resultAux = client.getRouteDetails(context, routeId);
		}
		catch(Throwable t){
			Debug.e("DriverTrackingManager.getRouteDetailFromServer: Error processing request", t);
			errorMsg = context.getString(R.string.tbooking_error_genericError);
		}
		if (resultAux!=null){
			errorMsg = resultAux.getError();
		}
		if (errorMsg!=null){
			_trackClientError("getRouteDetailFromServer: [" + errorMsg +"]");
		}

		if (errorMsg==null && resultAux!=null){
			callback.onGetRouteDetailsOk(resultAux.getRequestedObject());
		}
		else{
			callback.onGetRouteDetailsError(errorMsg);
		}
	}

	public DriverRoute createRepeatedRoute(DriverRoute lastRoute){
		return createRepeatedRoute(lastRoute, false);
	}

	public DriverRoute createReverseRoute(DriverRoute lastRoute){
		return createRepeatedRoute(lastRoute, true);
	}

	/**
	 * Copies the travel program, payment profile and start time, and sets distance type 2. With
	 * reverse, origin and destination swap and the intermediate addresses are copied in reverse
	 * order, so [A, B, C] becomes [C, B, A]. Null entries are dropped in both directions.
	 */
	private DriverRoute createRepeatedRoute(DriverRoute lastRoute, boolean reverse){
		DriverRoute result = new DriverRoute();

		result.setIdTravelProgram(lastRoute.getIdTravelProgram());
		result.setIdPaymentProfile(lastRoute.getIdPaymentProfile());
		result.setDistanceType(2);

		result.setTimeStart(lastRoute.getTimeStart());

		if (reverse){
			result.setDestinationAddressString(lastRoute.getOriginAddressString());
			result.setDestinationLat(lastRoute.getOriginLat());
			result.setDestinationLon(lastRoute.getOriginLon());

			result.setOriginAddressString(lastRoute.getDestinationAddressString());
			result.setOriginLat(lastRoute.getDestinationLat());
			result.setOriginLon(lastRoute.getDestinationLon());

			if (lastRoute.getAddresses()!=null){
				ArrayList<BookingAddress> addresses = new ArrayList<BookingAddress>(lastRoute.getAddresses().size());
				for (int k=lastRoute.getAddresses().size()-1; k>=0; k--){
					BookingAddress aux = _copyAddress(lastRoute.getAddresses().get(k));
					if (aux!=null){
						addresses.add(aux);
					}
				}
				result.setAddresses(addresses);
			}
		}
		else{
			result.setDestinationAddressString(lastRoute.getDestinationAddressString());
			result.setDestinationLat(lastRoute.getDestinationLat());
			result.setDestinationLon(lastRoute.getDestinationLon());

			result.setOriginAddressString(lastRoute.getOriginAddressString());
			result.setOriginLat(lastRoute.getOriginLat());
			result.setOriginLon(lastRoute.getOriginLon());

			if (lastRoute.getAddresses()!=null){
				ArrayList<BookingAddress> addresses = new ArrayList<BookingAddress>(lastRoute.getAddresses().size());
				for (int k=0; k<lastRoute.getAddresses().size(); k++){
					BookingAddress aux = _copyAddress(lastRoute.getAddresses().get(k));
					if (aux!=null){
						addresses.add(aux);
					}
				}
				result.setAddresses(addresses);
			}
		}

		return result;
	}

	/**
	 * Only the description and coordinates are copied into a new object, so later edits to the
	 * copy do not touch the source route. A null input gives null.
	 */
	private BookingAddress _copyAddress(BookingAddress refAddress){
		BookingAddress result = null;
		if (refAddress!=null){
			result = new BookingAddress();

			result.setDesc(refAddress.getDesc());
			result.setLatitude(refAddress.getLatitude());
			result.setLongitude(refAddress.getLongitude());
		}
		return result;
	}

	/**
	 * For delete, send and update, the client returns an error message, or null on success.
	 */
	public void processDeleteRoute(Context context, long routeId, ProcessDeleteRouteCallback callback){
		String errorMsg = null;
		try{
			errorMsg = client.processDeleteRoute(context, routeId);
		}
		catch(Throwable t){
			Debug.e("DriverTrackingManager.processDeleteRoute: Error processing request", t);
			errorMsg = context.getString(R.string.tbooking_error_genericError);
		}

		if (errorMsg!=null){
			_trackClientError("processDeleteRoute: [" + errorMsg +"]");
		}
		if (errorMsg==null){
			callback.onRouteDeletedOk();
		}
		else{
			callback.onRouteDeleteError(errorMsg);
		}
	}

	public void processSendRoutes(Context context, long[] routeIds, ProcessSendRoutesCallback callback){
		String errorMsg = null;
		try{
			errorMsg = client.processSendRoutes(context, routeIds);
		}
		catch(Throwable t){
			Debug.e("DriverTrackingManager.processSendRoutes: Error processing request", t);
			errorMsg = context.getString(R.string.tbooking_error_genericError);
		}

		if (errorMsg!=null){
			_trackClientError("processSendRoutes: [" + errorMsg +"]");
		}
		if (errorMsg==null){
			callback.onSendRoutesOk();
		}
		else{
			callback.onSendRoutesError(errorMsg);
		}
	}

	public void processUpdateRoute(Context context, DriverRoute route, ProcessUpdateRouteCallback callback){
		String errorMsg = null;
		try{
			errorMsg = client.processUpdateRoute(context, route);
		}
		catch(Throwable t){
			Debug.e("DriverTrackingManager.processUpdateRoute: Error processing request", t);
			errorMsg = context.getString(R.string.tbooking_error_genericError);
		}

		if (errorMsg!=null){
			_trackClientError("processUpdateRoute: [" + errorMsg +"]");
		}
		if (errorMsg==null){
			callback.onRouteUpdatedOk();
		}
		else{
			callback.onRouteUpdateError(errorMsg);
		}
	}

	/**
	 * Asks the client for up to 999 routes with the final flag set, and tells the callback that
	 * this is the ready-to-send list by passing true.
	 */
	public void getRoutesReadyToSend(Context context, GetUserRoutesCallback callback, long userIdForGetRoutes){
		GetObjectResult<ArrayList<DriverRouteHeader>> routes = null;

		String errorMsg = null;
		try{
			routes = client.getRoutes(context, userIdForGetRoutes, null, 999, true);
		}
		catch(Throwable t){
			Debug.e("DriverTrackingManager.getRoutesReadyToSend: Error processing request", t);
			errorMsg = context.getString(R.string.tbooking_error_genericError);
		}
		if (routes != null){
			errorMsg = routes.getError();
		}

		if (errorMsg!=null){
			_trackClientError("getRoutesReadyToSend: [" + errorMsg +"]");
		}
		if (errorMsg==null){
			callback.onGetRoutes(routes.getRequestedObject(), true);
		}
		else{
			callback.onGetRoutesError(errorMsg);
		}
	}

	/**
	 * A thrown exception is turned into a result carrying the generic error. Success needs both no
	 * error and a non-null object; otherwise the error callback is used, even when its message is
	 * null.
	 */
	public void processCreateUserFromTrackingPlatform(Context context, String platform, String sharedKey, CreateUserFromTrackingPlatformCallback callback){
		GetObjectResult<String> resultAux;

		try{
			resultAux = client.processCreateUserFromPlatform(context, platform, sharedKey);
		}
		catch(Throwable t){
			Debug.e("DriverTrackingManager.processCreateUserFromTrackingPlatform: Error processing request", t);
			resultAux = new GetObjectResult<String>();
			resultAux.setError(context.getString(R.string.tbooking_error_genericError));
		}
		if (resultAux.getError()!=null){
			_trackClientError("processCreateUserFromTrackingPlatform: [" + resultAux.getError() +"]");
		}
		if (resultAux.getError()==null && resultAux.getRequestedObject()!=null){
			callback.onTrackingPlatformUserCreatedOk(resultAux.getRequestedObject());
		}
		else{
			callback.onTrackingPlatformUserCreationError(resultAux.getError());
		}
	}

	/**
	 * The first update with driver tracking enabled builds the engines; later updates go to each
	 * built engine. One engine's failure does not block the others.
	 */
	public void onUserUpdated(User u){
		if (engineByPlatform.size()==0){
			if (u.isEnableDriverTracking()){
				_initEngines();
			}
		}
		else{
			for (IDriverTrackingEngine driverTrackingEngine : engineByPlatform.values()) {
				try{
					driverTrackingEngine.onUserUpdated(u);
				}
				catch(Throwable t){
					Debug.e("DriveeTrackingManager: Error processing user updated", t);
				}
			}
		}
	}

	/**
	 * Engines are told first, each guarded on its own. Then the recording route is cleared and
	 * persisted, stored location chunks are deleted in the background, and the route config cache
	 * is emptied.
	 */
	public void onUserLogout(){
		for (IDriverTrackingEngine driverTrackingEngine : engineByPlatform.values()) {
			try{
				driverTrackingEngine.onUserLogout();
			}
			catch(Throwable t){
				Debug.e("DriveeTrackingManager: Error processing user logout", t);
			}
		}
		try{
			_setCurrentRecordingRoute(null);
			AsyncUtils.execute(new Runnable(){
				@Override
				public void run() {
					controller.getPersistenceManager().deleteAllTrackingLocationChunks();
				}
			});
			resetLastDriverRouteConfig();
		}
		catch(Throwable t){
			Debug.e("DriveeTrackingManager: Error processing user logout", t);
		}
	}

	public DriverRoute getCurrentRoute(){
		return this.currentRecordingRoute;
	}

	public boolean isAnyEngineRecording(){
		boolean result = false;
		for (IDriverTrackingEngine engine : engineByPlatform.values()) {
			if (engine.isRecording()){
				result = true;
				break;
			}
		}
		return result;
	}

	public boolean isRecording(String platform){
		IDriverTrackingEngine engine = _getEngine(platform);
		return engine != null && engine.isRecording();
	}

	public boolean isFinishingRecording(String platform){
		IDriverTrackingEngine engine = _getEngine(platform);
		return engine != null && engine.isFinishingRecording();
	}

	/**
	 * Returns whatever the map holds for this travel program, which can be null when no config has
	 * been cached.
	 */
	public RouteTrackingConfig getLastDriverRouteConfig(long idTravelProgram) {
		return lastDriverRouteConfigByTP.getConfig(idTravelProgram);
	}

	/**
	 * The in-memory map is cleared at once, while saving runs later in the background and writes
	 * the map's state at the time it runs.
	 */
	public void resetLastDriverRouteConfig(){
		lastDriverRouteConfigByTP.clear();
		AsyncUtils.execute(new Runnable(){
			@Override
			public void run() {
				controller.getPersistenceManager().saveLastDriverRouteConfig(lastDriverRouteConfigByTP);
			}
		});
	}

	/**
	 * Replaces any earlier config for the same travel program. Persistence is asynchronous, as in
	 * resetLastDriverRouteConfig.
	 */
	public void updateLastDriverRouteConfig(long idTravelProgram, RouteTrackingConfig routeTrackingConfig) {
		lastDriverRouteConfigByTP.putConfig(idTravelProgram, routeTrackingConfig);
		AsyncUtils.execute(new Runnable(){
			@Override
			public void run() {
				controller.getPersistenceManager().saveLastDriverRouteConfig(lastDriverRouteConfigByTP);
			}
		});
	}

	/**
	 * On success the config is cached for the travel program before the callback runs, so
	 * startRouteTracking can read it afterwards.
	 */
	public void getConfigFromServer(Context context, long idTravelProgram, DriverTrackingConfigCallback callback){
		GetObjectResult<RouteTrackingConfig> resultAux=null;
		String errorMsg = null;
		try{
			resultAux = client.getConfigFromServer(context, idTravelProgram);
			if (resultAux!=null){
				errorMsg = resultAux.getError();
			}
		}
		catch(Exception e){
			Debug.e("DriverTrackingManager.getConfigFromServer: Error processing request", e);
			errorMsg = context.getString(R.string.tbooking_error_genericError);
		}
		if (errorMsg==null && resultAux!=null){
			updateLastDriverRouteConfig(idTravelProgram, resultAux.getRequestedObject());
			callback.onGetRouteTrackingConfigOk(resultAux.getRequestedObject());
		}
		else{
			callback.onGetRouteTrackingConfigError(errorMsg);
		}
	}

	/**
	 * The callback may be null for fire-and-forget events. On success it receives the route
	 * owner's name from the response.
	 */
	public void sendSharedRouteEvent(Context context, long idPaymentProfile, long idRoute, String eventCode, double lat, double lng, SendSharedRouteEventCallback callback){
		GetObjectResult<ShareRouteEventResponse> resultObj=null;
		String errorMsg = null;
		try{
			resultObj = client.sendSharedRouteEvent(context, idPaymentProfile, idRoute, eventCode, lat, lng);
			if (resultObj!=null){
				errorMsg = resultObj.getError();
			}
		}
		catch(Throwable t){
			Debug.e("DriverTrackingManager.sendSharedRouteEvent: Error processing request", t);
			errorMsg = context.getString(R.string.tbooking_error_genericError);
		}

		if (errorMsg!=null){
			_trackClientError("sendSharedRouteEvent: [" + errorMsg +"]");
		}
		if (callback!=null){
			if (errorMsg==null && resultObj!=null){
				callback.onSendSharedRouteEventOk(resultObj.getRequestedObject().getRouteOwnerName());
			}
			else{
				callback.onSendSharedRouteEventError(errorMsg);
			}
		}
	}

	/**
	 * Updates the three passenger fields and then tells the controller. Passing zeros and a null
	 * owner clears the passenger state.
	 */
	public void setCurrentRouteIdAsPassenger(long currRouteId, String currRouteOwner, long pidPaymentProfile, long currTPId){
		this.currentRouteIdAsPassenger = currRouteId;
		this.currentPPIdAsPassenger = pidPaymentProfile;
		this.currentTPIdAsPassenger = currTPId;

		controller.onSharedRouteAsPassengerUpdated(currRouteId, currRouteOwner, pidPaymentProfile, currTPId);
	}

	public long getCurrentRouteIdAsPassenger(){
		return this.currentRouteIdAsPassenger;
	}

	/**
	 * Picks the route to refresh: the driver's own route if the server has given it an id,
	 * otherwise the route joined as passenger, otherwise nothing. The details fetch runs in the
	 * background.
	 */
	public void onSharedRoutePushEvent(final String msg){
		final long relevantDriverRouteId;

		final DriverRoute currentRoute = getCurrentRoute();
		if (currentRoute!=null && currentRoute.getId()>0){
			relevantDriverRouteId = currentRoute.getId();
		}
		else if (currentRouteIdAsPassenger>0){
			relevantDriverRouteId = currentRouteIdAsPassenger;
		}
		else{
			relevantDriverRouteId = 0;
		}

		if (relevantDriverRouteId>0){
			AsyncUtils.execute(new Runnable(){
				@Override
				public void run() {
					getRouteDetailFromServer(controller.getContext(), relevantDriverRouteId, new GetDriverRouteDetailsCallback(){
						@Override
						public void onGetRouteDetailsOk(DriverRouteDetails details) {
							// The current route is read again, because it may have changed while
							// the details were being fetched.
							DriverRoute currentRoute = getCurrentRoute();
							if (currentRoute!=null && currentRoute.getId() == details.getRoute().getId()){
								currentRoute.setCompanionUsers(details.getRoute().getCompanionUsers());
								controller.getPersistenceManager().saveCurrentRecordingRoute(currentRoute);
								controller.onSharedRouteUpdated(currentRoute, msg);
							}
							else if (currentRouteIdAsPassenger>0 && currentRouteIdAsPassenger==details.getRoute().getId()){
								// Any status other than 100 or 0 finishes the passenger's part of
								// the shared route. The owner-detection time is 0 when there is no
								// sharing service.
								if (details.getRoute().getStatus() != 100 &&
										details.getRoute().getStatus() != 0){
									long timeSinceLastRouteOwnerDetection = 0;
									ShareRouteService shareRouteService = controller.getShareRouteService();
									if (shareRouteService!=null){
										timeSinceLastRouteOwnerDetection = shareRouteService.getTimeSinceLastRouteOwnerDetectionMS();
									}
									finishSharedRouteAsPassenger(controller.getContext(), timeSinceLastRouteOwnerDetection, null);
								}
								controller.onSharedRouteUpdated(details.getRoute(), msg);
							}
						}

						@Override
						public void onGetRouteDetailsError(String error) {
						}
					});
				}
			});
		}
	}

	/**
	 * A received push event triggers a full refresh. Otherwise a sharing event is sent only while
	 * riding as passenger on a positive route id and recording, using (0, 0) when no location is
	 * known.
	 */
	public void onPeriodicSharingCheck(boolean receivedPushEvent, long currId, String currClientName, Long currRouteId, String currRouteOwner, long currPPId, boolean isRecording){
		if (receivedPushEvent){
			controller.getDriverTrackingManager().onSharedRoutePushEvent(null);
		}
		else if (currentRouteIdAsPassenger>0 && currRouteId>0 && isRecording){
			Location currLocation = controller.getLastLocation();
			sendSharedRouteEvent(
					controller.getContext(),
					currPPId,
					currRouteId,
					DriverTrackingManager.SHAREROUTEEVENT_SHARING,
					currLocation==null?0:currLocation.getLatitude(),
					currLocation==null?0:currLocation.getLongitude(),
					null);
		}
	}

	/**
	 * Runs in the background under the static lock. The flag rejects a second finish while one is
	 * in progress, and the caller's callback then gets the already-finishing error.
	 * sendSharedRouteEvent calls its callback before returning, so the flag is cleared before the
	 * lock is released.
	 */
	public void finishSharedRouteAsPassenger(final Context context, final long timeSinceLastRouteOwnerDetectionMS, final SendSharedRouteEventCallback callback){
		AsyncUtils.execute(new Runnable(){
			@Override
			public void run() {
				synchronized(finishSharedRouteLock){
					if (!finishingSharedRouteAsPassenger){
						finishingSharedRouteAsPassenger = true;
						Location lastLocation = controller.getLastLocation();
						double lat = lastLocation==null?0:lastLocation.getLatitude();
						double lng = lastLocation==null?0:lastLocation.getLongitude();

						SendSharedRouteEventCallback baseCallback = new SendSharedRouteEventCallback(){
							@Override
							public void onSendSharedRouteEventOk(String ownerName) {
								setCurrentRouteIdAsPassenger(0, null, 0, 0);
								_stopSharedRoutesService(context);
								// Cleared on both success and error, so a failed finish can be
								// tried again.
								finishingSharedRouteAsPassenger = false;

								if (callback!=null){
									callback.onSendSharedRouteEventOk(ownerName);
								}
							}

							@Override
							public void onSendSharedRouteEventError(String error) {
								finishingSharedRouteAsPassenger = false;

								if (callback!=null){
									callback.onSendSharedRouteEventError(error);
								}
							}
						};
						// owner seen within the last 5 minutes: report a sharing event before finishing
						if (timeSinceLastRouteOwnerDetectionMS>0 && timeSinceLastRouteOwnerDetectionMS<300000L){
							sendSharedRouteEvent(
									context,
									currentPPIdAsPassenger,
									currentRouteIdAsPassenger,
									DriverTrackingManager.SHAREROUTEEVENT_SHARING,
									lat,
									lng,
									null);
						}
						sendSharedRouteEvent(
								context,
								currentPPIdAsPassenger,
								currentRouteIdAsPassenger,
								DriverTrackingManager.SHAREROUTEEVENT_FINISH,
								lat,
								lng,
								baseCallback);
					}
					else{
						if (callback!=null){
							callback.onSendSharedRouteEventError(controller.getString(R.string.driverroutetracking_errors_share_alreadyfinishingrouteascompanion));
						}
					}
				}
			}
		});
	}

	/**
	 * Prefers letting the UI listener close the sharing service, and stops the service directly
	 * through the context only when there is no listener. Failures are logged as warnings.
	 */
	private void _stopSharedRoutesService(Context context){
		try{
			AppControllerListener uiListener = controller.getUIListener();
			if (uiListener!=null){
				uiListener._closeShareRouteService();
			}
			else{
				context.stopService(new Intent(context, ShareRouteService.class));
			}

			if (Debug.DEBUG){
				Debug.d("DriverTrackingManager: stop shared routes service");
			}
		}
		catch(Exception e){
			Debug.w("DriverTrackingManager.finishSharedRouteAsPassenger.stopSharedRouteService", e);
		}
	}

	public long getSharedRouteAsPassengerPaymentProfile(){
		return this.currentPPIdAsPassenger;
	}

	public long getSharedRouteAsPassengerTravelProgram(){
		return this.currentTPIdAsPassenger;
	}

	public void stopSharedRouteService(Context context){
		_stopSharedRoutesService(context);
	}

	public Location getAutoStartRouteOriginLoc(){
		return this.autoStartRouteOriginLoc;
	}

	public void setAutoStartRouteOriginLoc(Location autoStartRouteOriginLoc){
		this.autoStartRouteOriginLoc = autoStartRouteOriginLoc;
	}

	/**
	 * Any Exception from the client is logged and reported as false, the same as an unsuccessful
	 * upload.
	 */
	public boolean uploadRouteLocations(Context context, long routeId, ArrayList<TrackingLocation> locations){
		boolean result;
		try{
			result = client.uploadRouteLocations(context, routeId, locations);
		}
		catch(Exception e){
			Debug.e("Error uploading route waypoints", e);
			result = false;
		}
		return result;
	}
}
