package com.caldalio.umabase.ui;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.controller.AppControllerListener;
import com.caldalio.umabase.geo.routes.DriverRouteTrackingStatus;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.msg.PendingToReadTextMessage;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.services.ControllerService;
import com.caldalio.umabase.services.ControllerServiceListener;
import com.caldalio.umabase.services.RecordDriverRouteService;
import com.caldalio.umabase.services.ShareRouteService;
import com.caldalio.umabase.services.UploadPendingRoutesService;
import com.caldalio.umabase.ui.managers.UIConfigManager;
import com.caldalio.umabase.ui.managers.UIOverlayManager;
import com.caldalio.umabase.ui.scenes.IBookingPaymentMethodUpdateListenerScene;
import com.caldalio.umabase.ui.scenes.ILocationScene;
import com.caldalio.umabase.ui.scenes.IPickImageScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.IParkingBookingPaymentMethodUpdateListenerScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.IParkingBookingUpdateListenerScene;
import com.caldalio.umabase.ui.scenes.routes.IDriverRouteTrackingUpdateScene;
import com.caldalio.umabase.ui.scenes.routes.ISharedRouteUpdatedListenerScene;
import com.caldalio.umabase.ui.scenes.transferbooking.IBookingUpdateListenerScene;
import com.caldalio.umabase.ui.util.DialogUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * UI controller - as a controller layer of the MVC architecture.
 */
public class TakseeUIController extends UIController implements ServiceConnection, ControllerServiceListener, AppControllerListener {

    private static volatile ControllerService service;

    private volatile AppController appController;
    private volatile UINavigationController navigationController;
    private UIConfigManager uiConfigManager;
    private UIOverlayManager overlayManager;

    private int state = 0;
    private volatile boolean serviceReady = false;

    private static volatile ShareRouteService shareRouteService;

    private volatile ShareRouteServiceConnection sharedRouteServiceConnection;

    private static volatile UploadPendingRoutesServiceConnection uploadPendingRoutesServiceConnection;

    private static volatile RecordDriverRouteServiceConnection recordDriverRouteServiceConnection;

    //---------------------------------------------------------------------------------------------

    private void _checkForUnreadMessages() {
        // Walks the list from its last entry back to the first and stops at the first non-null
        // message that has not expired, so only that one message is shown. Null entries are
        // skipped. For a list [a, b, c] where c and b have expired, a is shown.
        ArrayList<PendingToReadTextMessage> msgs = appController.getUnreadMessages();
        if (msgs != null && msgs.size() > 0) {
            // Taken once so that every expiry check in the loop uses the same instant.
            long now = System.currentTimeMillis();
            PendingToReadTextMessage recMsg = null;

            for (int i = msgs.size() - 1; recMsg == null && i >= 0; i--) {
                recMsg = msgs.get(i);
                if (recMsg != null && recMsg.hasExpired(now)) {
                    recMsg = null;
                }
            }

            // The list is cleared whether or not a message was found, so expired and older
            // messages are dropped for good.
            appController.resetUnreadMessages();

            if (recMsg != null) {
                onTextMessageReceived(recMsg.getMsg());
            }
        }
    }

    protected void setFirstAppUse(boolean firstUseStatus) {
        appController.setFirstAppUse(firstUseStatus);
    }

    protected boolean isFirstAppUse() {
        return appController.isFirstAppUse();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // The listener is cleared before the reference is dropped so the service no longer calls
        // back into this controller. serviceReady is reset so that a later status of 2 passes the
        // guard in onServiceControllerStatusChanged again.
        if (service != null) {
            service.setServiceListener(null);
            service = null;
            this.serviceReady = false;
        }
    }

    public boolean isControllerServiceConnected() {
        return (service != null);
    }

    public boolean isShareRouteServiceConnected() {
        return (shareRouteService != null);
    }

