/*
 * Long-lived started and bound service that owns the app controller and turns push-message intents
 * into controller calls. Binding, or a start with an unrecognised action, runs _init, which moves
 * the status from not-initialized to initializing and builds the controller on a separate thread
 * before marking it working. Each status change is reported to the registered
 * ControllerServiceListener. Booking, tracking, text and shared-route pushes fetch a controller on
 * demand, so they are handled even before init finishes. Token refresh and sync pushes are acted
 * on only once the status is working, and onDestroy marks the service closing and detaches it from
 * the controller.
 */
package com.caldalio.umabase.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;

public class ControllerService extends Service {

    // actions
    public final static String ACTION_PROCESS_GCM_BOOKING_STATE_UPDATE = "gcm.bsu";
    public final static String ACTION_PROCESS_GCM_BOOKING_TAXI_TRACKING_AVAILABLE = "gcm.tta";
    public final static String ACTION_PROCESS_GCM_TEXT_MESSAGE = "gcm.tms";
    public final static String ACTION_PROCESS_GCM_SYNC_USER = "gcm.syncu";
    public final static String ACTION_PROCESS_GCM_SYNC_PROMOS = "gcm.syncpromos";
    public final static String ACTION_PROCESS_GCM_SHAREDROUTEEVENT = "gcm.sharedrouteevt";

    public final static String ACTION_FCM_REFRESH_TOKEN = "fcm.refrid";

    // extra data
    public static final String EXTRAS_GCM_TAXITRACKING_BOOKINGID = "id";
    public static final String EXTRAS_GCM_TEXTMESSAGE_MSG = "msg";
    public static final String EXTRAS_GCM_TEXTMESSAGE_BOOKING = "idBooking";
    public static final String EXTRAS_GCM_SHAREDROUTEEVENT_MSG = "msg";
    public final static String EXTRAS_FCM_NEWTOKEN = "fcm.token";

    /**
     * When these extras are missing, onStartCommand reads the booking id as 0 and both state codes
     * as -1.
     */
    public static final String EXTRAS_GCM_BOOKINGSTATEUPDATE_BOOKINGID = "id";
    public static final String EXTRAS_GCM_BOOKINGSTATEUPDATE_STATE = "state";
    public static final String EXTRAS_GCM_BOOKINGSTATEUPDATE_MSG = "msg";
    public static final String EXTRAS_GCM_BOOKINGSTATEUPDATE_DISPATCHSTATE = "dspState";

    /**
     * The status only moves forward: not-initialized, then initializing and working through _init,
     * then closing from onDestroy; no code path sets it back to not-initialized.
     */
    public static final int STATUS_NOT_INITIALIZED = 0;
    public static final int STATUS_INITIALIZING = 1;
    public static final int STATUS_WORKING = 2;
    public static final int STATUS_CLOSING = 3;

    /**
     * These fields are volatile because the init thread writes them while the main thread and the
     * AsyncUtils runnables read them.
     */
    private volatile int serviceStatus = STATUS_NOT_INITIALIZED;
    private volatile AppController appController;
    private volatile ControllerServiceListener serviceListener;

