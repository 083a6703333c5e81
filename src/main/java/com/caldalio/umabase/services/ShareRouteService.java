/*
 * Shares a route over Bluetooth LE from a bound, foreground Android service, either advertising a
 * route id as its owner or scanning for one as a passenger. The start intent picks the role and
 * stores its ids. Once a client binds and passes a listener and controller through setUiListener,
 * a background init registers with the controller, posts the ongoing notification and starts
 * SharingRouteTask on its own thread. That task starts advertising or a one-minute low-latency
 * scan, then polls every 20 seconds, with a long check every two minutes that reports to the
 * driver tracking manager and restarts the passenger scan. Scan callbacks put broadcast beacons
 * and connectable devices into shared fields, and the first positive route id sends a join event.
 */
package com.caldalio.umabase.services;

import android.app.Service;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.text.format.DateUtils;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.AppControllerClient;
import com.caldalio.umabase.controller.AppControllerListener;
import com.caldalio.umabase.controller.callbacks.routes.SendSharedRouteEventCallback;
import com.caldalio.umabase.controller.managers.BTManager;
import com.caldalio.umabase.geo.routes.DriverRouteTrackingStatus;
import com.caldalio.umabase.model.routes.DetectedSharedRouteBeacon;
import com.caldalio.umabase.model.routes.DetectedSharedRouteConectableDevice;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.model.util.DeviceBatteryStatus;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.BinaryUtils;
import com.caldalio.umabase.util.Debug;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Role, ids and detection state are volatile because the binder thread, the init thread, the task
 * thread and the AsyncUtils runnables all read and write them.
 */
public class ShareRouteService extends Service implements AppControllerClient
{
    /**
     * Intent actions read by onStartCommand; any other action, or a null intent, stops the
     * service.
     */
    public final static String ACTION_SHARE_AS_OWNER = "shareAsOwner";
    public final static String ACTION_JOIN_AS_PASSENGER = "joinAsPass";
    /**
     * Extras for the owner action (route id, driver name) and for the passenger action (the two
     * passenger ids); a missing long extra reads as 0.
     */
    public final static String EXTRA_ROUTEID = "routeId";
    public final static String EXTRA_DRIVERNAME = "driverName";
    public final static String EXTRA_PASSENGER_PPID = "passPPid";
    public final static String EXTRA_PASSENGER_TPID = "passTPid";

    /**
     * Values of serviceStatus: _init moves NOT_INITIALIZED to INITIALIZING, and _asyncInit sets
     * WORKING once the task has started.
     */
    public final static int STATUS_NOT_INITIALIZED = 0;
    public final static int STATUS_INITIALIZING = 1;
    public final static int STATUS_WORKING = 2;
    public final static int STATUS_CLOSING = 3;

    /**
     * Each passenger scan lasts one minute; the long check starts a new one when the controller
     * reports no scan running.
     */
    private static final long SCAN_TIMEOUT_MS = DateUtils.MINUTE_IN_MILLIS;
    /**
     * A connectable device still being asked for its route id after 35 s is cancelled and dropped
     * at the next poll.
     */
    private static final long CONNECTABLE_DEVICE_MAX_TIME_WAITING_FOR_IDROUTE_MS = 35000;

    private volatile int serviceStatus = STATUS_NOT_INITIALIZED;

    private volatile AppControllerListener uiListener;

    private volatile AppController appController;

    private volatile long routeId;
    private volatile String driverName;
    /**
     * First valid broadcast beacon of the current scan; it is cleared before each scan, and later
     * beacons in the same scan do not replace it.
     */
    private volatile DetectedSharedRouteBeacon lastDetectedSharedRouteBeacon;
    /**
     * Route id last passed to _onDetectedRouteId; null or 0 means no join is pending or done, so
     * the next positive id sends one.
     */
    private volatile Long detectedRouteId;
    private volatile long passengerPPid;
    private volatile long passengerTPid;
    private volatile boolean shareAsDriver;
    /**
     * Wall-clock time in ms of the latest valid broadcast beacon, not a duration; 0 until one is
     * seen.
     */
    private volatile long timeSinceLastRouteOwnerDetectionMS;
    private volatile String detectedRouteOwnerName;

    /**
     * Created and cleared together, only inside the synchronized start and stop methods.
     */
    private SharingRouteTask sharingRouteTask;
    private Thread sharingRouteThread;

