/*
 * Produces route-tracking status from elapsed time alone, with no location input. init enables the
 * engine, login marks the user as logged in and reports success at once, and startRouteTracking
 * records a start time and launches a monitor thread. Every three seconds the monitor calls
 * requestStatusUpdate, which builds a status whose distance and duration come only from the time
 * since start. It sends that status to the controller, and also to the manager while recording.
 * stopRouteTracking and onUserLogout clear the recording state and stop the monitor; after logout
 * the engine stays disabled because only init sets enabled back to true.
 */
package com.caldalio.umabase.geo.routes.engines;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.callbacks.routes.PrepareForRouteTrackingCallback;
import com.caldalio.umabase.controller.managers.DriverTrackingManager;
import com.caldalio.umabase.geo.routes.DriverRouteTrackingStatus;
import com.caldalio.umabase.geo.routes.IDriverTrackingEngine;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.Debug;

public class DummyDriverTrackingEngine implements IDriverTrackingEngine{
	private AppController controller;
	private DriverTrackingManager manager;
	private volatile boolean enabled;
	private volatile boolean userloggedIn;
	private volatile boolean recording;
	private volatile long startTS;
	
	private volatile TrackingMonitor monitorTask;
	private volatile Thread          monitorThread;
	
	@Override
	public void init(AppController controller,DriverTrackingManager manager) {
		this.controller = controller;
		this.manager    = manager;
		
		this.enabled = true;
	}
	@Override
	public void close() {
		_stopTrackingMonitor();
	}

	@Override
	public String getPlatform() {
		return "dummyTest";
	}
	@Override
	public boolean isEnabled() {
		return this.enabled;
	}
	@Override
	public boolean isUserLoggedIn() {
		return this.userloggedIn;
	}
	@Override
	public void login(PrepareForRouteTrackingCallback listener) {
		this.userloggedIn = true;
		listener.onPrepareForRouteTrackingOk();
	}
	@Override
	public void startRouteTracking(TakseeUIController ui) {
		// Start is ignored, with no notification to the controller, unless init has enabled the
		// engine and login has run since the last logout.
		if( this.enabled && this.userloggedIn) {
			this.startTS = System.currentTimeMillis();
			this.recording = true;
			
			controller.onRouteTrackingChanged(true, DummyDriverTrackingEngine.this.getPlatform());
			_startTrackingMonitor();
		}
	}
	
	@Override
	public void stopRouteTracking() {
		// Recording is cleared before startTS is zeroed, and _buildStatus checks both, so a status
		// built in between carries no trip data.
		this.recording = false;
		controller.onRouteTrackingChanged(false, DummyDriverTrackingEngine.this.getPlatform());
		this.startTS = 0L;
		_stopTrackingMonitor();
	}
	
	@Override
	public void requestStatusUpdate() {
		DriverRouteTrackingStatus status = _buildStatus();
		// The manager only hears about updates while recording; the controller receives every
		// status, including the empty one built when stopped.
		if (this.recording ) {			
			manager._onStatusUpdated(DummyDriverTrackingEngine.this.getPlatform(), status.getTripID(), (int)status.getDistanceM(), this.isRecording());
		}
		controller.onRouteTrackingStatus(status, DummyDriverTrackingEngine.this.getPlatform());
	}
	
	private DriverRouteTrackingStatus _buildStatus() {
		DriverRouteTrackingStatus status = new DriverRouteTrackingStatus();
		status.setRecording(recording);
		
		// Reads startTS once, so the zero check and the arithmetic below see the same start even
		// if stopRouteTracking resets the field meanwhile.
		long start = this.startTS;
		if( this.recording && start != 0L ) {
			status.setStartTS(start);
			// The trip ID is fixed at 1; for example, 10000 ms after start the distance is
			// 10000/2000 = 5 m and the duration is 10000 ms.
			status.setTripID(1);
			// simulated distance: grows with elapsed time
			status.setDistanceM((System.currentTimeMillis()-start)/2000);
			status.setDurationMS(System.currentTimeMillis()-start);
			status.setGPSStatus(DriverRouteTrackingStatus.GPSStatus.GOOD);
		}
		
		return status;
	}
	
	@Override
	public void onUserUpdated(User user) {
	}
	@Override
	public void onUserLogout() {
		this.userloggedIn = false;
		this.enabled = false;
		this.stopRouteTracking();
	}
	
	@Override
	public boolean isRecording() {
		return this.recording;
	}
	
	@Override
	public boolean isFinishingRecording() {
		return false;
	}
	private synchronized void _startTrackingMonitor() {
		// Only one monitor runs at a time; a second start while one is active leaves the running
		// monitor in place.
		if( this.monitorThread == null) {
			this.monitorTask = new TrackingMonitor(this);
			this.monitorThread = new Thread( this.monitorTask , "DriverTrackingMonitor" );
			this.monitorThread.start();
		}
	}
	
	private synchronized void _stopTrackingMonitor() {
		if( this.monitorThread != null) {
			if( this.monitorTask != null ) {
				this.monitorTask.cancel();
				this.monitorTask = null;
			}
			
			// cancel sets the stop flag and interrupt cuts short the three-second sleep; the
			// resulting InterruptedException is logged by the monitor's catch, and the loop then
			// exits on the flag.
			this.monitorThread.interrupt();
			this.monitorThread = null;
		}
	}
	
	private static class TrackingMonitor implements Runnable {
		private static final long INTERVAL_TIME_MS = 3000L;
		private volatile IDriverTrackingEngine engine;
		private volatile boolean stop;
		
		public TrackingMonitor(IDriverTrackingEngine engine ) {
			this.engine = engine;
		}
		public void cancel() {
			this.stop = true;
		}
		public void run() {
			// A failure during an update is logged and the loop carries on, so only cancel ends
			// it; the engine reference is dropped once the loop ends.
			while( !this.stop ) {
				try {
					this.engine.requestStatusUpdate();
				
					if( !this.stop ) {
						Thread.sleep(INTERVAL_TIME_MS);
					}
				}
				catch(Throwable e) {
					Debug.w("TrackingMonitor.error: ",e);
				}
			}
			this.engine = null;
		}
	}
}