    public ControllerService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Debug.DEBUG) Debug.d("ControllerService.onCreate");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (Debug.DEBUG) Debug.d("ControllerService.onStartCommand: State:" + serviceStatus);
        if (intent != null) {
            final String action = intent.getAction();
            if (Debug.DEBUG) {
                Debug.d("ControllerService.onStartCommand: Action=" + action);
                // Reading any extra unparcels the bundle, so the next log line prints its contents
                // rather than only its parcelled size.
                intent.getBooleanExtra("ignorethis", false);
                Debug.d("ControllerService.onStartCommand: Bundle=" + intent.getExtras());
            }
            if (ACTION_PROCESS_GCM_BOOKING_STATE_UPDATE.equals(action)) {
                // process booking state update bundle
                final long bookingId = intent.getLongExtra(EXTRAS_GCM_BOOKINGSTATEUPDATE_BOOKINGID, 0);
                final int gcmStateCode = intent.getIntExtra(EXTRAS_GCM_BOOKINGSTATEUPDATE_STATE, -1);
                final String bookingMsg = intent.getStringExtra(EXTRAS_GCM_BOOKINGSTATEUPDATE_MSG);
                final int dispatchStateCode = intent.getIntExtra(EXTRAS_GCM_BOOKINGSTATEUPDATE_DISPATCHSTATE, -1);
                if (appController == null) {
                    // If the controller is not built yet, this push fetches one itself, so the
                    // update is not lost while _init is still pending or running.
                    appController = AppController.getInstance(this, this, true);
                }
                appController._ext_processGCMBookingStateUpdate(this, bookingId, gcmStateCode, dispatchStateCode, bookingMsg);
            } else if (ACTION_PROCESS_GCM_BOOKING_TAXI_TRACKING_AVAILABLE.equals(action)) {
                // process taxi tracking bundle
                final long bookingId = intent.getLongExtra(EXTRAS_GCM_TAXITRACKING_BOOKINGID, 0);
                if (appController == null) {
                    appController = AppController.getInstance(this, this, true);
                }
                appController._ext_processGCMBookingTaxiTracking(this, bookingId);
            } else if (ACTION_PROCESS_GCM_TEXT_MESSAGE.equals(action)) {
                // process text message bundle
                final String textMessage = intent.getStringExtra(EXTRAS_GCM_TEXTMESSAGE_MSG);
                final long bookingId = intent.getLongExtra(EXTRAS_GCM_TEXTMESSAGE_BOOKING, 0);
                if (appController == null) {
                    appController = AppController.getInstance(this, this, true);
                }
                appController._ext_processGCMTextMessage(this, textMessage, bookingId);
            } else if (ACTION_FCM_REFRESH_TOKEN.equals(action)) {
                // handle FCM token updated
                if (serviceStatus == STATUS_WORKING && appController != null) {
                    // Before the service is working the new token is dropped here, not queued.
                    appController.onNewFCMToken(appController.getCurrentUser(), intent.getStringExtra(EXTRAS_FCM_NEWTOKEN));
                }
            } else if (ACTION_PROCESS_GCM_SYNC_USER.equals(action)) {
                // trigger an update of the user data
                if (serviceStatus == STATUS_WORKING && appController != null) {
                    // The refresh runs off the calling thread, and any Throwable is logged so a
                    // failed sync does not crash the worker.
                    AsyncUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                appController.getCommonBookingManager()._refreshRemoteUserData();
                            } catch (Throwable t) {
                                Debug.w("Error in user sync trigged by push6", t);
                            }
                        }
                    });
                }
            } else if (ACTION_PROCESS_GCM_SYNC_PROMOS.equals(action)) {
                // trigger an update of the promos cache
                if (serviceStatus == STATUS_WORKING && appController != null) {
                    AsyncUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // invalidate promos cache
                                appController.getCommonBookingManager().invalidateAllCachedPromosInfo();
                                // notify UI updated, if needed
                                appController._notifyUserUpdated();
                            } catch (Throwable t) {
                                Debug.w("Error in promos sync trigged by push7", t);
                            }
                        }
                    });
                }
            } else if (ACTION_PROCESS_GCM_SHAREDROUTEEVENT.equals(action)) {
                // forward a shared route push event to the driver tracking manager
                final String sharedRouteId = intent.getStringExtra(EXTRAS_GCM_TEXTMESSAGE_MSG);
                if (appController == null) {
                    appController = AppController.getInstance(this, this, true);
                }
                // The event is forwarded only when the controller reports a share route service;
                // otherwise it is silently skipped.
                if (appController != null && appController.getShareRouteService() != null) {
                    appController.getDriverTrackingManager().onSharedRoutePushEvent(sharedRouteId);
                }
            } else {
                // ensure the service is initialized for self trigger start
                _init();
            }
        }
        // Sticky, so after the process is killed the system recreates the service and calls this
        // with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (Debug.DEBUG) Debug.d("ControllerService.onBind: State:" + serviceStatus);
        // Init is idempotent, so every bind may call it. Each bind returns a fresh binder around
        // the same instance.
        _init();
        return new LocalBinder(this);
    }

    @Override
    public void onRebind(Intent intent) {
        if (Debug.DEBUG) Debug.d("ControllerService.onRebind: State:" + serviceStatus);
        if (serviceStatus == STATUS_NOT_INITIALIZED) {
            _init();
        }
    }

    /**
     * Synchronized, and the status is set to initializing before the thread starts, so concurrent
     * callers start at most one init thread.
     */
    private synchronized void _init() {
        // check if we need to do something
        if (serviceStatus == STATUS_NOT_INITIALIZED) {
            updateSeviceStatus(STATUS_INITIALIZING);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ControllerService.this._asyncInit();
                }
            }, "Service init").start();
        }
    }

    protected void _asyncInit() {
        // build controller
        Debug.d("Starting controller service");
        // This replaces any controller a push handler fetched earlier. The working status is set
        // only after it is assigned, so the working checks always find a controller.
        appController = AppController.getInstance(this, this, false);

        // finished
        updateSeviceStatus(STATUS_WORKING);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (Debug.DEBUG) Debug.d("--Service: unbind");
        // Returning false means the system calls onBind, not onRebind, for later binds.
        return false;
    }

    private boolean isClosing() {
        return serviceStatus == STATUS_CLOSING;
    }

    @Override
    public void onDestroy() {
        if (Debug.DEBUG) Debug.d("--Service: destroy");
        // Listeners see closing before the controller is detached.
        updateSeviceStatus(STATUS_CLOSING);
        destroyService();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void destroyService() {
        Debug.d("ControllerService.destroyService!");
        // detach this service from the controller
        if (appController != null) {
            // The controller stays referenced here; only its link back to the service is cleared.
            appController.setService(null);
        }
    }

    /**
     * The listener is called on the caller's thread. For the working transition that is the
     * "Service init" thread, not the main thread.
     */
    private void updateSeviceStatus(int newStatus) {
        final int oldStatus = serviceStatus;
        serviceStatus = newStatus;
        notifyServiceStatusChanged(oldStatus, newStatus);
    }

    private void notifyServiceStatusChanged(int oldStatus, int newStatus) {
        if (serviceListener != null) {
            serviceListener.onServiceControllerStatusChanged(oldStatus, newStatus);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    public int getServiceStatus() {
        return serviceStatus;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    public static class LocalBinder extends Binder implements IBinder {

        private final ControllerService service;

        public LocalBinder(ControllerService service) {
            super();
            this.service = service;
        }

        public ControllerService getService() {
            return service;
        }

    }

    public void setServiceListener(ControllerServiceListener serviceListener) {
        this.serviceListener = serviceListener;
    }

    /**
     * Only detaches the service from the controller; the status and the running service are left
     * as they are.
     */
    public void closeDueToACrash() {
        destroyService();
    }
}
