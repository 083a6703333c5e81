/*
 * Adapts the SDK's Tracker singleton to the app's driver route tracking contract, and also acts as
 * the SDK's event listener. init restores the last stopped trip from persistence and, when an API
 * key and a logged-in app user exist, configures the Tracker, with a watchdog thread that can
 * retry configuration. dsManager becomes non-null only after configuration succeeds, and
 * startRouteTracking runs only after login has set a platform user id. While tracking, a monitor
 * thread polls the SDK status every three seconds and passes converted statuses to the controller,
 * stopping itself once a recording status turns into a non-recording one.
 */
package com.caldalio.umabase.geo.routes.engines;

import android.os.Handler;
import android.os.Looper;

import com.raltabex.enums.DSInternalMotionActivities;
import com.raltabex.enums.DSMotionEvents;
import com.raltabex.enums.Errors;
import com.raltabex.enums.Outcome;
import com.raltabex.interfaces.ManagerInterface;
import com.raltabex.models.TrackingStatus;
import com.raltabex.singleton.Tracker;
import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.callbacks.routes.CreateUserFromTrackingPlatformCallback;
import com.caldalio.umabase.controller.callbacks.routes.PrepareForRouteTrackingCallback;
import com.caldalio.umabase.controller.managers.DriverTrackingManager;
import com.caldalio.umabase.geo.routes.DriverRouteTrackingStatus;
import com.caldalio.umabase.geo.routes.IDriverTrackingEngine;
import com.caldalio.umabase.geo.routes.LastStoppedTripInfo;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Route tracking backed by the TelraVio Tracker SDK. It is also registered as the SDK's listener
 * for service and motion events.
 */
public class TelraVioDriverTrackingEngine implements IDriverTrackingEngine, ManagerInterface {

    private static final String DS_TAG = "TAG.SDK.DSManager";
    
    private DriverTrackingManager               manager;
    private AppController                       controller;
    /**
     * Runnable and thread of the status poller, set and cleared together under the instance lock;
     * a non-null monitorThread is what keeps a second poller from starting.
     */
    private volatile TrackingMonitor            monitorTask;
    private volatile Thread                     monitorThread;
    /**
     * Set only after the SDK accepts a user id in _login; together with a non-null dsManager it is
     * what isUserLoggedIn reports.
     */
    private volatile boolean                    isUserSet                   = false;
    /**
     * Mirrors the last polled recording state; it becomes false only in _checkStatus, which stops
     * the poller at that same transition.
     */
    private volatile boolean                    isRecording                 = false;
    /**
     * Stays null until configure reports success or a networking failure, so isEnabled is false
     * while configuration is pending or has failed.
     */
    private volatile Tracker                    dsManager;
    private static final String                 SMART_CONFIG_ID             = "11";
    /**
     * Counts configure attempts started by _initDSManager; _retryInitDSEngineIfPossible starts no
     * more once it reaches 3.
     */
    private volatile int                        initTryCounter              = 0;
    private DSInitMonitorTask                   dsInitMonitorTask;
    private Thread                              dsInitMonitorThread;
    /**
     * Wall-clock time in ms of the last stopRouteTracking call, 0 when none is known; persisted
     * together with lastStoppedTripId.
     */
    private volatile long                       lastStopTS;
    /**
     * Trip id the SDK reported at the last stop, or -1 when unknown.
     */
    private volatile long                       lastStoppedTripId;
    /**
     * Platform user id last accepted by the SDK; onUserUpdated compares against it to detect a
     * changed user.
     */
    private volatile String                     currentUserId;
    