    public synchronized void startShareRouteService(boolean shareAsDriver, long routeId, long pPid, long tPid) {
        // Guarded by the reference held in the app controller, so a service that is already
        // registered is not started or bound a second time.
        if (getAppController().getShareRouteService() == null) {
            // The route data travels only on this start intent; the bind intent below carries no
            // action or extras.
            Intent i = new Intent(context, ShareRouteService.class);
            i.setAction(shareAsDriver ? "shareAsOwner" : "joinAsPass");
            i.putExtra("routeId", routeId);
            i.putExtra("driverName", getCurrentUser().getFullName());
            i.putExtra("passPPid", pPid);
            i.putExtra("passTPid", tPid);

            // Starting the service before binding means it keeps running after this binding goes
            // away, until it is stopped explicitly.
            context.startService(i);

            sharedRouteServiceConnection = new ShareRouteServiceConnection(this);
            Intent intent = new Intent(context, ShareRouteService.class);
            // BIND_AUTO_CREATE creates the service if needed, and BIND_IMPORTANT raises its
            // priority to match this client's.
            context.bindService(intent, sharedRouteServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
    }

    public synchronized void stopShareRouteService() {
        _closeShareRouteService();
    }

    /**
     * Starts the record driver route service if not started yet.
     */
    public synchronized void startRecordDriverRouteService() {
        if (getAppController().getRecordDriverRouteService() == null) {
            Intent i = new Intent(context, RecordDriverRouteService.class);
            i.setAction("recordRoute");

            context.startService(i);

            recordDriverRouteServiceConnection = new RecordDriverRouteServiceConnection(this);
            Intent intent = new Intent(context, RecordDriverRouteService.class);
            context.bindService(intent, recordDriverRouteServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
    }

    /**
     * Stops the record driver route service.
     */
    public synchronized void stopRecordDriverRouteService() {
        // Unbinding must come first: while a BIND_AUTO_CREATE binding is still held, stopService
        // alone does not destroy the service.
        _unbindRecordDriverRouteService();
        _stopRecordDriverRouteService(context);
    }

    private void _unbindRecordDriverRouteService() {
        if (recordDriverRouteServiceConnection != null) {
            try {
                // unbindService throws if this connection is not currently bound, for example on a
                // second stop call, because the field is never cleared. That exception is only
                // logged.
                context.unbindService(recordDriverRouteServiceConnection);
            } catch (Exception e) {
                Debug.w("TUIController._closeRecordDriverRouteService", e);
            }
        }
    }

    /**
     * Static so the service can be stopped from any Context without a controller instance. Any
     * failure is logged and not rethrown.
     */
    public static void _stopRecordDriverRouteService(Context context) {
        try {
            Intent i = new Intent(context, RecordDriverRouteService.class);
            context.stopService(i);
        } catch (Exception e) {
            Debug.w("TUIController._closeRecordDriverRouteService", e);
        }
    }

    /**
     * Starts a service used to upload pending routes, if not started yet.
     */
    public synchronized void startUploadPendingDriverRouteService() {
        if (getAppController().getUploadPendingDriverRouteService() == null) {
            Intent i = new Intent(context, UploadPendingRoutesService.class);
            i.setAction("uploadRoutes");

            context.startService(i);

            uploadPendingRoutesServiceConnection = new UploadPendingRoutesServiceConnection(this);
            Intent intent = new Intent(context, UploadPendingRoutesService.class);
            context.bindService(intent, uploadPendingRoutesServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
    }

    /**
     * Stops the service used to upload pending routes.
     */
    public synchronized void stopUploadPendingDriverRouteService() {
        // Same order as the route recording service: release the binding, then stop the service.
        _unbindUploadPendingDriverRouteService();
        _stopUploadPendingDriverRouteService(context);
    }

    private void _unbindUploadPendingDriverRouteService() {
        if (uploadPendingRoutesServiceConnection != null) {
            try {
                context.unbindService(uploadPendingRoutesServiceConnection);
            } catch (Exception e) {
                Debug.w("TUIController._unbindUploadPendingDriverRouteService", e);
            }
        }
    }

    /**
     * Static for the same reason as _stopRecordDriverRouteService: callable with any Context.
     */
    public static void _stopUploadPendingDriverRouteService(Context context) {
        try {
            Intent i = new Intent(context, UploadPendingRoutesService.class);
            context.stopService(i);
        } catch (Exception e) {
            Debug.w("TUIController._stopUploadPendingDriverRouteService", e);
        }
    }

    //---- Events fired by the shared route service -------------------------------------------------

    @Override
    public void onSharedRouteUpdated(final DriverRoute route, final String msg) {
        // Scene callbacks run on the UI thread and hold lock, so currentScene cannot change
        // between the instanceof check and the call.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                boolean signalNeeded;
                synchronized (lock) {
                    if (currentScene != null && (currentScene instanceof ISharedRouteUpdatedListenerScene)) {
                        ((ISharedRouteUpdatedListenerScene) currentScene).onSharedRouteUpdated(route, msg);
                        // A scene that listens for route updates handles its own feedback.
                        // Otherwise a sound and toast are used, and only when msg is not empty.
                        signalNeeded = false;
                    } else {
                        signalNeeded = StringUtils.isNoEmpty(msg);
                    }
                }

                // Sound and toast run after the lock is released.
                if (signalNeeded) {
                    playSound_BookingUpdated();
                    showToast(msg, true, 0);
                }
            }
        });
    }

    @Override
    public void onSharedRouteAsPassengerUpdated(final long routeId, final String routeOwnerName, final long passPpid, final long passTpid, final String msg) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                boolean signalNeeded;
                synchronized (lock) {
                    if (currentScene != null && (currentScene instanceof ISharedRouteUpdatedListenerScene)) {
                        ((ISharedRouteUpdatedListenerScene) currentScene).onSharedRouteAsPassengerUpdated(routeId, routeOwnerName, passPpid, passTpid, msg);
                        signalNeeded = false;
                    } else {
                        signalNeeded = StringUtils.isNoEmpty(msg);
                    }
                }

                if (signalNeeded) {
                    playSound_BookingUpdated();
                    showToast(msg, true, 0);
                }
            }
        });
    }

    //---- Events fired by the controller service ----------------------------------------------------

    @Override
    public void onServiceControllerStatusChanged(int controllerId, int status) {
        // Only a status of 2 while serviceReady is false reaches onAppReady; every other status is
        // ignored here.
        if (status == 2 && !this.serviceReady) {
            onAppReady();
        }
    }

    @Override
    public void onLocationChanged(final Location location, float bookingDistance) {
        // This callback is not posted to the UI thread. The scene's locationChanged runs on the
        // calling thread, still under lock.
        synchronized (lock) {
            if (currentScene != null && (currentScene instanceof ILocationScene)) {
                ((ILocationScene) currentScene).locationChanged(location);
            }
        }
    }

    //---------------------------------------------------------------------------------------------

    public void onPickImage(final File photoFile) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null && (currentScene instanceof IPickImageScene)) {
                        ((IPickImageScene) currentScene).onPickImage(photoFile);
                    }
                }
            }
        });
    }

    @Override
    public void onBookingUpdated(final Booking booking, final String msg, final boolean signalUpdated) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                boolean signalNeeded;
                synchronized (lock) {
                    if (currentScene != null && (currentScene instanceof IBookingUpdateListenerScene)) {
                        ((IBookingUpdateListenerScene) currentScene).onBookingUpdated(booking, msg, signalUpdated);
                        signalNeeded = false;
                    } else {
                        // Without a listening scene, signalUpdated alone decides whether the user
                        // is alerted.
                        signalNeeded = signalUpdated;
                    }
                }

                if (signalNeeded) {
                    playSound_BookingUpdated();
                    // An empty message falls back to the text built from the booking's state.
                    String finalMsg = ValidationUtils.isEmpty(msg) ? AppController.__getBookingStateNotificationText(booking, context) : msg;
                    showToast(finalMsg, true, 0);
                }
            }
        });
    }

    @Override
    public void onParkingBookingUpdated(final ParkingBooking booking) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null && (currentScene instanceof IParkingBookingUpdateListenerScene)) {
                        ((IParkingBookingUpdateListenerScene) currentScene).onParkingBookingUpdated(booking);
                    }
                }
            }
        });
    }

    @Override
    public void onBookingPaymentMethodUpdated(final Booking booking) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null && (currentScene instanceof IBookingPaymentMethodUpdateListenerScene)) {
                        ((IBookingPaymentMethodUpdateListenerScene) currentScene).onBookingPaymentMethodUpdated(booking);
                    }
                }
            }
        });
    }

    @Override
    public void onParkingBookingPaymentMethodUpdated(final ParkingBooking booking) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null && (currentScene instanceof IParkingBookingPaymentMethodUpdateListenerScene)) {
                        ((IParkingBookingPaymentMethodUpdateListenerScene) currentScene).onParkingBookingPaymentMethodUpdated(booking);
                    }
                }
            }
        });
    }

    @Override
    public void onTaxiTrackingAvailable(final Booking booking, final String notification) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A listening scene takes over the whole notification. Otherwise the sound plays
                // and a dialog offers to open the booking.
                boolean alreadySignaled = false;
                synchronized (lock) {
                    if (currentScene != null && (currentScene instanceof IBookingUpdateListenerScene)) {
                        ((IBookingUpdateListenerScene) currentScene).onTaxiTrackingAvailable(booking, notification);
                        alreadySignaled = true;
                    }
                }

                if (!alreadySignaled) {
                    playSound_BookingUpdated();
                    _showTrackingAvailableDialog(booking, notification);
                }
            }
        });
    }

    @Override
    public void onUserLogout(final boolean loginRequired) {
        // The config manager is updated on the calling thread, before the UI work is posted.
        if (uiConfigManager != null) {
            uiConfigManager.onUserLogout();
        }

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (navMenuController != null) {
                    navMenuController.reset();
                }
                synchronized (lock) {
                    // The current scene is repainted when login is required, or when the current
                    // state is not an onboarding state.
                    if (loginRequired || !_isOnboardingState(state)) {
                        repaintCurrentScene(true);
                    }
                }
            }
        });
    }

    @Override
    public void onOfflineModeChanged(final boolean offline) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (overlayManager != null) {
                    if (offline) {
                        overlayManager.showOfflineWarning();
                    } else {
                        overlayManager.hideOfflineWarning();
                    }
                }
            }
        });
    }

    @Override
    public void onRouteTrackingStatus(final DriverRouteTrackingStatus status, final String msg) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null && (currentScene instanceof IDriverRouteTrackingUpdateScene)) {
                        ((IDriverRouteTrackingUpdateScene) currentScene).onRouteTrackingStatus(status, msg);
                    }
                }
            }
        });
    }

    @Override
    public void onRouteTrackingChanged(final boolean enabled, final String msg) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (currentScene != null && (currentScene instanceof IDriverRouteTrackingUpdateScene)) {
                        ((IDriverRouteTrackingUpdateScene) currentScene).onRouteTrackingChanged(enabled, msg);
                    }
                }
            }
        });
    }

    @Override
    public void onDriverRouteAutoCancelled(final String msg) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg, true, 3);
            }
        });
    }

    @Override
    public void onAutoDriverRouteFinished(final DriverRoute route) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A null route, or one without booking breaks, causes no navigation.
                if (route != null && route.hasBBreaks()) {
                    navigationController.gotoDriverRouteBookingBreaks(route);
                }
            }
        });
    }

    //---------------------------------------------------------------------------------------------

    protected void _showTrackingAvailableDialog(final Booking booking, String notification) {
        // Must run on the UI thread; it is reached only from the Runnable in
        // onTaxiTrackingAvailable.
        AlertDialog.Builder builder = DialogUtils.getAlertBuilder(getActivity());
        builder.setTitle(R.string.notifications_taxiTrackingAvailable_title);
        builder.setMessage(notification);
        // The OK button only dismisses. The positive button also opens the booking's details.
        builder.setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.notifications_taxiTrackingAvailable_showMe, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                navigationController.gotoBookingDetails(booking);
            }
        });
        builder.show();
    }

    //---------------------------------------------------------------------------------------------

    private static class ShareRouteServiceConnection implements ServiceConnection {

        private TakseeUIController tuiController;

        public ShareRouteServiceConnection(TakseeUIController tuiController) {
            this.tuiController = tuiController;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Only the service's local binder is accepted; any other binder leaves the field
            // unchanged.
            if (iBinder instanceof ShareRouteService.LocalBinder) {
                shareRouteService = ((ShareRouteService.LocalBinder) iBinder).getService();
                shareRouteService.setUiListener(tuiController, tuiController.getAppController());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The UI listener is detached before the reference is dropped, so the service stops
            // calling this controller.
            if (shareRouteService != null) {
                shareRouteService.setUiListener(null, tuiController.getAppController());
                shareRouteService = null;
            }
        }
    }

    private static class RecordDriverRouteServiceConnection implements ServiceConnection {
        private TakseeUIController tuiController;

        public RecordDriverRouteServiceConnection(TakseeUIController tuiController) {
            this.tuiController = tuiController;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Same pattern as ShareRouteServiceConnection: accept only the local binder, then
            // register the controller as the service's UI listener.
            if (iBinder instanceof RecordDriverRouteService.LocalBinder) {
                TakseeUIController.recordRouteService = ((RecordDriverRouteService.LocalBinder) iBinder).getService();
                TakseeUIController.recordRouteService.setUiListener(tuiController, tuiController.getAppController());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The listener is cleared before the static reference is dropped.
            if (TakseeUIController.recordRouteService != null) {
                TakseeUIController.recordRouteService.setUiListener(null, tuiController.getAppController());
                TakseeUIController.recordRouteService = null;
            }
        }
    }
}