    /**
     * True from starting a passenger scan until the controller reports its stop or error; while
     * true, connectable devices are not pruned.
     */
    private volatile boolean isScanning = false;

    /**
     * Connectable devices seen in the current scan; every access locks on the set itself, because
     * scan callbacks and the task thread both use it.
     */
    private final HashSet<DetectedSharedRouteConectableDevice> detectedSharedRouteConectableDevices = new HashSet<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (Debug.DEBUG)
            Debug.d("--ShareRouteService: onStartCommand intent:" + intent);

        // With START_STICKY a killed service is recreated with a null intent, which falls into the
        // last branch and stops it.
        int startMode = START_STICKY;

        if (intent != null && ACTION_SHARE_AS_OWNER.equals(intent.getAction()))
        {
            shareAsDriver = true;
            routeId = intent.getLongExtra(EXTRA_ROUTEID, 0);
            driverName = intent.getStringExtra(EXTRA_DRIVERNAME);
        }
        else if (intent != null && ACTION_JOIN_AS_PASSENGER.equals(intent.getAction()))
        {
            shareAsDriver = false;
            passengerPPid = intent.getLongExtra(EXTRA_PASSENGER_PPID, 0);
            passengerTPid = intent.getLongExtra(EXTRA_PASSENGER_TPID, 0);
        }
        else
        {
            startMode = START_NOT_STICKY; // Do not restart service
            stopSelf();
        }

        return startMode;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        if (Debug.DEBUG)
            Debug.d("--ShareRouteService: onBind serviceStatus:" + serviceStatus);

        // A bind only marks initialization; the real start waits for setUiListener, which supplies
        // the controller.
        _init();

