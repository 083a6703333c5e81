/*
 * Combines two engines: a TelraVioDriverTrackingEngine that owns login, status, platform and
 * recording state, and a TDriverTrackingEngine that runs alongside it only when the built-in flag
 * is set. init creates and initializes both, so it must come before any other call. Start and stop
 * reach the built-in engine only if the flag was set at start, logout and close always reach both,
 * and status queries go to the first engine only.
 */
package com.caldalio.umabase.geo.routes.engines;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.callbacks.routes.PrepareForRouteTrackingCallback;
import com.caldalio.umabase.controller.managers.DriverTrackingManager;
import com.caldalio.umabase.geo.routes.IDriverTrackingEngine;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;

public class TDSHybridDriverTrackingEngine implements IDriverTrackingEngine{
	private volatile TelraVioDriverTrackingEngine dsEngine;
	private volatile TDriverTrackingEngine tEngine;
	
	private volatile boolean enableBuiltInEngine;
	private volatile boolean tEngineStarted;
	
	public void setEnableBuiltInEngine(boolean enable) {
		this.enableBuiltInEngine = enable;
	}

	@Override
	public void init(AppController controller, DriverTrackingManager dmanager) {
		tEngine = new TDriverTrackingEngine();
		// Both engines share the same controller and manager.
		tEngine.init(controller, dmanager);
		
		dsEngine = new TelraVioDriverTrackingEngine();
		dsEngine.init(controller, dmanager);
	}
	
	@Override
	public void login(PrepareForRouteTrackingCallback callback) {
		dsEngine.login(callback);
	}

	@Override
	public void close() {
		tEngine.close();
		dsEngine.close();
	}

	@Override
	public boolean isEnabled() {
		// Both engines must be enabled; the built-in engine only needs a controller.
		return dsEngine.isEnabled() && tEngine.isEnabled();
	}

	@Override
	public boolean isUserLoggedIn() {
		return dsEngine.isUserLoggedIn();
	}

	@Override
	public void startRouteTracking(TakseeUIController ui) {
		dsEngine.startRouteTracking(ui);
		
		// Whether tEngine was started is recorded here, so stopRouteTracking stops it even if the
		// flag changes in between.
		if( this.enableBuiltInEngine ) {
			tEngineStarted = true;
			tEngine.startRouteTracking(ui);
		}
	}

	@Override
	public void stopRouteTracking() {
		dsEngine.stopRouteTracking();
		
		if( tEngineStarted ) {
			tEngineStarted = false;
			tEngine.stopRouteTracking();
		}
	}

	@Override
	public void requestStatusUpdate() {
		// Only the first engine is asked for a status update.
		dsEngine.requestStatusUpdate();
	}

	@Override
	public void onUserLogout() {
		dsEngine.onUserLogout();
		// The built-in engine hears of logout whether or not it was started, and it responds by
		// stopping its recording service.
		tEngine.onUserLogout();		
	}
	
	@Override
	public void onUserUpdated(User user) {
		dsEngine.onUserUpdated(user);
	}
	
	@Override
	public String getPlatform() {
		return dsEngine.getPlatform();
	}
	@Override
	public boolean isRecording() {
		return dsEngine.isRecording();
	}
	
	@Override
	public boolean isFinishingRecording() {
		return dsEngine.isFinishingRecording();
	}
}
