/*
 * Runs route tracking through RecordDriverRouteService. Start asks the UI to launch the service;
 * stop tells the service to stop recording and then shuts the service down. Recording state and
 * status requests go to whichever service instance the controller holds at the time. With no
 * service, a status request reports a stopped trip with ID 0 and distance 0. No login is needed,
 * and the engine is enabled once init has supplied a controller.
 */
package com.caldalio.umabase.geo.routes.engines;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.AppControllerListener;
import com.caldalio.umabase.controller.callbacks.routes.PrepareForRouteTrackingCallback;
import com.caldalio.umabase.controller.managers.DriverTrackingManager;
import com.caldalio.umabase.geo.routes.DriverRouteTrackingStatus;
import com.caldalio.umabase.geo.routes.IDriverTrackingEngine;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.services.RecordDriverRouteService;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.Debug;

public class TDriverTrackingEngine implements IDriverTrackingEngine{
	public final static int LOCAL_TRIP_ID = 999;
	
	private volatile AppController  controller;
	private volatile DriverTrackingManager manager;
	private volatile boolean finishing;
	

	@Override
	public void init(AppController controller,DriverTrackingManager manager) {
		this.controller = controller;
		this.manager = manager;
	}
	
	@Override
	public void close() {
	}
	

	@Override
	public String getPlatform() {
		return "builtin";
	}

	@Override
	public boolean isEnabled() {
		return controller     != null;
	}

	@Override
	public boolean isUserLoggedIn() {
		return true;
	}
	
	@Override
	public void login(PrepareForRouteTrackingCallback listener) {
	}
	
	@Override
	public void startRouteTracking(TakseeUIController ui) {
		// Starting needs the UI, with no context-based path like the one stopRouteTracking uses.
		ui.startRecordDriverRouteService();
	}
	
	@Override
	public void stopRouteTracking() {
		// finishing is true only while service.stopRecording runs, so isFinishingRecording covers
		// that call and not the service shutdown below.
		this.finishing = true;
		
		RecordDriverRouteService service = controller.getRecordDriverRouteService();
		if( service != null )
			service.stopRecording();	
		
		this.finishing = false;
		
		// stop the service through the UI if available, otherwise directly via context
		AppControllerListener uiListener = controller.getUIListener();		
		// Without a TakseeUIController listener, the static helper stops the service through the
		// app context, and a failure there is logged rather than thrown.
		if( uiListener != null && uiListener instanceof TakseeUIController ) {
			((TakseeUIController)uiListener).stopRecordDriverRouteService();
		}
		else {
			try {
				TakseeUIController._stopRecordDriverRouteService(controller.getContext());
			}
			catch(Exception e) {
				Debug.w("TDriverTrackingEngine.stopRouteTracking",e);
			}
		}
	}

	@Override
	public boolean isRecording() {
		RecordDriverRouteService service = controller.getRecordDriverRouteService();
		// Not recording whenever the controller holds no service instance.
		return ( service != null && service.isRecording() );
	}
	
	@Override
	public boolean isFinishingRecording() {
		return this.finishing;
	}
	
	@Override
	public void requestStatusUpdate() {
		RecordDriverRouteService service = controller.getRecordDriverRouteService();
		// With a running service the request is passed on to it; otherwise the engine itself sends
		// the not-recording result to both the manager and the controller.
		if( service != null ) {
			service.requestStatusUpdate();
		}
		else {
	      manager._onStatusUpdated(getPlatform(), 0, 0, false);		
	      
	      DriverRouteTrackingStatus status = new DriverRouteTrackingStatus();
	      status.setRecording(false);
	      controller.onRouteTrackingStatus(status, this.getPlatform());
		}
	}
	

	@Override
	public void onUserLogout() {
		// Logout always runs a stop, even when nothing is recording; stopRouteTracking tolerates a
		// missing service.
		stopRouteTracking();
	}
	
	@Override
	public void onUserUpdated(User user) {
	}
}
