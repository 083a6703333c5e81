/*
 * Bound foreground service that records GPS fixes for the driver's current route and reports
 * tracking status. Binding only marks it initializing; setUiListener with a controller starts a
 * background init. That init registers the service as a controller client for locations, enables
 * battery events, goes foreground and starts a monitor thread. While that thread runs, recording
 * is true, a periodic check every 3 seconds reports status, and incoming GPS fixes are batched per
 * route into chunks of up to 10 that are queued for asynchronous storage. Stopping the thread
 * clears recording; a final check flushes the last chunk and may start pending uploads, and close
 * stops the task, leaves foreground and unregisters from the controller.
 */
package com.caldalio.umabase.services;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.AppControllerClient;
import com.caldalio.umabase.controller.AppControllerListener;
import com.caldalio.umabase.geo.routes.DriverRouteTrackingStatus;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.model.routes.TrackingLocation;
import com.caldalio.umabase.model.routes.TrackingLocationsChunk;
import com.caldalio.umabase.model.util.DeviceBatteryStatus;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;

import java.util.List;

public class RecordDriverRouteService extends Service implements AppControllerClient {

    public final static String ACTION_RECORD_ROUTE = "recordRoute";
    // status
    public static final int STATUS_NOT_INITIALIZED = 0;
    public static final int STATUS_INITIALIZING = 1;
    public static final int STATUS_WORKING = 2;
    public static final int STATUS_CLOSING = 3;
    // attrs
    private volatile int serviceStatus = STATUS_NOT_INITIALIZED;
    private volatile AppController appController;
    private volatile AppControllerListener uiListener;
    // task
    private volatile RecordRouteTask recordRouteTask;
    private volatile Thread recordRouteThread;
    private volatile boolean recording;
    // location chunk
    private volatile TrackingLocationsChunk currentLocationChunk;
    private volatile int savedLocationsCount = 0;
    private volatile int ignoredLocationsCount = 0;