    /**
     * Stores the collaborators and does nothing more when the API key resource is empty. With a
     * key, it restores the last-stop values, keeping 0 and -1 if nothing is stored or loading
     * throws. It starts SDK configuration only for a current user with a positive id; otherwise
     * the engine stays disabled.
     */
    @Override
    public void init(AppController controller, DriverTrackingManager manager) {
        this.controller = controller;
        this.manager    = manager;
        
        final String customApiKey = controller.getString(R.string.custom_telravio_apikey);
        if (StringUtils.isNoEmpty(customApiKey)) {
            // Init last stop time values
            lastStopTS         = 0;
            lastStoppedTripId   = -1;
            try {
                LastStoppedTripInfo lastStoppedTripInfo = controller.getPersistenceManager().loadLastStoppedTripInfo();
                if (lastStoppedTripInfo != null) {
                    lastStopTS         = lastStoppedTripInfo.getLastStopTS();
                    lastStoppedTripId  = lastStoppedTripInfo.getLastStoppedTripId();
                }
            } catch  (Throwable th) {
                Debug.e("DS: Error loading last stopped trip info", th);
            }

            User currentaAppUser = controller.getCurrentUser();
            if (currentaAppUser != null && currentaAppUser.getId() > 0) {
                _initDSManager(customApiKey);
            }
        }
    }

    /**
     * True from successful configuration until a logout or a user update clears dsManager.
     */
    @Override
    public boolean isEnabled() {
        return dsManager != null;
    }

    @Override
    public boolean isUserLoggedIn() {
        return dsManager != null && isUserSet;
    }