        return new LocalBinder(this);
    }

    @Override
    public void onRebind(Intent intent)
    {
        if (Debug.DEBUG)
            Debug.d("--ShareRouteService: onRebind serviceStatus:" + serviceStatus);

        if (serviceStatus == STATUS_NOT_INITIALIZED) _init();
    }

    private synchronized void _init()
    {
        // Only the first call changes state, so repeated binds leave INITIALIZING or WORKING as
        // they are.
        if (serviceStatus == STATUS_NOT_INITIALIZED) serviceStatus = STATUS_INITIALIZING;
    }

    public synchronized void setUiListener(final AppControllerListener listener, final AppController controller)
    {
        if (Debug.DEBUG)
            Debug.d("--ShareRouteService: setUiListener");

        // A null controller shuts the service down; a null listener alone detaches the UI and
        // keeps sharing.
        if (controller == null)
        {
            close();
        }
        else if (listener == null)
        {
            uiListener = null;
        }
        else
        {
            uiListener = listener;
            appController = controller;

            // Status becomes WORKING only at the end of _asyncInit, so a second call before then
            // starts another init thread; the null check in _startSharingRouteTask still keeps a
            // single task.
            if (serviceStatus == STATUS_NOT_INITIALIZED || serviceStatus == STATUS_INITIALIZING)
            {
                Thread asyncThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        _asyncInit(listener);
                    }
                }, "SRService init");
                asyncThread.start();
            }
        }
    }

    @Override
    public void onUIListenerUpdated(AppControllerListener newListener)
    {
        if (Debug.DEBUG)
            Debug.d("--ShareRouteService: onUIListenerUpdated");

        // Keeps the current controller so only the listener changes; if appController is already
        // null, this closes the service.
        setUiListener(newListener, appController);
    }

    private void _asyncInit(AppControllerListener listener)
    {
        Debug.d("Starting ShareRoute service");

        // Registers with the controller before the task starts; close removes the same
        // registration.
        appController.addClientService(this);

        // The notification content depends on the role chosen in onStartCommand.
        startForeground(AppController.NOTIF_ID_SHARINGROUTE, appController._buildShareRouteOngoingNotification(shareAsDriver));

        _startSharingRouteTask();

        serviceStatus = STATUS_WORKING;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        if (Debug.DEBUG)
            Debug.d("--ShareRouteService: unbind");

        // Returning false means a later bind gets onBind again, not onRebind.
        return false;
    }

    @Override
    public void onDestroy()
    {
        if (Debug.DEBUG)
            Debug.d("--ShareRouteService: onDestroy");

        close();
    }

    /**
     * Steps in order: flag the task to stop, remove the notification, unregister from the
     * controller, stop the service. The task thread ends after this returns and then stops
     * advertising or scanning itself.
     */
    private void close()
    {
        if (Debug.DEBUG)
            Debug.d("--ShareRouteService.close: closing...");

        _stopSharingRouteTask();

        if (Debug.DEBUG)
            Debug.d("--ShareRouteService.close: task stopped");

        try
        {
            // Wrapped so a failure here does not skip unregistering and stopSelf.
            stopForeground(true);
        }
        catch (Exception e)
        {
            // Do nothing
        }

        if (Debug.DEBUG)
            Debug.d("--ShareRouteService.close: foreground notif removed");

        if (appController != null)
        {
            appController.removeClientService(this);
            // A null controller makes the task's periodic check return without work.
            appController = null;
        }

        if (Debug.DEBUG)
            Debug.d("--ShareRouteService.close: service client unsub");

        stopSelf();
    }

    @Override
    public boolean needsLocation()
    {
        // Asks the controller for location; the updates themselves are ignored, and only
        // getLastLocation is read when a join is sent.
        return true;
    }

    @Override
    public void onLocationChanged(Location location, float accuracy)
    {
        // Do nothing
    }

    @Override
    public void onRouteTrackingChanged(boolean beingTracked, String ownerName)
    {
        // Do nothing
    }

    @Override
    public void onRouteTrackingStatus(DriverRouteTrackingStatus status, String errorMessage)
    {
        // Do nothing
    }

    @Override
    public void onUserLogout(boolean error)
    {
        close();
    }

    @Override
    public void onLEBeaconDetected(ScanResult result, int scanType)
    {
        // Wraps the single result so both entry points share the scan-type filter below.
        onLEBeaconsDetected(Collections.singletonList(result), scanType);
    }

    @Override
    public void onLEBeaconsDetected(List<ScanResult> results, int scanType)
    {
        // Only results of the low-latency scan that this service starts are handled; other scan
        // types are ignored.
        if (results != null && results.size() > 0 && scanType == ScanSettings.SCAN_MODE_LOW_LATENCY)
        {
            for (ScanResult result : results)
            {
                DetectedSharedRouteBeacon beacon = DetectedSharedRouteBeacon.parseIfValid(result);

                if (beacon != null)
                {
                    timeSinceLastRouteOwnerDetectionMS = System.currentTimeMillis();

                    // Keeps the first beacon of the scan; onLEScanStop later gives it priority
                    // over connectable devices.
                    if (lastDetectedSharedRouteBeacon == null) lastDetectedSharedRouteBeacon = beacon;

                    _onDetectedRouteId(beacon.getIdRoute());
                }
                else // Not a broadcast beacon, try to retrieve routeId if connectable
                {
                    DetectedSharedRouteConectableDevice connectableDevice = DetectedSharedRouteConectableDevice.parseIfValid(result);
                    if (connectableDevice != null)
                    {
                        synchronized (detectedSharedRouteConectableDevices)
                        {
                            // A HashSet, so a device seen repeatedly during one scan is kept once
                            // per equal entry.
                            detectedSharedRouteConectableDevices.add(connectableDevice);
                        }
                    }
                }
            }
        }
    }

    private void _onDetectedRouteId(final long newDetectedRouteId)
    {
        // A join is sent only for a positive id while none is pending or done; e.g. with
        // detectedRouteId null, id 42 sends a join, and a later 42 or 57 does not.
        if (newDetectedRouteId > 0 && (detectedRouteId == null || detectedRouteId == 0))
        {
            SendSharedRouteEventCallback callback = new SendSharedRouteEventCallback()
            {
                @Override
                public void onSendSharedRouteEventOk(String ownerName)
                {
                    detectedRouteOwnerName = ownerName;
                    // On success the owner name from the callback is kept for getRouteOwnerName,
                    // and the tracking manager gets the route as the passenger's current one.
                    appController.getDriverTrackingManager().setCurrentRouteIdAsPassenger(newDetectedRouteId, ownerName, passengerPPid, passengerTPid);
                }

                @Override
                public void onSendSharedRouteEventError(String errorMessage)
                {
                    // On failure both detection fields are reset and the task stops, so no further
                    // polls or scans run.
                    detectedRouteId = null;
                    detectedRouteOwnerName = null;
                    _stopSharingRouteTask();
                }
            };

            // Location is read before the async send; if none is known, 0, 0 is sent as
            // coordinates.
            final Location lastLocation = appController.getLastLocation();
            AsyncUtils.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    appController.getDriverTrackingManager().sendSharedRouteEvent(appController.getContext(), passengerPPid,
                            newDetectedRouteId, "join", lastLocation == null ? 0 : lastLocation.getLatitude(),
                            lastLocation == null ? 0 : lastLocation.getLongitude(), callback);
                }
            });
        }

        // Set at once, before the join request completes, so beacons arriving meanwhile do not
        // send a second join; a non-positive id also overwrites it, and 0 reopens the gate.
        detectedRouteId = newDetectedRouteId;
    }

    @Override
    public void onLEScanError(int errorCode, int scanType)
    {
        if (scanType == ScanSettings.SCAN_MODE_LOW_LATENCY)
        {
            isScanning = false;

            isShareAsOwner();
        }
    }

    @Override
    public void onLEScanStop(int scanType)
    {
        if (scanType == ScanSettings.SCAN_MODE_LOW_LATENCY)
        {
            // Marks the scan as over, so _checkPendingConnectableDevices may now prune devices.
            isScanning = false;

            boolean isLongPeriodCheck = true;

            if (!isShareAsOwner())
            {
                if (lastDetectedSharedRouteBeacon != null)
                {
                    // Broadcast beacons have higher priority, we ignore connectable ones
                    synchronized (detectedSharedRouteConectableDevices)
                    {
                        detectedSharedRouteConectableDevices.clear();
                    }
                }
                else
                {
                    synchronized (detectedSharedRouteConectableDevices)
                    {
                        if (detectedSharedRouteConectableDevices.size() > 0)
                        {
                            for (DetectedSharedRouteConectableDevice connectableDevice : detectedSharedRouteConectableDevices)
                            {
                                // Each device is asked for its route id, and the reply arrives
                                // through this callback.
                                connectableDevice.requestRouteId(this, new DetectedSharedRouteConectableDevice.DetectedSharedRouteConectableDeviceCallback()
                                {
                                    @Override
                                    public void onIdRouteDetected(DetectedSharedRouteConectableDevice device, byte[] idRouteBytes)
                                    {
                                        // Only a 4-byte reply is used, its bytes passed to
                                        // BinaryUtils in reverse order to form the id; other
                                        // lengths are ignored.
                                        if (idRouteBytes != null && idRouteBytes.length == 4)
                                        {
                                            long idRoute = BinaryUtils.convert4bytesSignedIntToInt(idRouteBytes[3], idRouteBytes[2],
                                                    idRouteBytes[1], idRouteBytes[0]);

                                            _onDetectedRouteId(idRoute);
                                        }
                                    }

                                    @Override
                                    public void onFailedRequest(DetectedSharedRouteConectableDevice device, int errorCode)
                                    {
                                        // Do nothing
                                    }
                                });
                            }

                            // The report to the tracking manager is deferred:
                            // _checkPendingConnectableDevices sends it once every request has
                            // finished or timed out.
                            isLongPeriodCheck = false;
                        }
                    }
                }

                // Reached after a beacon or when no device was found; reports the beacon's route
                // id, or 0 without one.
                if (isLongPeriodCheck)
                {
                    appController.getDriverTrackingManager().onPeriodicSharingCheck(shareAsDriver, routeId, driverName,
                            lastDetectedSharedRouteBeacon == null ? 0 : lastDetectedSharedRouteBeacon.getIdRoute(),
                            detectedRouteOwnerName, passengerPPid, true);
                }
            }
        }
    }

    /**
     * Called by the task on every poll. For the driver it only reports to the tracking manager;
     * for the passenger it prunes device requests and, on long checks, starts a new scan when none
     * is running.
     */
    private void _onPeriodicSharingCheck(boolean isLongPeriodCheck)
    {
        if (Debug.DEBUG)
            Debug.d("ShareRouteService._onPeriodicSharingCheck: isLongPeriodCheck=" + isLongPeriodCheck);

        // close() does not wait for the task, so the controller is read once and may be gone.
        final AppController controller = appController;
        if (controller == null)
            return;

        if (shareAsDriver)
        {
            controller.getDriverTrackingManager().onPeriodicSharingCheck(shareAsDriver, routeId, driverName,
                    detectedRouteId, detectedRouteOwnerName, passengerPPid, isLongPeriodCheck);
        }
        else
        {
            _checkPendingConnectableDevices(controller);

            if (isLongPeriodCheck)
            {
                controller.getDriverTrackingManager().onSharedRoutePushEvent(null);

                // A new scan starts only when the controller reports none running, and it first
                // resets the beacon and the device set so each scan begins empty.
                if (!controller.getBluetoothManager().isScanningBLEBeacons())
                {
                    lastDetectedSharedRouteBeacon = null;

                    synchronized (detectedSharedRouteConectableDevices)
                    {
                        detectedSharedRouteConectableDevices.clear();
                    }

                    isScanning = true;
                    controller.getBluetoothManager().startBLEBeaconsScan(SCAN_TIMEOUT_MS, BTManager.createSharedRouteScanFilters(), ScanSettings.SCAN_MODE_LOW_LATENCY);
                }
            }
        }
    }

    /**
     * Works only between scans: drops finished requests and those waiting 35 s or more, then
     * reports once the set is empty.
     */
    private void _checkPendingConnectableDevices(final AppController controller)
    {
        if (!isScanning)
        {
            synchronized (detectedSharedRouteConectableDevices)
            {
                if (detectedSharedRouteConectableDevices.size() > 0)
                {
                    Iterator<DetectedSharedRouteConectableDevice> it = detectedSharedRouteConectableDevices.iterator();
                    DetectedSharedRouteConectableDevice connectableDevice;

                    while (it.hasNext())
                    {
                        connectableDevice = it.next();
                        if (connectableDevice.isStillRequesting())
                        {
                            // Polls come about every 20 s, so a request that started just after a
                            // poll can run up to about 55 s before it is cancelled.
                            if (connectableDevice.getTimeRequestingMS() >= CONNECTABLE_DEVICE_MAX_TIME_WAITING_FOR_IDROUTE_MS)
                            {
                                connectableDevice.cancelRequestRouteId();
                                it.remove();
                            }
                        }
                        else
                        {
                            // A finished request has already reported its id or failure through
                            // the callback, so the device is dropped.
                            it.remove();
                        }
                    }

                    // Reached only when the set was non-empty on entry, so the report fires once
                    // per batch, after the last device is removed.
                    if (detectedSharedRouteConectableDevices.size() == 0)
                    {
                        // Runs on another thread, so the tracking manager call happens outside the
                        // lock on the set.
                        AsyncUtils.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                controller.getDriverTrackingManager().onPeriodicSharingCheck(shareAsDriver, routeId, driverName,
                                        lastDetectedSharedRouteBeacon == null ? 0 : lastDetectedSharedRouteBeacon.getIdRoute(),
                                        detectedRouteOwnerName, passengerPPid, true);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * A second call while a task exists does nothing.
     */
    private synchronized void _startSharingRouteTask()
    {
        if (sharingRouteTask == null)
        {
            sharingRouteTask = new SharingRouteTask();
            sharingRouteThread = new Thread(sharingRouteTask, "Sharing route monitor");
            sharingRouteThread.start();
        }
    }

    /**
     * Sets the stop flag and interrupts the sleep so the loop ends within one pass; the thread
     * then undoes advertising or scanning with the BTManager it captured.
     */
    private synchronized void _stopSharingRouteTask()
    {
        if (sharingRouteTask != null)
        {
            sharingRouteTask.stop();
            sharingRouteThread.interrupt();
            sharingRouteThread = null;
            sharingRouteTask = null;
        }
    }

    public synchronized boolean isTaskActive()
    {
        return sharingRouteTask != null;
    }

    /**
     * Runs on its own thread: starts advertising or scanning for the role, polls until stopped,
     * then undoes the start.
     */
    public class SharingRouteTask implements Runnable
    {
        /**
         * A poll every 20 s; a poll becomes a long check once 2 minutes have passed since the last
         * one.
         */
        private static final long POLLING_SHORT_TIME_MS = 20L * DateUtils.SECOND_IN_MILLIS;
        private static final long POLLING_LONG_TIME_MS = 2L * DateUtils.MINUTE_IN_MILLIS;

        private volatile long timeSinceLastLongCheck = 0;
        private volatile boolean stop = false;

        @Override
        public void run()
        {
            // Captured once, so the cleanup at the end still works after close has cleared
            // appController.
            BTManager btManager = appController.getBluetoothManager();

            if (shareAsDriver)
            {
                try
                {
                    if (Debug.DEBUG)
                        Debug.d("SharingRouteTask.run: PUBLISH");

                    // If advertising cannot start, the user gets an error message through the
                    // controller and the service closes; close sets stop, so the loop exits at
                    // once and the stop-advertising step still runs.
                    if (!btManager.startSharedRouteAdvertising(routeId))
                    {
                        if (appController != null && appController.getService() != null)
                            appController._ext_processGCMTextMessage(appController.getService(),
                                appController.getString(R.string.driverroutetracking_errors_share_cannotstaradvertising), 0L);
                        close();
                    }
                }
                catch (Exception e)
                {
                    Debug.e("SharingRouteTask: Error publising", e);
                }
            }
            else
            {
                if (Debug.DEBUG)
                    Debug.d("SharingRouteTask.run: SUBSCRIBE");

                lastDetectedSharedRouteBeacon = null;

                synchronized (detectedSharedRouteConectableDevices)
                {
                    detectedSharedRouteConectableDevices.clear();
                }

                isScanning = true;
                btManager.startBLEBeaconsScan(SCAN_TIMEOUT_MS, BTManager.createSharedRouteScanFilters(), ScanSettings.SCAN_MODE_LOW_LATENCY);
            }

            // Starts the long-check clock now; e.g. polls near T, T+20 s, … T+120 s, so the 7th
            // poll is the first long one, not the first poll.
            timeSinceLastLongCheck = System.currentTimeMillis();

            while (!stop)
            {
                long now = System.currentTimeMillis();

                boolean isLongPeriodCheck = (now >= timeSinceLastLongCheck + POLLING_LONG_TIME_MS);
                if (isLongPeriodCheck) timeSinceLastLongCheck = now;

                _onPeriodicSharingCheck(isLongPeriodCheck);

                try
                {
                    // The interrupt from _stopSharingRouteTask lands here; it is swallowed, and
                    // the loop then reads stop.
                    Thread.sleep(POLLING_SHORT_TIME_MS);
                }
                catch(Throwable t)
                {
                    // Do nothing...
                }
            }

            // Undoes what the role started; errors are logged so the thread ends without throwing.
            try
            {
                if (shareAsDriver)
                {
                    if (Debug.DEBUG)
                        Debug.d("SharingRouteTask.run: UNPUBLISH");

                    btManager.stopSharedRouteAdvertising();
                }
                else
                {
                    if (Debug.DEBUG)
                        Debug.d("SharingRouteTask.run: UNSUBSCRIBE");

                    btManager.stopBLEBeaconsScan();
                }
            }
            catch (Throwable t)
            {
                Debug.e("SharingRouteTask: Error unpublising/unsubscribing", t);
            }
        }

        protected void stop()
        {
            stop = true;
        }
    }

    public boolean isShareAsOwner()
    {
        return shareAsDriver;
    }

    public String getRouteOwnerName()
    {
        return detectedRouteOwnerName;
    }

    /**
     * Returns a timestamp, not an elapsed time.
     */
    public long getTimeSinceLastRouteOwnerDetectionMS()
    {
        return timeSinceLastRouteOwnerDetectionMS;
    }

    @Override
    public void onAutoDriverRouteFinished(DriverRoute route)
    {
        // Do nothing
    }

    @Override
    public void onDriverRouteAutoCancelled(String message)
    {
        // Do nothing
    }

    @Override
    public void onUserDataUpdated()
    {
        // Do nothing
    }

    @Override
    public void onBluetoothAdapterStateChanged(boolean isOn)
    {
        // Do nothing
    }

    @Override
    public void onSharedRouteAdvEvent(boolean advStarted, int advError, AdvertiseSettings settings)
    {
        // Do nothing
    }

    @Override
    public void onBatteryChanged(DeviceBatteryStatus deviceBatteryStatus)
    {
        // Do nothing
    }

    /**
     * Lets bound clients in the same process reach the service directly through getService.
     */
    public static class LocalBinder extends Binder implements IBinder
    {
        private final ShareRouteService service;

        public LocalBinder(ShareRouteService service)
        {
            super();
            this.service = service;
        }

        public ShareRouteService getService()
        {
            return service;
        }
    }
}