    public RecordDriverRouteService() {
        super();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Debug.DEBUG) Debug.d("--RecordDriverRouteService: onStartCommand intent:" + intent);
        // Only an explicit record-route start keeps the service sticky.
        int onStartResult = Service.START_NOT_STICKY;
        // a sticky restart delivers a null intent
        final String action = intent != null ? intent.getAction() : null;
        if (ACTION_RECORD_ROUTE.equals(action)) {
            onStartResult = Service.START_STICKY;
        } else {
            // A null intent or any other action stops the service. A service that is still bound
            // stays alive until its clients unbind.
            this.stopSelf();
        }
        return onStartResult;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (Debug.DEBUG) Debug.d("--RecordDriverRouteService: onBind serviceStatus:" + serviceStatus);
        _init();
        return new LocalBinder(this);
    }

    @Override
    public void onRebind(Intent intent) {
        if (Debug.DEBUG) Debug.d("--RecordDriverRouteService: onRebind serviceStatus:" + serviceStatus);
        if (serviceStatus == STATUS_NOT_INITIALIZED) {
            _init();
        }
    }

    /**
     * Marks the service initializing and nothing more; the real setup waits for setUiListener to
     * supply a controller.
     */
    private synchronized void _init() {
        // check if we need to do something
        if (serviceStatus == STATUS_NOT_INITIALIZED) {
            serviceStatus = STATUS_INITIALIZING;
        }
    }

    /**
     * There are three cases. A null controller closes the service; a null listener only drops the
     * listener while recording continues; otherwise both are stored and background init starts if
     * the status is not yet working.
     */
    public synchronized void setUiListener(final AppControllerListener uiListener, AppController appController) {
        if (Debug.DEBUG) Debug.d("--RecordDriverRouteService: setUiListener");
        if (appController == null) {
            // stop the service
            this.close();
        } else if (uiListener == null) {
            // release current one
            this.uiListener = null;
        } else {
            this.uiListener = uiListener;
            this.appController = appController;
            // check if we need to initialize the instance in background
            if (serviceStatus == STATUS_NOT_INITIALIZED || serviceStatus == STATUS_INITIALIZING) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RecordDriverRouteService.this._asyncInit(uiListener);
                    }
                }, "RRService init").start();
            }
        }
    }

    private void _asyncInit(AppControllerListener uiListener) {
        Debug.d("Starting RecordRoute service");

        // init local
        savedLocationsCount = 0;
        ignoredLocationsCount = 0;

        // auto subscribe to the app controller locations
        appController.addClientService(this);

        // build ongoing notification
        final Notification ongoingNotification = appController._buildRecordRouteOngoingNotification();

        // register for battery events
        appController.getDeviceBatteryManager().enableBatteryEvents(true);

        // register service, this will run in foreground
        this.startForeground(AppController.NOTIF_ID_RECORDROUTE, ongoingNotification);

        // start the monitor task
        _startRecordRouteTask();

        // finished
        serviceStatus = STATUS_WORKING;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (Debug.DEBUG) Debug.d("--RecordDriverRouteService: unbind");
        return false;
    }

    @Override
    public void onDestroy() {
        if (Debug.DEBUG) Debug.d("--RecordDriverRouteService: onDestroy");
        this.close();
    }

    /**
     * Reached from onDestroy, user logout and setUiListener with a null controller. stopSelf can
     * lead back here through onDestroy, and a second pass finds the task and controller already
     * cleared.
     */
    private void close() {
        if (Debug.DEBUG) Debug.d("--RecordDriverRouteService.close: closing...");

        // stop task
        this._stopRecordRouteTask();
        if (Debug.DEBUG) Debug.d("--RecordDriverRouteService.close: task stopped");

        // remove foreground notif
        try {
            // Removes the ongoing notification. Any exception is swallowed so the rest of the
            // teardown still runs.
            this.stopForeground(true);
        } catch (Exception ignored) {
        }
        if (Debug.DEBUG) Debug.d("--RecordDriverRouteService.close: foreground notif removed");

        // disconnect from the controller
        if (appController != null) {
            appController.removeClientService(this);
            appController = null;
        }
        if (Debug.DEBUG) Debug.d("--RecordDriverRouteService.close: service client unsub");

        // stop service
        this.stopSelf();
    }

    @Override
    public void onUIListenerUpdated(AppControllerListener appControllerListener) {
        if (Debug.DEBUG) Debug.d("--RecordDriverRouteService: onUIListenerUpdated");
        // Passes on the current controller, so if it was already cleared this call closes the
        // service.
        this.setUiListener(appControllerListener, appController);
    }

    @Override
    public boolean needsLocation() {
        // Always true, so the controller keeps sending this client location updates.
        return true;
    }

    @Override
    public void onLocationChanged(Location location, float mockSpeedMilesPerHour) {
        // only process locations if we're recording a route
        if (isRecording() && location != null && "gps".equals(location.getProvider())) {
            _addRouteLocation(location);
        } else {
            ignoredLocationsCount++;
        }
    }

    private void _addRouteLocation(Location location) {
        // check if there is a route recording...
        final DriverRoute currentRoute = appController.getDriverTrackingManager().getCurrentRoute();
        // Without a current route with a positive id the fix is dropped, and it is not counted as
        // ignored either.
        if (currentRoute != null && currentRoute.getId() > 0) {
            if (Debug.DEBUG) Debug.d("RecordDriverRouteService._addRouteLocation: " + location);

            // update chunk if necessary
            if (this.currentLocationChunk != null && this.currentLocationChunk.getRouteId() != currentRoute.getId()) {
                this._saveCurrentChunk();
            }
            if (this.currentLocationChunk == null) {
                // make new chunk
                this.currentLocationChunk = new TrackingLocationsChunk(currentRoute.getId());
            }

            // add location
            final DeviceBatteryStatus batteryStatus = appController.getDeviceBatteryManager().getLastBatteryStatus();
            // The battery percentage is rounded up, so 57.2 is stored as 58. A negative reading or
            // a missing status is stored as null.
            final Integer batteryPercentage = batteryStatus != null && batteryStatus.getBatteryPercent() >= 0 ? Integer.valueOf((int) Math.round(Math.ceil(batteryStatus.getBatteryPercent()))) : null;
            currentLocationChunk.addLocation(new TrackingLocation(location, batteryPercentage));

            // determine if we should save chunk (full)
            if (this.currentLocationChunk.size() >= 10) {
                this._saveCurrentChunk();
            }
        }
    }

    /**
     * Adds the chunk size to the saved count, queues the chunk for storage and drops the reference
     * so the next fix starts a fresh chunk.
     */
    private void _saveCurrentChunk() {
        if (this.currentLocationChunk != null) {
            final TrackingLocationsChunk currentChunkReference = this.currentLocationChunk;
            if (currentChunkReference != null) {
                this.savedLocationsCount = this.savedLocationsCount + currentChunkReference.size();
            }
            this.asyncStoreLocationsChunk(currentChunkReference);
            this.currentLocationChunk = null;
        }
    }

    @Override
    public void onAutoDriverRouteFinished(DriverRoute driverRoute) {
        // nothing to do
    }

    @Override
    public void onUserLogout(boolean cleanLocal) {
        // Logging out stops recording and shuts the service down.
        this.close();
    }

    @Override
    public void onBatteryChanged(DeviceBatteryStatus batteryStatus) {
        // nothing to do
    }

    @Override
    public void onLEScanStop(int reason) {
        // nothing to do
    }

    @Override
    public void onLEScanError(int errorCode, int numOfWrongCalls) {
        // nothing to do
    }

    @Override
    public void onLEBeaconDetected(ScanResult result, int numberOfTimes) {
        // nothing to do
    }

    @Override
    public void onLEBeaconsDetected(List<ScanResult> result, int numberOfTimes) {
        // nothing to do
    }

    @Override
    public void onBluetoothAdapterStateChanged(boolean adapterEnabled) {
        // nothing to do
    }

    @Override
    public void onRouteTrackingChanged(boolean active, String where) {
        // nothing to do
    }

    @Override
    public void onRouteTrackingStatus(DriverRouteTrackingStatus status, String where) {
        // nothing to do
    }

    @Override
    public void onSharedRouteAdvEvent(boolean eventType, int eventInfo, AdvertiseSettings settings) {
        // nothing to do
    }

    @Override
    public void onDriverRouteAutoCancelled(String idDriverRoute) {
        // nothing to do
    }

    @Override
    public void onUserDataUpdated() {
        // nothing to do
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean isRecording() {
        return recording;
    }

    /**
     * Ends the monitor thread only; the service stays in the foreground until close.
     */
    public void stopRecording() {
        this._stopRecordRouteTask();
    }

    /**
     * Runs the same check the monitor thread runs, but on the caller's thread.
     */
    public void requestStatusUpdate() {
        _onPeriodicCheck();
    }

    private void _onPeriodicCheck() {
        // A local copy keeps the controller calls below on one instance, even if close clears the
        // field meanwhile.
        final AppController controller = appController;
        if (controller != null) {
            // save any pending locations once recording has stopped
            if (this.currentLocationChunk != null && !isRecording()) {
                this._saveCurrentChunk();
            }

            // report status to the tracking manager
            controller.getDriverTrackingManager()._onStatusUpdated("builtin", 999, 0, isRecording());

            // get current tracking status
            DriverRouteTrackingStatus routeStatus = _buildStatus();
            controller.onRouteTrackingStatus(routeStatus, "builtin");

            // start uploading routes in background if the user is not recording a route
            if (!isRecording()) {
                final AppControllerListener listener = controller.getUIListener();
                if (listener != null && listener instanceof TakseeUIController) {
                    ((TakseeUIController)listener).startUploadPendingDriverRouteService();
                }
            }
        }
    }

    private DriverRouteTrackingStatus _buildStatus() {
        // make new status
        DriverRouteTrackingStatus status = new DriverRouteTrackingStatus();

        // update attributes of the routeStatus
        status.setRecording(isRecording());

        // route start time only while the route has an origin but no destination
        final AppController controller = appController;
        final DriverRoute currentRoute = controller == null ? null : controller.getDriverTrackingManager().getCurrentRoute();
        // The start time is used only while the route has an origin and no destination. For
        // example, a start 1000 ms ago gives a duration of 1000; otherwise both start and duration
        // are 0.
        final long routeStartTS = currentRoute == null ? 0L : (!currentRoute.hasOrigin() || currentRoute.hasDestination() ? 0L : currentRoute.getTimeStart());
        if (routeStartTS > 0L) {
            status.setDurationMS(System.currentTimeMillis() - routeStartTS);
        } else {
            status.setDurationMS(0L);
        }
        status.setStartTS(routeStartTS);

        // update GPS status
        final DriverRouteTrackingStatus.GPSStatus gpsStatus = _buildGPSStatus();
        status.setGPSStatus(gpsStatus);

        // NO ROUTE DISTANCE (m)
        status.setDistanceM(0);

        // ENSURE NO TRIP
        status.setTripID(999);

        // set trip status
        status.setTripStatus(DriverRouteTrackingStatus.TripStatus.GOOD_TRIP);

        // update gps enabled
        final boolean gpsEnabled = controller != null && controller.getLocationManager().isGPSEnabled();
        status.setGPSEnabled(gpsEnabled);

        // update route recording status
        status.setRecording(isRecording());

        // update connectivity -NOT using-
        status.setConnectivity(true);

        // finished
        return status;
    }

    /**
     * Accuracy is in metres. A value of 12 or less is GOOD, above 24 is BAD and anything between,
     * such as 18, is REGULAR. No last location, or one without accuracy, stays UNKNOWN.
     */
    private DriverRouteTrackingStatus.GPSStatus _buildGPSStatus() {
        DriverRouteTrackingStatus.GPSStatus gpsStatus = DriverRouteTrackingStatus.GPSStatus.UNKNOWN;
        final AppController controller = appController;
        final Location lastRecordedLocation = controller == null ? null : controller.getLastLocation();
        if (lastRecordedLocation != null && lastRecordedLocation.hasAccuracy()) {
            final float accuracy = lastRecordedLocation.getAccuracy();
            if (accuracy <= 12.0f) {
                gpsStatus = DriverRouteTrackingStatus.GPSStatus.GOOD;
            } else if (accuracy > 24.0f) {
                gpsStatus = DriverRouteTrackingStatus.GPSStatus.BAD;
            } else {
                gpsStatus = DriverRouteTrackingStatus.GPSStatus.REGULAR;
            }
        }
        return gpsStatus;
    }

    /**
     * Synchronized with the stop method, so at most one monitor task exists and a second start
     * does nothing.
     */
    private synchronized void _startRecordRouteTask() {
        if (this.recordRouteTask == null) {
            this.recordRouteTask = new RecordRouteTask();
            this.recordRouteThread = new Thread(recordRouteTask, "Record route monitor");
            this.recordRouteThread.start();
        }
    }

    /**
     * Sets the stop flag and interrupts the sleep so the loop ends promptly. The fields are
     * cleared without waiting for the thread, which still runs its final check afterwards.
     */
    private synchronized void _stopRecordRouteTask() {
        if (this.recordRouteTask != null) {
            this.recordRouteTask.stop();
            this.recordRouteThread.interrupt();
            this.recordRouteThread = null;
            this.recordRouteTask = null;
        }
    }

    public class RecordRouteTask implements Runnable {

        private final static long POLLING_TIME_MS = 3 * 1000;
        private volatile boolean stop = false;

        @Override
        public void run() {
            // Set on the monitor thread, so recording stays false for a short moment after the
            // thread is started.
            recording = true;
            while (!stop) {
                // periodic check
                _onPeriodicCheck();

                // wait...
                try {
                    // An interrupt ends the sleep early and the loop re-checks the stop flag.
                    Thread.sleep(POLLING_TIME_MS);
                } catch (Throwable ignored) {
                }
            }
            // The final check after this sees recording as false, so it flushes the last partial
            // chunk and may start uploads.
            recording = false;

            // final check once recording has stopped
            _onPeriodicCheck();
        }

        protected void stop() {
            this.stop = true;
        }

    }

    /**
     * Lets clients in the same process reach the service instance directly through the IBinder
     * returned from onBind.
     */
    public static class LocalBinder extends Binder implements IBinder {

        private final RecordDriverRouteService service;

        public LocalBinder(RecordDriverRouteService service) {
            super();
            this.service = service;
        }

        public RecordDriverRouteService getService() {
            return service;
        }

    }

    /**
     * appController is read when the chunk is queued, not when the runnable runs.
     */
    private void asyncStoreLocationsChunk(final TrackingLocationsChunk chunk) {
        final AppController controller = appController;
        // With no controller the chunk is discarded and not queued for storage.
        if (controller == null) {
            return;
        }
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                controller.getPersistenceManager().saveTrackingLocationChunk(chunk);
            }
        });
    }

    /**
     * Returns an empty string when there is no controller, tracking manager or current route. The
     * not-saved figure is the size of the chunk still held in memory.
     */
    public String getDebugStatus() {
        final StringBuilder builder = new StringBuilder();

        if (this.appController != null && appController.getDriverTrackingManager() != null) {
            DriverRoute currentRoute = appController.getDriverTrackingManager().getCurrentRoute();
            if (currentRoute != null) {
                final int currentChunkLocationsCount = this.currentLocationChunk == null ? 0 : this.currentLocationChunk.size();
                builder.append("RouteID............ = ").append(currentRoute.getId());
                builder.append('\n');
                builder.append("Saved locations.... = " + savedLocationsCount);
                builder.append('\n');
                builder.append("Not saved locations = " + currentChunkLocationsCount);
                builder.append('\n');
                builder.append("Ignored locations.. = " + ignoredLocationsCount);
                builder.append('\n');
            }
        }

        return builder.toString();
    }
}