    /**
     * Does nothing unless the SDK is configured and a user id is set. The SDK start call is posted
     * to the main looper, so it runs after this method has returned. The finally block starts the
     * status poller even if posting threw, and the SDK's start result is only logged.
     */
    @Override
    public synchronized void startRouteTracking(TakseeUIController takseeUIController) {
        if (isEnabled() && isUserLoggedIn()) {
            try {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dsManager.start(null, _newDSResultProcessor(new DSCallback() {

                            @Override
                            public void onSuccess(Object data) {
                                if (Debug.DEBUG) Debug.d("TelraVioDriverTrackingEngine.startRouteTracking.onSuccess: " + data);
                            }

                            @Override
                            public void onError(Errors err) {
                                if (Debug.DEBUG) Debug.d("TelraVioDriverTrackingEngine.startRouteTracking.onError: " + err);
                            }
                        }));
                    }
                });
            } catch (Throwable e) {
                Debug.e("TelraVioDriverTrackingEngine.startRouteTracking: Error starting service", e);
            } finally {
                _startTrackingMonitor();
            }
        }
    }

    /**
     * Reads the current trip id before asking the SDK to stop, so the id is kept; -1 is stored
     * when the SDK returns no status. The stop timestamp is taken once the stop request is issued,
     * not when the SDK confirms it, and both values are saved on a background thread. On a
     * confirmed stop, _checkStatus runs once so the controller gets the non-recording status and
     * the poller is stopped.
     */
    @Override
    public synchronized void stopRouteTracking() {
        try {
            TrackingStatus status = dsManager.getStatus();
            if (status != null) {
                lastStoppedTripId = status.getTripID();
            } else {
                lastStoppedTripId = -1;
            }
            dsManager.stop(_newDSResultProcessor(new DSCallback() {

                @Override
                public void onSuccess(Object data) {
                    if (Debug.DEBUG) Debug.d("TelraVioDriverTrackingEngine.stopRouteTracking.onSuccess: ");
                    _checkStatus();
                }

                @Override
                public void onError(Errors err) {
                    if (Debug.DEBUG) Debug.d("TelraVioDriverTrackingEngine.stopRouteTracking.onError: " + err);
                }
            }));
            lastStopTS = System.currentTimeMillis();
            _saveLastStoppedTripInfoAsync(lastStopTS, lastStoppedTripId);
        } catch (Throwable e) {
            Debug.e("TelraVioDriverTrackingEngine.stopRouteTracking: Error stopping service", e);
        }
    }

    /**
     * Persists the given pair off the calling thread; failures are only logged and never reach the
     * caller, so the stored values can lag behind the fields.
     */
    private void _saveLastStoppedTripInfoAsync(final long lastStopTS, final long tripId) {
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    controller.getPersistenceManager().saveLastStoppedTripInfo(new LastStoppedTripInfo(lastStopTS, tripId));
                } catch  (Throwable th) {
                    Debug.e("DS: Error saving last stopped trip info", th);
                }
            }
        });
    }

    /**
     * Starts at most one poller, since a call while monitorThread is set is ignored; this lets
     * both startRouteTracking and onDSConfigureSuccess call it.
     */
    private synchronized void _startTrackingMonitor() {
        if (monitorThread == null) {
            monitorTask = new TrackingMonitor(this);
            monitorThread = new Thread(monitorTask, "DriverTrackingMonitor");
            monitorThread.start();
        }
    }

    /**
     * Sets the task's stop flag and then interrupts its sleep so it exits promptly; nulling both
     * fields lets the next _startTrackingMonitor create a fresh thread.
     */
    private synchronized void _stopTrackingMonitor() {
        if (monitorThread != null) {
            if (monitorTask != null) {
                monitorTask.cancel();
                monitorTask = null;
            }
            monitorThread.interrupt();
            monitorThread = null;
        }
    }

    /**
     * Registers this engine as the SDK listener, starts the watchdog and counts the attempt before
     * calling configure. Success and networking failures both go to onDSConfigureSuccess. Any
     * other error stops the watchdog and retries at once, so repeated errors stop after the
     * counter reaches three. Exceptions thrown during setup are only logged.
     */
    private void _initDSManager(String customApiKey) {
        try {
            final Tracker auxDSManager = Tracker.getInstance(controller.getApplication());
            auxDSManager.setListener(this);
            if (StringUtils.isNoEmpty(customApiKey)) {
                _startDSInitMonitorTask();
                initTryCounter++;

                auxDSManager.configure(customApiKey, _newDSResultProcessor(new DSCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        onDSConfigureSuccess(data, auxDSManager);
                    }

                    @Override
                    public void onError(Errors err) {
                        // Networking failures are not retried: the engine becomes enabled exactly
                        // as after a success, with null data.
                        if (err == Errors.DS_ERROR_NETWORKING_FAILURE) {
                            if (Debug.DEBUG) Debug.e("TelraVioDriverTrackingEngine.DS init Ignored error : " + err);
                            onDSConfigureSuccess(null, auxDSManager);
                        } else {
                            if (Debug.DEBUG) Debug.e("TelraVioDriverTrackingEngine.DS init ERROR : " + err);
                            _stopDSInitMonitorTask();
                            _retryInitDSEngineIfPossible();
                        }
                    }
                }));

            }
        } catch (Throwable th) {
            if (Debug.DEBUG) Debug.e("TelraVioDriverTrackingEngine.DS init: ", th);
        }
    }

    /**
     * Only one watchdog runs at a time; a retry posted by the watchdog calls this while the task
     * is still set, so the running thread is reused.
     */
    private synchronized void _startDSInitMonitorTask() {
        if (dsInitMonitorTask == null) {
            dsInitMonitorTask = new DSInitMonitorTask();
            dsInitMonitorThread = new Thread(dsInitMonitorTask, "DS init monitor");
            dsInitMonitorThread.start();
        }
    }

    /**
     * Sets the task's stop flag before interrupting, so a watchdog woken from its sleep sees the
     * flag and posts no further retry.
     */
    private synchronized void _stopDSInitMonitorTask() {
        if (dsInitMonitorTask != null) {
            dsInitMonitorTask.stop();
            dsInitMonitorTask = null;

            if (dsInitMonitorThread != null) {
                dsInitMonitorThread.interrupt();
                dsInitMonitorThread = null;
            }

        }

    }

    /**
     * Re-reads the API key resource and starts another configure attempt while fewer than three
     * have been made; at three it gives up without a report, leaving the engine disabled if no
     * attempt succeeded.
     */
    private synchronized void _retryInitDSEngineIfPossible() {
        if (initTryCounter < 3) {
            final String customApiKey = controller.getString(R.string.custom_telravio_apikey);
            _initDSManager(customApiKey);
        }
    }

    /**
     * dsManager is assigned only here, so every check of dsManager passes only after
     * configuration. If the SDK service is already running, the poller is resumed. The controller
     * is told the recording flag, which stays false until the poller has seen a recording status.
     */
    public void onDSConfigureSuccess(Object data, Tracker dsInstance) {
        if (Debug.DEBUG) Debug.d("TelraVioDriverTrackingEngine.DS init SUCCESS : " + data);
        _stopDSInitMonitorTask();

        dsManager = dsInstance;
        if (dsManager.isRunningService()) {
            _startTrackingMonitor();
        }

        controller.onRouteTrackingChanged(isRecording(), getPlatform());
    }

    /**
     * Uses the user's stored platform id when it is non-empty. Otherwise it gets an anonymous SDK
     * user, links it on the backend, and then logs in with the id the linking returns. Each
     * failure along either route goes to onPrepareForRouteTrackingError.
     */
    @Override
    public void login(final PrepareForRouteTrackingCallback callback) {
        User appUser = controller.getCurrentUser();
        if (StringUtils.isNoEmpty(appUser.getTrackingPlatformId())) {
            // Login with normal ID
            _login(appUser.getTrackingPlatformId(), callback);
        } else {
            // Login as anon user
            _createAnonUser(callback);
        }
    }

    @Override
    public boolean isRecording() {
        return isRecording;
    }


    /**
     * Asks the SDK for an anonymous user id. A null result, an SDK error or an unconfigured SDK
     * all end in onPrepareForRouteTrackingError, the last one with a null message.
     */
    private void _createAnonUser(final PrepareForRouteTrackingCallback callback) {
        if (dsManager != null) {
            dsManager.getAnonymousUser(_newDSResultProcessor(new DSCallback() {
                @Override
                public void onSuccess(Object data) {
                    String anonUserId = null;
                    if (data != null) {
                        // The id is data's string form, so any non-null result is accepted as an
                        // id.
                        anonUserId = data.toString();
                    }
                    if (Debug.DEBUG) Debug.d("TelraVioDriverTrackingEngine._createAnonUser.onSuccess: ID=" + anonUserId);
                    if (anonUserId != null) {
                        _onAnonUserCreated(anonUserId, callback);
                    } else {
                        Debug.w("TelraVioDriverTrackingEngine._loginAnon: No anon user id");
                        callback.onPrepareForRouteTrackingError(controller.getString(R.string.driverroutetracking_errors_prepare_noanonuserid));
                    }
                }

                @Override
                public void onError(Errors err) {
                    Debug.w("TelraVioDriverTrackingEngine._loginAnon: Error getting anon user id: " + err);
                    callback.onPrepareForRouteTrackingError(err.getDescription());
                }
            }));
        } else {
            callback.onPrepareForRouteTrackingError(null);
        }
    }

    /**
     * Links the anonymous id to the app account on a background thread. On success the booking
     * manager gets the new platform id before _login runs with it. A linking error is logged with
     * the anonymous id and passed to the callback unchanged.
     */
    private void _onAnonUserCreated(final String anonymousUserId, final PrepareForRouteTrackingCallback callback) {
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                controller.getDriverTrackingManager().processCreateUserFromTrackingPlatform(controller.getContext(),
                        anonymousUserId, "telraVio", new CreateUserFromTrackingPlatformCallback() {
                            @Override
                            public void onTrackingPlatformUserCreatedOk(String newTrackingPlatformUserId) {
                                controller.getCommonBookingManager().updateTrackingPlatformUserId(newTrackingPlatformUserId);
                                _login(newTrackingPlatformUserId, callback);
                            }

                            @Override
                            public void onTrackingPlatformUserCreationError(String errors) {
                                Debug.e("Error linking anon user: [" + anonymousUserId + "]. Error=" + errors);
                                callback.onPrepareForRouteTrackingError(errors);
                            }
                        });
            }
        });
    }

    /**
     * When dsManager is null, the error callback is invoked with a null message.
     */
    private void _login(final String userId, final PrepareForRouteTrackingCallback callback) {
        // Only a successful setUserId marks the user as set and records the id that onUserUpdated
        // later compares against; an SDK error leaves both unchanged and forwards the error's
        // description.
        if (dsManager != null) {
            dsManager.setUserId(userId, _newDSResultProcessor(new DSCallback() {

                @Override
                public void onSuccess(Object data) {
                    if (Debug.DEBUG) Debug.d("TelraVioDriverTrackingEngine._login: OK");
                    isUserSet = true;
                    currentUserId = userId;
                    callback.onPrepareForRouteTrackingOk();
                }

                @Override
                public void onError(Errors err) {
                    if (Debug.DEBUG) Debug.w("TelraVioDriverTrackingEngine._login: Error: " + err);
                    callback.onPrepareForRouteTrackingError(err.getDescription());
                }
            }));
        } else {
            callback.onPrepareForRouteTrackingError(null);
        }
    }

    /**
     * Adapts a DSCallback to the Kotlin function type the SDK expects. Error outcomes go to
     * onError with the SDK error, and Success outcomes go to onSuccess with their data. Any other
     * Outcome type calls neither method.
     */
    private Function1<? super Outcome, Unit> _newDSResultProcessor(final DSCallback callback) {
        return new Function1<Outcome, Unit>() {
            @Override
            public Unit invoke(Outcome arg) {
                if (arg instanceof Outcome.Error) {
                    Errors err = ((Outcome.Error) arg).getError();
                    callback.onError(err);
                } else if (arg instanceof Outcome.Success) {
                    Object data = ((Outcome.Success) arg).getData();
                    callback.onSuccess(data);
                }
                return null;
            }
        };
    }

    /**
     * Polls the SDK once and sends the result two ways: the raw trip id, the distance cast to an
     * int (1234.9 m is sent as 1234) and the service flag go to the tracking manager, and a
     * converted status goes to the controller. The poller is stopped only on a
     * recording-to-not-recording change, so an early non-recording poll right after
     * startRouteTracking leaves it running.
     */
    private synchronized void _checkStatus() {
        if (dsManager != null) {
            TrackingStatus telraVioStatus = dsManager.getStatus();
            if (telraVioStatus != null) {
                manager._onStatusUpdated("telraVio", telraVioStatus.getTripID(), (int) telraVioStatus.getTotalDistance(), telraVioStatus.isServiceCreated());
                DriverRouteTrackingStatus status = _buildStatus(telraVioStatus);
                if (Debug.DEBUG) {
                    Debug.d("TelraVioDriverTrackingEngine._checkStatus: " + status);
                }
                if (status.isRecording()) {
                    isRecording = true;
                } else if (isRecording) {
                    isRecording = false;
                    _stopTrackingMonitor();
                }
                controller.onRouteTrackingStatus(status, getPlatform());
            }
        }
    }

    /**
     * Copies the SDK fields into the app status model; recording is taken from whether the SDK
     * service was created, the same flag _checkStatus sends to the manager.
     */
    private DriverRouteTrackingStatus _buildStatus(TrackingStatus telraVioStatus) {
        DriverRouteTrackingStatus status = new DriverRouteTrackingStatus();
        status.setDurationMS(telraVioStatus.getServiceTime());
        status.setStartTS(telraVioStatus.getStartingService());
        status.setGPSStatus(_buildGPSStatus(telraVioStatus.getStatusGPS()));
        status.setDistanceM(telraVioStatus.getTotalDistance());
        status.setTripID(telraVioStatus.getTripID());
        status.setTripStatus(_buidTripStatus(telraVioStatus.getTripStatus()));
        status.setGPSEnabled(telraVioStatus.isGpsEnabled());
        status.setRecording(telraVioStatus.isServiceCreated());
        status.setConnectivity(telraVioStatus.isConnectivity());
        return status;
    }

    /**
     * Maps each of the four named SDK trip statuses to the app's equivalent; any other value
     * becomes UNKNOWN.
     */
    private DriverRouteTrackingStatus.TripStatus _buidTripStatus(TrackingStatus.DSTripStatus tripStatus) {
        switch (tripStatus) {
            case BadTrip:
                return DriverRouteTrackingStatus.TripStatus.BAD_TRIP;
            case GoodTrip:
                return DriverRouteTrackingStatus.TripStatus.GOOD_TRIP;
            case NoneTrip:
                return DriverRouteTrackingStatus.TripStatus.NO_TRIP;
            case TestTrip:
                return DriverRouteTrackingStatus.TripStatus.TEST_TRIP;
            default:
                return DriverRouteTrackingStatus.TripStatus.UNKNOWN;
        }
    }

    /**
     * Maps good, regular and bad GPS to the app's levels; any other value becomes UNKNOWN.
     */
    private DriverRouteTrackingStatus.GPSStatus _buildGPSStatus(TrackingStatus.DSGPSStatus dsStatusGPS) {
        switch (dsStatusGPS) {
            case GoodGPS:
                return DriverRouteTrackingStatus.GPSStatus.GOOD;
            case RegularGPS:
                return DriverRouteTrackingStatus.GPSStatus.REGULAR;
            case BadGPS:
                return DriverRouteTrackingStatus.GPSStatus.BAD;
            default:
                return DriverRouteTrackingStatus.GPSStatus.UNKNOWN;
        }
    }

    /**
     * Forces one immediate poll outside the 3-second cycle; it runs even when no poller is active.
     */
    @Override
    public void requestStatusUpdate() {
        _checkStatus();
    }

    /**
     * Service start and stop events from the SDK go to the controller as the recording flag,
     * independently of the polled isRecording field.
     */
    @Override
    public void startService(Outcome outcome) {
        if (Debug.DEBUG) Debug.d("TelraVioDriverTrackingEngine.startService: Service Started");
        controller.onRouteTrackingChanged(true, getPlatform());
    }

    @Override
    public void stopService(Outcome outcome) {
        if (Debug.DEBUG) Debug.d("TelraVioDriverTrackingEngine.stopService: Service Stopped");
        controller.onRouteTrackingChanged(false, getPlatform());
    }

    /**
     * Status, motion and activity events are only logged.
     */
    @Override
    public void statusEventService(Outcome outcome) {
        if (Debug.DEBUG) Debug.d("TelraVioDriverTrackingEngine.statusEventService: " + outcome);
    }

    @Override
    public void motionStatus(DSMotionEvents telraVioStatus) {
        if (Debug.DEBUG) Debug.d("TelraVioDriverTrackingEngine.motionStatus: " + telraVioStatus);
    }

    @Override
    public void motionDetectedActivity(DSInternalMotionActivities activity, int confidence) {
        if (Debug.DEBUG) Debug.d("TelraVioDriverTrackingEngine.motionDetectedActivity: " + activity + " n=" + confidence);
    }

    /**
     * Stops tracking and drops the Tracker only while recording. The stop is issued before
     * dsManager is nulled, so stopRouteTracking can still reach the SDK.
     */
    @Override
    public void onUserLogout() {
        if (dsManager != null && isRecording) {
            stopRouteTracking();
            this.dsManager = null;
        }
    }

    /**
     * Acts only when the SDK is configured and a platform user is already set. A different
     * non-null platform id starts a fresh _login whose outcome is only logged. A null platform id
     * stops tracking and disables the engine by clearing dsManager, after which login attempts
     * fail with a null message until configuration runs again.
     */
    @Override
    public void onUserUpdated(User user) {
        User currentUser = user;
        if (dsManager != null && currentUser != null) {
            if (isUserLoggedIn()) {
                if (currentUser.getTrackingPlatformId() != null) {
                    if (!currentUser.getTrackingPlatformId().equals(currentUserId)) {
                        // User changed!
                        _login(currentUser.getTrackingPlatformId(), new PrepareForRouteTrackingCallback() {
                            @Override
                            public void onPrepareForRouteTrackingOk() {
                                if (Debug.DEBUG) Debug.w("onUserUpdated -> TelraVioDriverTrackingEngine.onPrepareForRouteTrackingOk: ");
                            }

                            @Override
                            public void onPrepareForRouteTrackingError(String errors) {
                                if (Debug.DEBUG) Debug.e("onUserUpdated -> TelraVioDriverTrackingEngine.onPrepareForRouteTrackingError: " + errors);
                            }
                        });
                    }
                } else {
                    // Destroy DS
                    this.stopRouteTracking();
                    this.dsManager = null;
                    if (Debug.DEBUG) Debug.w("onUserUpdated -> no user id -> disable DS ");
                }
            }
        }

    }

    /**
     * Stops both background threads; the SDK service keeps its state and dsManager is kept.
     */
    @Override
    public void close() {
        _stopDSInitMonitorTask();
        _stopTrackingMonitor();
    }

    @Override
    public String getPlatform() {
        return "telraVio";
    }

    @Override
    public boolean isFinishingRecording() {
        return false;
    }

    /**
     * Static nested class with an explicit engine reference, which it clears once its loop ends.
     */
    private static class TrackingMonitor implements Runnable {

        private static final long                               INTERVAL_TIME_MS        = 3000;
        private volatile boolean                                stop;
        private volatile TelraVioDriverTrackingEngine        engine;
        
        public TrackingMonitor(TelraVioDriverTrackingEngine engine) {
            this.engine     = engine;
        }
        
        public void cancel() {
            stop = true;
        }

        /**
         * Polls every 3 seconds until cancelled. An interrupt during sleep lands in the catch, is
         * logged, and the loop re-checks stop, so stop must be set before interrupting, as
         * _stopTrackingMonitor does. Any other failure in a poll is logged and polling continues.
         */
        @Override
        public void run() {
            while (!stop) {
                try {
                    engine._checkStatus();
                    
                    if (!stop) {
                        Thread.sleep(INTERVAL_TIME_MS);
                    }
                    
                } catch (Throwable th) {
                    Debug.w("TrackingMonitor.error: ", th);
                }
            }
            engine = null;
        }
        
    }

    /**
     * Inner class so it can call the engine's retry method. The polling interval equals the
     * timeout, so every wake-up, starting after the first 30 seconds, passes the timeout check. It
     * therefore posts a retry about every 30 seconds until stopped, and the try counter limits how
     * many of those start a new attempt.
     */
    private class DSInitMonitorTask implements Runnable {

        private volatile boolean stop = false;

        private static final long DSINIT_POLLING_MS = 30 * 1000;
        private static final long DSINIT_TIMEOUT_MS  = 30 * 1000;


        @Override
        public void run() {
            long startTS = System.currentTimeMillis();
            while (!stop) {
                try {
                    // Interrupts are swallowed here; the stop check below decides whether a retry
                    // is posted.
                    Thread.sleep(DSINIT_POLLING_MS);
                } catch (Throwable th) {
                    // Ignore
                }
                if (!stop) {
                    if (System.currentTimeMillis() - startTS >= DSINIT_TIMEOUT_MS) {
                        // Retry the init on the main thread
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        // Posting to the main looper makes _initDSManager and the synchronized
                        // retry run on the main thread, not on this watchdog thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                _retryInitDSEngineIfPossible();
                            }
                        });

                    }
                }
            }
        }

        public void stop() {
            stop = true;

        }
    }

    /**
     * Two-method result interface used only inside this class; _newDSResultProcessor turns SDK
     * outcomes into calls on it.
     */
    private interface DSCallback {

        void onSuccess(Object data);

        void onError(Errors err);


    }
}
