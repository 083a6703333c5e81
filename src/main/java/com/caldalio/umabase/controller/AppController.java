/*
 * Creates, holds and shuts down one process-wide controller that builds the app's managers, keeps
 * the current user, and passes events to an optional UI listener and to a list of registered
 * client services. The first getInstance call runs _init. _init builds the managers in a fixed
 * order, but only if the APK signing check passes. The instance closes itself once the controller
 * service, the UI listener and every client have gone, and a later getInstance then builds a new
 * one. Most events go first to the UI listener and then to each client while the client-list lock
 * is held. Push messages from the service are handled on background threads and shown in the UI or
 * as system notifications, depending on isAppInBackground.
 */
package com.caldalio.umabase.controller;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.RefreshUserDataCallback;
import com.caldalio.umabase.controller.managers.BTManager;
import com.caldalio.umabase.controller.managers.BookingRefresher;
import com.caldalio.umabase.controller.managers.CommonBookingManager;
import com.caldalio.umabase.controller.managers.DeviceBatteryManager;
import com.caldalio.umabase.controller.managers.DriverTrackingManager;
import com.caldalio.umabase.controller.managers.GeoCoderManager;
import com.caldalio.umabase.controller.managers.IntercomManager;
import com.caldalio.umabase.controller.managers.LocationManager;
import com.caldalio.umabase.controller.managers.MobilityManager;
import com.caldalio.umabase.controller.managers.ParkingBookingManager;
import com.caldalio.umabase.controller.managers.PersistenceManager;
import com.caldalio.umabase.controller.managers.ScheduleListener;
import com.caldalio.umabase.controller.managers.ScheduleManager;
import com.caldalio.umabase.controller.managers.ServiceConfigManager;
import com.caldalio.umabase.controller.managers.TransferBookingManager;
import com.caldalio.umabase.controller.managers.TransitManager;
import com.caldalio.umabase.controller.managers.UsageStatsManager;
import com.caldalio.umabase.controller.managers.VibratorManager;
import com.caldalio.umabase.customization.AppCustomization;
import com.caldalio.umabase.geo.eta.ETACallback;
import com.caldalio.umabase.geo.routes.DriverRouteTrackingStatus;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.msg.PendingToReadTextMessage;
import com.caldalio.umabase.model.routes.DriverRoute;
import com.caldalio.umabase.model.transit.TransitPassPendingValidation;
import com.caldalio.umabase.model.user.CheckDeeplinkAuthCodeResult;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.model.util.AppAvailableVersions;
import com.caldalio.umabase.model.util.DeviceBatteryStatus;
import com.caldalio.umabase.model.util.ServerMaintenanceStatusMessage;
import com.caldalio.umabase.services.ControllerService;
import com.caldalio.umabase.services.RecordDriverRouteService;
import com.caldalio.umabase.services.ShareRouteService;
import com.caldalio.umabase.services.UploadPendingRoutesService;
import com.caldalio.umabase.tasks.FileDownloadTask;
import com.caldalio.umabase.tasks.ScheduleTask;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.ComparationUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.NetUtils;
import com.caldalio.umabase.util.RemoteFileDownloadedCallback;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Lifecycle runs in this order: getInstance builds and initialises the controller; setService,
 * setAppControllerListener, addClientService and removeClientService change who holds it;
 * _checkIfClose ends it through _close. After _close a fresh getInstance call creates a new object
 * with new managers, so callers should not keep a reference across closes.
 */
public class AppController {

    /**
     * These channel ids are registered in _ext_ensureNotificationChannels and reused by the
     * notification builders below, so a renamed id must change in both places or a builder would
     * target a channel that was never created.
     */
    private static final String NOTIF_CHANNEL_MSG = "genbooking.notif.genmsg";
    private static final String NOTIF_CHANNEL_TRANSFER_BOOKING_UPDATES = "genbooking.notif.bookingupdates";
    private static final String NOTIF_CHANNEL_ONGOING_SHARING_ROUTE = "genbooking.notif.sharingroute";
    private static final String NOTIF_CHANNEL_ONGOING_RECORD_ROUTE = "genbooking.notif.recordroute";
    /**
     * Every text-message notification is posted with this same id, so a newer message replaces the
     * previous one in the shade instead of stacking.
     */
    private static final int NOTIF_ID_MESSAGE = 1;
    /**
     * These public ids, together with NOTIF_ID_UPLOADROUTES, are available to other classes for
     * the ongoing notifications built by _buildShareRouteOngoingNotification,
     * _buildRecordRouteOngoingNotification and _buildUploadPendingRouteOngoingNotification.
     */
    public static final int NOTIF_ID_SHARINGROUTE = 5;
    public static final int NOTIF_ID_RECORDROUTE = 6;
    public static final int NOTIF_ID_UPLOADROUTES = 7;

    /**
     * Written only under the AppController class lock, by the getInstance methods and by _close,
     * which sets it back to null.
     */
    private static AppController instance;
    /**
     * Set by _startLocationTrackingFromUI and _stopLocationTrackingFromUI, it is one of the two
     * reasons, together with clients whose needsLocation is true, that
     * _updateLocationTrackingStatus keeps location updates running.
     */
    private volatile boolean uiRequestForLocationTracking = false;
    /**
     * True only while LocationManager tracking has been started by _updateLocationTrackingStatus;
     * it stays false when the location setting was off at start time, so a later call tries again.
     */
    private volatile boolean trackingLocation = false;
    /**
     * Maps a URL to at most five recently used values, newest first. It is loaded in _init,
     * replaced by an empty map if loading fails, and read or changed only while
     * lruSearchableBBreakValuesLock is held.
     */
    private HashMap<String,ArrayList<String>> lruSearchableBBreakValues;
    private final Object lruSearchableBBreakValuesLock = new Object();
    /**
     * Every read and change happens while synchronized on the list itself. The dispatch loops call
     * out to clients while holding that lock, so a client callback must not add or remove clients
     * on the same thread, because the running iterator would then fail.
     */
    private final ArrayList<AppControllerClient> appControllerClients = new ArrayList<>(2);

    //=======================================================//
    //Managers
    private volatile ControllerService service;
    /**
     * Holds the context passed to the getInstance call that created the instance; contexts passed
     * to later getInstance calls are ignored.
     */
    private volatile Context context;
    private volatile VibratorManager vibratorManager;
    private volatile LocationManager locationManager;
    private volatile DeviceBatteryManager deviceBatteryManager;
    private volatile CommonBookingManager commonBookingManager;
    private volatile GeoCoderManager geoCoderManager;
    private volatile ServiceConfigManager configManager;
    private volatile UsageStatsManager usageStatsManager;
    private volatile PersistenceManager persistenceManager;
    private volatile IntercomManager intercomManager;
    private volatile BTManager btManager;

    /**
     * Set once by _close and never cleared; _updateLocationTrackingStatus checks it so tracking is
     * not restarted on a controller that is shutting down.
     */
    private volatile boolean isClosing;
    /**
     * Changed only by _setOfflineMode, which notifies the UI listener and starts the connection
     * recovery check only when the value actually flips.
     */
    private volatile boolean offlineMode;
    /**
     * Null whenever no UI is attached; isAppInBackground treats null as background, so push events
     * then become system notifications.
     */
    private volatile AppControllerListener uiListenter;
    private volatile User user;
    /**
     * Boxed so that null means not yet computed; hasPhone fills it on first use.
     */
    private volatile Boolean hasPhone;
    private volatile TransferBookingManager transferBookingManager;
    private volatile ParkingBookingManager parkingBookingManager;
    private volatile TransitManager transitManager;
    private volatile MobilityManager mobilityManager;
    private volatile DriverTrackingManager driverTrackingManager;
    private volatile BookingRefresher bookingRefresher;

    public static final int USERID_EMAIL = 0;
    public static final int USERID_PHONE = 1;

    /**
     * Only stores the context. All managers are created later in _init, which getInstance runs
     * while still holding the class lock.
     */
    private AppController(Context context) {
        super();
        this.context = context;
    }

    /**
     * The first caller creates the instance and runs _init inside the synchronized method, so
     * concurrent callers wait until initialisation has finished. Later calls return the existing
     * instance and leave the stored context unchanged.
     */
    public static synchronized AppController getInstance(Context context) {
        if (instance == null) {
            instance = new AppController(context);
            instance._init();
        }
        return instance;
    }

    /**
     * Sets the listener before _init, so it is already in place while the managers initialise. On
     * an existing instance it replaces the listener, which also forwards the new listener to every
     * registered client.
     */
    public static synchronized AppController getInstance(Context context, AppControllerListener uiListener) {
        if (instance == null) {
            instance = new AppController(context);
            instance.setAppControllerListener(uiListener);
            instance._init();
        } else {
            instance.setAppControllerListener(uiListener);
        }
        return instance;
    }

    /**
     * On an existing instance the service is replaced when createIfNotExists is false, or when no
     * service is set yet. For example, if service A is set, calling with (B, true) keeps A, while
     * calling with (B, false) installs B.
     */
    public static synchronized AppController getInstance(Context context, ControllerService service, boolean createIfNotExists) {
        if (instance == null) {
            instance = new AppController(context);
            instance.setService(service);
            instance._init();
        } else {
            if (createIfNotExists == false || instance.service==null) {
                instance.setService(service);
            }
        }
        return instance;
    }

    /**
     * Stores the listener, then calls onUIListenerUpdated on each client and logs any client that
     * throws. Passing null is how the UI detaches: it withdraws the UI request for location
     * tracking and may close the whole controller if no service or client remains.
     */
    public void setAppControllerListener(AppControllerListener uiListener){
        this.uiListenter = uiListener;
        synchronized(appControllerClients) {
            for (AppControllerClient cli : appControllerClients) {
                try {
                    cli.onUIListenerUpdated(uiListener);
                }catch(Throwable t){
                    Debug.e("Error setting uiListener to client "+cli,t);
                }
            }
        }
        if(this.uiListenter==null){
            _stopLocationTrackingFromUI();
            _checkIfClose();
        }
    }

    /**
     * Setting null may close the controller, through _checkIfClose, when no UI listener and no
     * client are attached.
     */
    public void setService(ControllerService service) {
        this.service = service;
        _checkIfClose();
    }

    public ControllerService getService() {
        return service;
    }

    public Context getContext(){
        return context;
    }

    public Application getApplication(){
        // Prefers the UI listener's Application, falls back to the service's, and returns null
        // when neither is attached.
        return uiListenter!=null? uiListenter.getApplication() : (service!=null? service.getApplication() : null);
    }

    public Activity getMainActivity(){
        return uiListenter!=null? uiListenter.getMainActivity() : null;
    }

    private void _checkIfClose(){
        // Closes only when all three holders (service, UI listener and clients) are absent; any
        // one of them keeps the controller and its managers alive.
        if(service==null && uiListenter==null && !hasConnectedClients()){
            _close();
        }
    }

    private boolean hasConnectedClients(){
        synchronized(appControllerClients) {
            return appControllerClients.size() > 0;
        }
    }

    /**
     * Every manager receives this controller in init, so the creation order is fixed: config and
     * ScheduleManager preinit come first, persistence comes before the user is loaded, and the
     * common booking manager comes before the transfer booking manager that reuses its client.
     */
    private void _init(){
        try{
            // Gives the calling thread a Looper if it lacks one; on a thread that already has one,
            // prepare throws and the exception is ignored.
            Looper.prepare();
        }catch(Exception e){
            //No problem
        }
        // When the signature check fails, the whole block is skipped and every manager field stays
        // null, so every getter returns null and methods that use a manager directly cannot run.
        if(AppController._checkApkSign(context)) {
            this.configManager = new ServiceConfigManager();
            this.configManager.init(this);

            ScheduleManager.preinit(this);

            this.vibratorManager = new VibratorManager();
            this.vibratorManager.init(context);

            this.usageStatsManager = new UsageStatsManager();
            this.usageStatsManager.init(this);
            // Usage tracking is enabled only when the resource string is exactly "true"; any other
            // value, including different case, disables it.
            this.usageStatsManager.setEnableTracking("true".equals(getString(R.string.usageTracking_enabled)));

            this.geoCoderManager = new GeoCoderManager();
            this.geoCoderManager.init(this);

            this.locationManager = new LocationManager();
            this.locationManager.init(this);

            this.persistenceManager = new PersistenceManager();
            this.persistenceManager.init(this);

            this.deviceBatteryManager = new DeviceBatteryManager();
            this.deviceBatteryManager.init(this);

            // A failure to load the stored user is logged and leaves user null, so startup goes on
            // as if nobody were logged in.
            try {
                this.user = this.persistenceManager.loadCurrentUser();
            }catch(Throwable t){
                Debug.e("Error loading user data", t);
            }

            this.commonBookingManager = new CommonBookingManager();
            this.commonBookingManager.init(this);

            this.transferBookingManager = new TransferBookingManager();
            // Shares the client from commonBookingManager, which is why commonBookingManager.init
            // must run before this line.
            this.transferBookingManager.init(this, this.commonBookingManager.getClient());

            this.parkingBookingManager = new ParkingBookingManager();
            this.parkingBookingManager.init(this);

            this.intercomManager = new IntercomManager();
            this.intercomManager.init(this);

            this.btManager = new BTManager();
            this.btManager.init(this);

            this.transitManager = new TransitManager();
            this.transitManager.init(this);

            this.mobilityManager = new MobilityManager();
            this.mobilityManager.init(this);

            this.driverTrackingManager = new DriverTrackingManager();
            this.driverTrackingManager.init(this);

            try{
                lruSearchableBBreakValues = this.persistenceManager.loadRecentlyUsedSearchableBBreaksValues();
            }catch(Throwable t){
                Debug.e("Error loading LRU bbreak values by url", t);
            }
            // Whether loading threw or returned null, the map ends up non-null, so the
            // recently-used methods below can use it without null checks.
            if(lruSearchableBBreakValues==null){
                lruSearchableBBreakValues = new HashMap<>(2);
            }

            // Only users with a positive id are reported to the intercom manager as logged in.
            if(user!=null && user.getId()>0) {
                this.intercomManager.onLogin(user);
            }

            ScheduleManager.init(context);

            // The refresher runs for the controller's whole life and is stopped in _close.
            bookingRefresher = new BookingRefresher(this);
            bookingRefresher.start();

            // Push registration at startup needs a non-empty custom_fcm_senderID and a current
            // user with a non-zero id.
            if(ValidationUtils.isNoEmpty(getString(R.string.custom_fcm_senderID)) && getCurrentUser()!=null && getCurrentUser().getId()!=0){
                _restartGCM();
            }

            // Requires id > 0, while push registration above requires only id != 0, so a user with
            // id -1 registers for push but gets no remote refresh. The refresh runs on a
            // background task, and a payment-debt check follows only when it reports no error.
            if(getCurrentUser()!=null && getCurrentUser().getId()>0){
                final RefreshUserDataCallback refreshUserCallback = new RefreshUserDataCallback() {
                    public void onUserDataRefreshed(String error, User user)
                    {
                        if(error==null){
                            AppController.this.commonBookingManager.checkForPaymentDebt();
                        }
                    }
                };
                AsyncUtils.execute(new Runnable() {
                    public void run() {
                        AppController.this.commonBookingManager.refreshRemoteUserData(refreshUserCallback);
                    }
                });
            }

            try{
                // Runs only when a user exists and some favorite addresses are stored locally; any
                // failure, including one thrown by the size check, is logged and does not stop
                // startup.
                if(getCurrentUser()!=null && this.commonBookingManager.getFavoriteAddresses().size()>0){
                    this.commonBookingManager._uploadOldFavAddressesToServer();
                }
            }catch(Throwable t){
                Debug.e("Error migrating local favs", t);
            }
        }
    }

    public static boolean _checkApkSign(Context context){
        // Reads the package's signing certificates: on API 28+ it uses
        // signingInfo.getApkContentsSigners, on older versions the signatures array. Each
        // certificate is digested, formatted with FormatterUtils and compared with the fixed
        // expected fingerprint. Any failure to read package info leaves the result false.
        boolean ok = false;
        try {
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= 28) {
                signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
            } else {
                signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
            // The result of the last checked signer is the one returned
            for(Signature s : signatures) {
                try {
                    // A new digest is created for each signer, so one certificate's bytes never
                    // mix into the next one's digest.
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(s.toByteArray());

                    String expectedSign = "97:FF:97:5E:9D:DE:D2:5E:3D:31:01:4D:D7:3D:AD:0E:74:81:E6:80";
                    String currentSign = FormatterUtils.formatByteArray(md.digest());
                    ok = expectedSign.equals(currentSign);
                } catch (Exception e) {
                    Debug.w("Error checking s [sec alg]",e);
                }
            }
        }catch(Exception e){
            Debug.w("Error checking s [pack info]",e);
        }
        return ok;
    }

    private void _close(){
        // Clears the singleton first, so a concurrent getInstance builds a fresh controller
        // instead of returning this closing one. It then marks isClosing, stops the scheduler and
        // booking refresher, and closes each manager in its own try, so one manager that throws
        // does not keep the rest open. Persistence and vibrator managers close last.
        Debug.d("AppController.close! ****************************************");
        synchronized(AppController.class) {
            instance = null;
        }
        isClosing = true;

        ScheduleManager.close(context);

        if(bookingRefresher!=null) {
            bookingRefresher.stop();
        }
        if(locationManager!=null){
            try {
                locationManager.close();
            }catch(Exception e){
                Debug.e("Closing AppController: Error closing locationManager", e);
            }
        }
        if(transferBookingManager!=null){
            try {
                transferBookingManager.close();
            }catch(Exception e){
                Debug.e("Closing AppController: Error closing transferBookingManager", e);
            }
        }
        if(parkingBookingManager!=null){
            try {
                parkingBookingManager.close();
            }catch(Exception e){
                Debug.e("Closing AppController: Error closing parkingBookingManager", e);
            }
        }
        if(transitManager!=null){
            try {
                transitManager.close();
            }catch(Exception e){
                Debug.e("Closing AppController: Error closing transitManager", e);
            }
        }
        if(driverTrackingManager!=null){
            try {
                driverTrackingManager.close();
            }catch(Exception e){
                Debug.e("Closing AppController: Error closing driverTrackingManager", e);
            }
        }
        if(mobilityManager!=null){
            try {
                mobilityManager.close();
            }catch(Exception e){
                Debug.e("Closing AppController: Error closing mobilityManager", e);
            }
        }
        if(commonBookingManager!=null){
            try {
                commonBookingManager.close();
            }catch(Exception e){
                Debug.e("Closing AppController: Error closing commonBookingManager", e);
            }
        }
        if(geoCoderManager!=null){
            try {
                geoCoderManager.close();
            }catch(Exception e){
                Debug.e("Closing AppController: Error closing geoCoderManager", e);
            }
        }
        if(btManager!=null){
            try {
                btManager.close();
            }catch(Exception e){
                Debug.e("Closing AppController: Error closing BTManager", e);
            }
        }
        if(usageStatsManager!=null){
            try {
                usageStatsManager.close();
            }catch(Exception e){
                Debug.e("Closing AppController: Error closing usageStatsManager", e);
            }
        }
        if(deviceBatteryManager!=null){
            try {
                deviceBatteryManager.close();
            }catch(Exception e){
                Debug.e("Closing AppController: Error closing deviceBatteryManager", e);
            }
        }
        if(persistenceManager!=null){
            try {
                persistenceManager.close();
            }catch(Exception e){
                Debug.e("Closing AppController: Error closing persistenceManager", e);
            }
        }
        if(vibratorManager!=null){
            try {
                vibratorManager.close();
            }catch(Exception e){
                Debug.e("Closing AppController: Error closing vibratorManager", e);
            }
        }
        Debug.d("AppController.closed!");
    }

    private boolean isClosing(){
        return this.isClosing;
    }

    public void _restartGCM(){
        // Does nothing without a current user; the registration itself runs on a background task,
        // so this returns at once.
        User targetUser = getCurrentUser();
        if(targetUser!=null) {
            _registerGCMInBackground(targetUser);
        }
    }

    public boolean isAppInBackground() {
        // Reads the volatile field once into a local, so the null check and the isVisible call use
        // the same listener even if another thread swaps it.
        AppControllerListener listener = uiListenter;
        return listener == null || !listener.isVisible();
    }

    public ServiceConfigManager getConfigManager() {
        return configManager;
    }

    public GeoCoderManager getGeoCoderManager() {
        return geoCoderManager;
    }

    public UsageStatsManager getUsageStatsManager() {
        return usageStatsManager;
    }

    public IntercomManager getIntercomManager(){
        return intercomManager;
    }

    public DriverTrackingManager getDriverTrackingManager(){
        return driverTrackingManager;
    }

    public CommonBookingManager getCommonBookingManager() {
        return commonBookingManager;
    }

    public TransferBookingManager getTransferBookingManager() {
        return transferBookingManager;
    }

    public ParkingBookingManager getParkingBookingManager() {
        return parkingBookingManager;
    }

    public TransitManager getTransitManager() {
        return transitManager;
    }

    public MobilityManager getMobilityManager() {
        return mobilityManager;
    }

    public PersistenceManager getPersistenceManager() {
        return persistenceManager;
    }

    public AppControllerListener getUIListener() {
        return uiListenter;
    }

    public VibratorManager getVibratorManager() {
        return vibratorManager;
    }

    public BTManager getBluetoothManager(){
        return btManager;
    }

    //---//

    public LocationManager getLocationManager() {
        // Null until _init has run and passed the signature check.
        return locationManager;
    }

    public DeviceBatteryManager getDeviceBatteryManager() {
        return deviceBatteryManager;
    }

    //---//

    public void locationChanged(Location loc, float meters) {
        // The UI listener is called before the clients, and only client exceptions are caught; an
        // exception from the listener stops the dispatch.
        if(uiListenter!=null){
            uiListenter.onLocationChanged(loc, meters);
        }
        synchronized(appControllerClients) {
            for (AppControllerClient cli : appControllerClients) {
                try {
                    cli.onLocationChanged(loc, meters);
                } catch (Throwable t) {
                    Debug.e("Error dispatching onLocationChanged message to client " + cli, t);
                }
            }
        }
    }

    public void _startLocationTrackingFromUI() {
        // Raises the UI request flag and re-evaluates; the start only happens if no tracking is
        // running yet.
        uiRequestForLocationTracking = true;
        _updateLocationTrackingStatus();
    }

    public void _stopLocationTrackingFromUI() {
        uiRequestForLocationTracking = false;
        _updateLocationTrackingStatus();
    }

    private void _updateLocationTrackingStatus(){
        // Tracking starts when the UI or any client wants location and it is not running, provided
        // the controller is not closing and the location setting is on. It stops when nobody wants
        // location and it is running. For example, with a UI request and the setting off,
        // trackingLocation stays false, and the next client add or UI request tries again.
        boolean locationTracking = _areThereLocationClientServices();
        if((uiRequestForLocationTracking || locationTracking) && trackingLocation==false){
            if (!isClosing()) {
                trackingLocation = isLocationProviderEnabled();
                if (trackingLocation) {
                    locationManager.startLocationTracking();
                }
            }
        } else if(uiRequestForLocationTracking==false && locationTracking==false && trackingLocation==true){
            trackingLocation = false;
            locationManager.stopLocationTracking();
        }
    }

    public boolean isTrackingLocation() {
        return trackingLocation;
    }

    public Location getLastLocation() {
        // Returns null when the location manager was never created.
        return locationManager!=null? locationManager.getCurrentLocation():null;
    }

    public boolean isLocationProviderEnabled() {
        // Uses locationManager directly, so it needs a completed _init.
        return locationManager.isLocationSettingEnabled();
    }

    //---//

    public User getCurrentUser() {
        // The field is volatile, so a reader sees the latest user set by updateCurrentUserData or
        // cleared on logout without taking the instance lock.
        return user;
    }

    public synchronized void updateCurrentUserData(User u){
        // Same as the two-argument form with defaultPMExplicitlySelected false.
        this.updateCurrentUserData(u,false);
    }

    public synchronized void updateCurrentUserData(User u, boolean defaultPMExplicitlySelected){
        // Saves and publishes the new user, then applies the default payment method to a booking
        // that is still initial and unauthorised, if it uses the default travel program or the
        // caller chose the default explicitly. Push registration restarts when the user has a
        // non-zero id, a sender id is configured, and the user id changed, the token is missing,
        // or the token differs. Same id with equal tokens skips the restart.
        User oldUser = this.user;
        this.user = u;
        // Persisting comes before any notification, so listeners reacting to the update already
        // read the saved user.
        this.persistenceManager.saveCurrentUser(this.user);

        if(intercomManager!=null){
            intercomManager.onUserUpdated(u);
        }

        if(this.user!=null){
            _notifyUserUpdated();
            Booking curBooking = getTransferBookingManager().getCurrentBooking();
            if(curBooking!=null && curBooking.getState()==Booking.STATE_INITIAL && curBooking.getAuthorization() == null && (curBooking.isDefaultTravelProgram() || defaultPMExplicitlySelected)){
                getTransferBookingManager()._applyDefaultPMToBooking(curBooking);
            }
        }

        driverTrackingManager.onUserUpdated(u);

        String senderID = getString(R.string.custom_fcm_senderID);
        if(u!=null && u.getId()!=0 && ValidationUtils.isNoEmpty(senderID)){
            if(oldUser==null || oldUser.getId()!=u.getId() || u.getGCMRegistrationId()==null || !ComparationUtils.equalStrings(u.getGCMRegistrationId(), oldUser.getGCMRegistrationId())) {
                _restartGCM();
            }
        }
    }

    public void _notifyUserUpdated(){
        // The listener is called first, then each client; a client that throws is logged and
        // skipped.
        if(uiListenter!=null){
            uiListenter.onUserDataUpdated();
        }
        synchronized(appControllerClients) {
            for (AppControllerClient cli : appControllerClients) {
                try {
                    cli.onUserDataUpdated();
                } catch (Throwable t) {
                    Debug.e("Error dispatching onUserDataUpdated message to client " + cli, t);
                }
            }
        }
    }

    public void processUserLogout(){
        // A user with id 0 is not a real logout: nothing is cleared or deleted, and only the
        // logout callbacks run with false. A real logout clears the user and stored info, blanks
        // the old user's registration id, then deletes the push token remotely and unregisters on
        // a background task. The finally block makes sure the managers, listener and clients are
        // told even if one of those steps throws.
        if(this.user!=null) {
            boolean realLogout = this.user.getId()!=0;
            if(realLogout) {
                try {
                    trackUsageEvent("logout_user");
                    final User oldUser = user;
                    final Context appContext = context;
                    this.user = null;
                    persistenceManager.deleteCurrentUserInfo();

                    oldUser.setGCMRegistrationId("");

                    // The API token is read now, on the calling thread, and passed into the
                    // background task together with the old user and the context captured above.
                    final String commToken = getCommonBookingManager().getCurrentUserAPIAuthToken();
                    AsyncUtils.execute(new Runnable() {
                        public void run() {
                            try {
                                commonBookingManager.deletePushToken(appContext, oldUser, commToken);
                                _unregisterGCM();
                            } catch (Exception e) {
                                Debug.e("Error deleting remote GCM token on user logout", e);
                            }
                        }
                    });
                }finally{
                    intercomManager.onLogout(realLogout);
                    commonBookingManager.onUserLogout(realLogout);
                    transferBookingManager.onUserLogout();
                    parkingBookingManager.onUserLogout();
                    transitManager.onUserLogout();
                    mobilityManager.onUserLogout();
                    driverTrackingManager.onUserLogout();
                    if(uiListenter!=null){
                        uiListenter.onUserLogout(realLogout);
                    }
                    synchronized(appControllerClients) {
                        for (AppControllerClient cli : appControllerClients) {
                            try {
                                cli.onUserLogout(realLogout);
                            } catch (Throwable t) {
                                Debug.e("Error dispatching onUserLogout message to client " + cli, t);
                            }
                        }
                    }
                }
            } else {
                intercomManager.onLogout(realLogout);
                commonBookingManager.onUserLogout(realLogout);
                transferBookingManager.onUserLogout();
                parkingBookingManager.onUserLogout();
                transitManager.onUserLogout();
                mobilityManager.onUserLogout();
                driverTrackingManager.onUserLogout();
                if(uiListenter!=null){
                    uiListenter.onUserLogout(realLogout);
                }
                synchronized(appControllerClients) {
                    for (AppControllerClient cli : appControllerClients) {
                        try {
                            cli.onUserLogout(realLogout);
                        } catch (Throwable t) {
                            Debug.e("Error dispatching onUserLogout message to client " + cli, t);
                        }
                    }
                }
            }
        }
    }

    //---//

    public void trackUsageScene(Activity act, String scene){
        if(usageStatsManager!=null) {
            // Each tracking method does nothing until the usage stats manager exists, so calls
            // made before _init or after a failed signature check are dropped.
            usageStatsManager.trackScene(act, scene);
        }
    }

    public void trackUsageEvent(String eventName, String p0, String v0){
        if(usageStatsManager!=null) {
            usageStatsManager.trackEvent(eventName, p0, v0);
        }
    }

    public void trackUsageEvent(String eventName, String p0, String v0, String p1, String v1){
        if(usageStatsManager!=null) {
            usageStatsManager.trackEvent(eventName, p0, v0, p1, v1);
        }
    }

    public void trackErrorEvent(String errorDescription, String errorOriginKey){
        if(usageStatsManager!=null) {
            // Error events always use the fixed event name, with the description and origin as the
            // two parameter pairs.
            usageStatsManager.trackEvent("a-[ERROR]", "description", errorDescription, "origin", errorOriginKey);
        }
    }

    public void trackUsageEvent(String eventName){
        if(usageStatsManager!=null) {
            usageStatsManager.trackEvent(eventName);
        }
    }

    //---//

    public static void scheduleFileDownload(final String url, final RemoteFileDownloadedCallback listener, Context context) {
        // Uses one scheduled task per URL, named "fileDwld:" plus the URL. If such a task already
        // exists, only the listener is attached and nothing new is scheduled. The listener matches
        // the ended task by object identity and is registered before addTask, so a new task cannot
        // end unnoticed. If building the task throws, nothing is scheduled and the listener is
        // dropped.
        boolean scheduled = false;
        String taskName = "fileDwld:"+url;
        ScheduleTask task = ScheduleManager.getTask(taskName);
        if(task==null){
            try {
                // The first run is set 60 milliseconds after now.
                long nextExecTime = System.currentTimeMillis() + 60;
                task = new ScheduleTask(taskName, FileDownloadTask.class.getName(), 0, nextExecTime, 120000L, null, context);
                task.setParams(FileDownloadTask.buildParams(url));
                scheduled = true;
            }catch(Exception e){
                Debug.e("Cannot schedule the file download task", e);
            }
        }
        if(task!=null && listener!=null){
            final ScheduleTask targetTask = task;
            ScheduleManager.addTaskListener(new ScheduleListener() {
                public void taskStarted(ScheduleTask task) {
                    //Not needed, do no thing
                }

                public boolean taskEnded(ScheduleTask task) {
                    boolean handled = false;
                    if(task==targetTask){
                        // Called whenever that task ends; the callback receives only the URL, not
                        // an outcome.
                        listener.onFileDownloadedOK(url);
                        handled = true;
                    }
                    return handled;
                }
            });
        }
        if(scheduled){
            ScheduleManager.addTask(task,context);
        }
    }

    //---//
    //UTIL TELEPHONE//

    public boolean hasPhone(){
        // Computed on first call and cached; _hasPhone returns true, so the result is always true.
        if(this.hasPhone==null){
            this.hasPhone = _hasPhone();
        }
        return this.hasPhone;
    }

    private Boolean _hasPhone() {
        return true;
    }

    //---//
    //CACHE//

    public RemoteFilesCache getRemoteFilesCache(){
        return RemoteFilesCache.getInstance(context);
    }

    public boolean isFirstAppUse(){
        // Reports false when persistence is not available, instead of throwing.
        return persistenceManager==null? false : persistenceManager.isFirstAppUse();
    }

    public void setFirstAppUse(boolean first) {
        persistenceManager.setFirstAppUse(first);
    }

    //---//
    //SERVER MESSAGES//

    public ArrayList<PendingToReadTextMessage> getUnreadMessages(){
        // Falls back to a new empty list when persistence is missing, so callers can iterate
        // without a null check.
        return persistenceManager!=null? persistenceManager.loadPendingToReadTextMessages() : new ArrayList<PendingToReadTextMessage>(0);
    }

    public void resetUnreadMessages(){
        // Saving null clears the stored pending messages.
        persistenceManager.savePendingToReadTextMessages(null);
    }

    //---//

    public void requestETA(double origLat, double origLon, double destLat, double destLon, ETACallback cb){
        // Uses the geocoder manager directly, so an ETA request before a successful _init cannot
        // be queued.
        getGeoCoderManager().addETARequest(origLat, origLon, destLat, destLon,cb);
    }

    //---//

    public String getFleetLangCode(){
        // Falls back to "es" when the resource is null or empty.
        String lang = getString(R.string.custom_fleet_lang);
        if(lang==null || lang.length()==0) {
            lang = "es";
        }
        return lang;
    }

    //---//

    private boolean checkPlayServices() {
        // Returns true only on ConnectionResult.SUCCESS. Otherwise it tells the UI listener, if
        // any, the result code and whether the user can fix it, so a missing listener means the
        // problem is only reflected in the false result.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        boolean ok = true;
        if (resultCode != ConnectionResult.SUCCESS) {
            ok = false;
            boolean userResolvable = apiAvailability.isUserResolvableError(resultCode);
            if(uiListenter!=null) {
                uiListenter.onPlayServicesError(resultCode,userResolvable);
            }
        }
        return ok;
    }

    //---//
    //GCM//

    private void _registerGCMInBackground(final User targetUser) {
        // The work runs on a background task. It checks the sender id again, needs Play services,
        // enables FCM auto-init, then asks for the instance id asynchronously; a successful token
        // goes to onNewFCMToken for this same user. The previous registration id is read only for
        // debug logging.
        final Context ctx = context;
        if (targetUser != null) {
            AsyncUtils.execute(new Runnable() {
                public void run(){
                    if(Debug.DEBUG) Debug.d("GCM Running _registerGCMInBackground...");
                    try {
                        String lastRegId = targetUser.getGCMRegistrationId();

                        if(Debug.DEBUG) {
                            Debug.d("GCM senderid = " + ctx.getString(R.string.custom_fcm_senderID));
                            Debug.d("GCM prev reg id = " + lastRegId);
                        }
                        if(ValidationUtils.isNoEmpty(ctx.getString(R.string.custom_fcm_senderID))){
                            if(checkPlayServices()){
                                FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                    @Override
                                    public void onComplete(Task<InstanceIdResult> task) {
                                        if (task.isSuccessful() && task.getResult()!=null) {
                                            String token = task.getResult().getToken();
                                            AppController.this.onNewFCMToken(targetUser, token);
                                        } else {
                                            Debug.e("Error getting latest FCM token", task.getException());
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        Debug.e("Error registering for FCM", e);
                    }
                }
            });
        }
    }

    public void onNewFCMToken(final User targetUser, final String token) {
        // Runs on a background task. If the token differs from the user's current one, it stores
        // the token and sender id on the user and sends them to the server. It saves locally only
        // when the server accepted the token and the user is still the current one, by identity,
        // so a user who logged out or was replaced meanwhile is not written back. Intercom is
        // informed of every token, changed or not.
        AsyncUtils.execute(new Runnable() {
            public void run() {
                if(targetUser!=null) {
                    String prevRegId = targetUser.getGCMRegistrationId();
                    String senderId = getContext().getString(R.string.custom_fcm_senderID);
                    if (!ComparationUtils.equalStrings(prevRegId, token)) {
                        targetUser.setGCMRegistrationId(token);
                        targetUser.setFCMSenderId(senderId);
                        //Updating current user token---
                        boolean gcmRegistered = AppController.this.commonBookingManager.processUpdateUserData(getContext(), targetUser);
                        if (gcmRegistered && getCurrentUser()==targetUser) {
                            AppController.this.persistenceManager.saveCurrentUser(targetUser);
                        }
                    }
                    if(AppController.this.intercomManager!=null){
                        AppController.this.intercomManager.onFCMRegistration(getApplication(), token);
                    }
                }
            }
        });
    }

    private void _unregisterGCM() {
        // Deletes the instance-id token for each configured sender, the old GCM one and the FCM
        // one. FirebaseApp.getInstance throws IllegalStateException when no default app exists,
        // which is treated as nothing to unregister.
        String gcmSender = getString(R.string.custom_gcm_senderID);
        String fcmSender = getString(R.string.custom_fcm_senderID);
        if (ValidationUtils.isNoEmpty(gcmSender) || ValidationUtils.isNoEmpty(fcmSender)) {
            try {
                FirebaseApp app = FirebaseApp.getInstance();
                if (app != null) {
                    FirebaseInstanceId inst = FirebaseInstanceId.getInstance(app);
                    if (ValidationUtils.isNoEmpty(gcmSender)) {
                        inst.deleteToken(gcmSender, FirebaseMessaging.INSTANCE_ID_SCOPE);
                    }
                    if (ValidationUtils.isNoEmpty(fcmSender)) {
                        inst.deleteToken(fcmSender, FirebaseMessaging.INSTANCE_ID_SCOPE);
                    }
                }
            } catch (IllegalStateException ex) {
                if (Debug.DEBUG) Debug.w("FCM unregister not needed");
            } catch (Exception e) {
                Debug.e("Error unregistering FCM", e);
            }
        }
    }

    //---//
    //REQUEST BBREQUEST//

    public ArrayList<String> getBookingBreaksLastValues(){
        // Both methods delegate to persistence, with no in-memory copy as used by the searchable
        // values below.
        return persistenceManager.getBookingBreaksLastValues();
    }

    public void addToBookingBreakLastValues(ArrayList<String> bbreaks){
        persistenceManager.addToBookingBreakLastValues(bbreaks);
    }

    public ArrayList<String> getRecentlyUsedSearchableBBreaksValues(String search, String url){
        // Returns null for a null URL or when no values are stored. Otherwise it returns a clone,
        // or a new filtered list, so callers can change the result without touching the shared
        // map.
        ArrayList<String> res = null;
        if(url!=null) {
            synchronized (lruSearchableBBreakValuesLock) {
                ArrayList<String> values = lruSearchableBBreakValues.get(url);
                if (values != null && values.size() > 0) {
                    res = StringUtils.isEmpty(search) ? (ArrayList<String>) values.clone() : _filterRecentlyUsedSearchableBBreaksValues(values, search);
                }
            }
        }
        return res;
    }

    private ArrayList<String> _filterRecentlyUsedSearchableBBreaksValues(ArrayList<String> values, String search) {
        // Case-insensitive substring match that keeps the stored order. For example, with ["Gate
        // A","Bay 3"], the search "gate" keeps only "Gate A", while "a" keeps both, because "BAY
        // 3" contains "A".
        ArrayList<String> res = new ArrayList<>(values.size());
        Iterator<String> it = values.iterator();
        String searchUC = search.toUpperCase();
        while(it.hasNext()){
            String val = it.next();
            if(val.toUpperCase().indexOf(searchUC)>=0){
                res.add(val);
            }
        }
        return res;
    }

    public void addRecentlyUsedSearchableBBreaksValue(String url, String value){
        // Empty URL or value is ignored. A new value goes to the front, and the oldest is dropped
        // beyond five: [e,d,c,b,a] plus f gives [f,e,d,c,b]. A value already present is neither
        // moved nor saved again, so persistence is written only on a real change.
        if(!StringUtils.isEmpty(url) && !StringUtils.isEmpty(value)) {
            synchronized (lruSearchableBBreakValuesLock) {
                ArrayList<String> values = lruSearchableBBreakValues.get(url);
                if (values == null) {
                    values = new ArrayList<>(2);
                    lruSearchableBBreakValues.put(url, values);
                }
                if (!values.contains(value)) {
                    values.add(0, value);
                    if (values.size() > 5) {
                        values.remove(values.size() - 1);
                    }

                    _saveRecentlyUsedSearchableBBreaksValues();
                }
            }
        }
    }

    public void removeRecentlyUsedSearchableBBreaksValue(String url, String value){
        // Removes the value, deletes the URL key when its list becomes empty so empty lists are
        // never kept, and saves only when something was actually removed.
        if(!StringUtils.isEmpty(url) && !StringUtils.isEmpty(value)) {
            synchronized (lruSearchableBBreakValuesLock) {
                ArrayList<String> values = lruSearchableBBreakValues.get(url);
                if (values != null) {
                    int idx = values.indexOf(value);
                    if(idx>=0){
                        values.remove(idx);
                        if(values.size()==0){
                            lruSearchableBBreakValues.remove(url);
                        }
                        _saveRecentlyUsedSearchableBBreaksValues();
                    }
                }
            }
        }
    }

    private void _saveRecentlyUsedSearchableBBreaksValues(){
        // Callers already hold this lock; Java monitors are reentrant, so taking it again is
        // harmless and keeps direct calls safe. A save failure is only logged, so the in-memory
        // map can be ahead of storage.
        synchronized (lruSearchableBBreakValuesLock) {
            try {
                persistenceManager.saveRecentlyUsedSearchableBBreaksValues(lruSearchableBBreakValues);
            }catch(Exception e){
                Debug.e("Error saving LRU URL bbreak values",e);
            }
        }
    }

    //---//

    public void checkForAppUpdates() {
        // Runs only on Lollipop or later. The installed versionCode is compared only while a UI
        // listener is attached; with no listener, hayNuevaVersion stays false and nothing is
        // reported. For example, installed 40 against an available 41 reports an update. Any
        // failure is logged as a warning.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                AppAvailableVersions appsVersions = commonBookingManager.getAvailableAppVersions(context);
                if (appsVersions != null) {
                    boolean hayNuevaVersion = false;
                    int currentVersionCode = 0;

                    if (uiListenter != null) {
                        currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        hayNuevaVersion = currentVersionCode < appsVersions.getCurrentVersionCode();
                    }
                    if (hayNuevaVersion) {
                        if (uiListenter != null) {
                            uiListenter.onAppUpdateAvailable(appsVersions, currentVersionCode);
                        }
                    }
                }
            } catch (Throwable t) {
                Debug.w("Error checking for app updates", t);
            }
        }
    }

    //---//

    public void checkForServerMaintenanceMessages() {
        // Scans the server messages in order and keeps the first one whose isEnabledNow is true;
        // it is shown only if a UI listener is attached, and any failure is logged as a warning.
        try {
            ServerMaintenanceStatusMessage[] servMsgs = commonBookingManager.getServerMaintenanceMessages(context);
            if(Debug.DEBUG) Debug.d("AppController.checkForServerMaintenanceMessages: "+Arrays.toString(servMsgs));

            ServerMaintenanceStatusMessage activeMsg = null;
            if (servMsgs != null && servMsgs.length > 0) {
                for (int i = 0; activeMsg == null && i < servMsgs.length; i++) {
                    activeMsg = servMsgs[i];
                    if (!activeMsg.isEnabledNow()) {
                        activeMsg = null;
                    }
                }
            }
            if(activeMsg!=null && uiListenter!=null){
                uiListenter.onServerMaintenanceMessage(activeMsg);
            }
        } catch (Throwable t) {
            Debug.w("Error checking for server maintenance messages", t);
        }
    }

    //---//

    public boolean isOfflineMode() {
        return this.offlineMode;
    }

    public void onNetworkOk(){
        // Callers report every network success or failure; _setOfflineMode turns these into a
        // change only when the state flips.
        _setOfflineMode(false);
    }

    public void onNetworkError(){
        _setOfflineMode(true);
    }

    private synchronized void _setOfflineMode(boolean offline){
        // Synchronized and change-only, so a run of network errors notifies the listener and
        // starts the periodic recovery check once per switch to offline, not once per error.
        if(offline!=this.offlineMode){
            this.offlineMode = offline;
            if(uiListenter!=null){
                uiListenter.onOfflineModeChanged(this.offlineMode);
            }
            if(offline){
                NetUtils.startPeriodicConnectionRecoverCheck(this, commonBookingManager);
            }
        }
    }

    //---//

    public void onPaymentDebt(final PaymentProfile pp){
        // Payment debt is only forwarded to the UI; with no listener attached it is dropped.
        if(uiListenter!=null){
            uiListenter.onPaymentDebt(pp);
        }
    }

    //--//
    //UTIL//
    public String getString(int resId){
        // Resolves strings through the stored context.
        return context.getString(resId);
    }

    //---//
    //SERVICE ONLY METHODS
    //---//

    public void _ext_processGCMBookingStateUpdate(final ControllerService controllerService, final long bookingId, final int state, final int paymentState, final String reason) {
        // Entry points for the controller service; each hands straight on to its background worker
        // below.
        _ext_processGCMBookingStateUpdateOnline2(controllerService, bookingId, state, paymentState, reason);
    }

    public void _ext_processGCMTextMessage(final ControllerService controllerService, final String msg, final long validityTime) {
        _ext_processGCMTextMessageOnline(controllerService, msg, validityTime);
    }

    //---//
    //SERVER MESSAGES//

    private void _ext_processGCMTextMessageOnline(final ControllerService controllerService, final String msg, final long validityTime){
        // Empty messages are ignored. In the background the message is stored as pending and
        // posted as a system notification; in the foreground the device vibrates and the UI
        // listener receives it directly.
        if(ValidationUtils.isNoEmpty(msg)) {
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    if(isAppInBackground()){
                        // Pending messages stay valid for one day
                        _ext_insert_TextMessagePendingToRead(persistenceManager, msg, 86400000L);

                        String title = controllerService.getString(R.string.notifications_gcmTextMessage_title);
                        _ext_notifyExternalTextMessage(controllerService, title, msg, NOTIF_CHANNEL_MSG);
                    } else{
                        vibratorManager.playNotificationPattern();
                        if(uiListenter!=null) {
                            uiListenter.onTextMessageReceived(msg);
                        }
                    }
                }
            });
        }
    }

    private void _ext_insert_TextMessagePendingToRead(PersistenceManager persistenceManager, String msg, long validityTime){
        // Appends to the stored list and saves the whole list back, keeping the timestamp, text
        // and validity time of each entry.
        ArrayList<PendingToReadTextMessage> msgs = persistenceManager.loadPendingToReadTextMessages();
        msgs.add(new PendingToReadTextMessage(System.currentTimeMillis(), msg, validityTime));
        persistenceManager.savePendingToReadTextMessages(msgs);
    }

    private void _ext_notifyExternalTextMessage(Context context, String title, String msg, String channel) {
        // Uses request code 0 and the fixed message id, so a new message replaces both the
        // notification and its tap intent. Texts longer than 32 characters get the expanded
        // big-text style; a failure to decode the large icon is ignored and the notification is
        // still posted.
        long when = System.currentTimeMillis();
        Intent intent = new Intent(context, AppCustomization.get(context).getMainActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = _buildNotificationPendingIntent(context,0, intent);

        _ext_ensureNotificationChannels(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        builder.setWhen(when);
        builder.setContentIntent(pendingIntent);
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        if(msg!=null && msg.length()>32) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        }
        builder.setSmallIcon(R.drawable.ic_stat_notif);
        try {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        } catch (Exception e) {
        }

        Notification not = builder.build();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(nm!=null) {
            nm.notify(NOTIF_ID_MESSAGE, not);
        }
    }

    private static PendingIntent _buildNotificationPendingIntent(Context context, int reqCode, Intent notifIntent){
        // On API 23+ FLAG_IMMUTABLE is added. FLAG_UPDATE_CURRENT makes a later intent with the
        // same request code replace the extras of the earlier pending intent.
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= 23) {
            int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            pendingIntent = PendingIntent.getActivity(context,reqCode, notifIntent, flags);
        } else {
            pendingIntent = PendingIntent.getActivity(context,reqCode, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Set once per process, even before Android O and even after a creation error, so channel
     * creation is tried only once until the process restarts.
     */
    private static volatile boolean areNotificationChannelsCreated;
    private static synchronized void _ext_ensureNotificationChannels(Context context){
        // Synchronized on the class, so concurrent notifications cannot create the channels twice.
        if(areNotificationChannelsCreated==false) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                try{
                    NotificationManager nManager = context.getSystemService(NotificationManager.class);

                    String title = context.getString(R.string.notifications_channel_messages_name);
                    String desc = context.getString(R.string.notifications_channel_messages_description);
                    // Message and booking-update channels use high importance; the two ongoing
                    // route channels below use default importance and are created only when the
                    // customization supports route tracking, each in its own try.
                    NotificationChannel channel = new NotificationChannel(NOTIF_CHANNEL_MSG, title, NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription(desc);
                    nManager.createNotificationChannel(channel);

                    title = context.getString(R.string.notifications_channel_transferbookingupdates_name);
                    desc = context.getString(R.string.notifications_channel_transferbookingupdates_description);
                    channel = new NotificationChannel(NOTIF_CHANNEL_TRANSFER_BOOKING_UPDATES, title, NotificationManager.IMPORTANCE_HIGH);
                    channel.setDescription(desc);
                    nManager.createNotificationChannel(channel);

                    try{
                        if(AppCustomization.get(context).isRouteTrackingCapable()) {
                            title = context.getString(R.string.notifications_channel_sharingroute_name);
                            desc = context.getString(R.string.notifications_channel_sharingroute_description);
                            channel = new NotificationChannel(NOTIF_CHANNEL_ONGOING_SHARING_ROUTE, title, NotificationManager.IMPORTANCE_DEFAULT);
                            channel.setDescription(desc);
                            nManager.createNotificationChannel(channel);
                        }
                    }catch(Exception e){
                        Debug.e("Error ensuring sharing route notification channel",e);
                    }

                    try{
                        if(AppCustomization.get(context).isRouteTrackingCapable()) {
                            title = context.getString(R.string.notifications_channel_recordroute_name);
                            desc = context.getString(R.string.notifications_channel_recordroute_description);
                            channel = new NotificationChannel(NOTIF_CHANNEL_ONGOING_RECORD_ROUTE, title, NotificationManager.IMPORTANCE_DEFAULT);
                            channel.setDescription(desc);
                            nManager.createNotificationChannel(channel);
                        }
                    }catch(Exception e){
                        Debug.e("Error ensuring record route notification channel",e);
                    }
                }catch(Exception e){
                    Debug.e("Error in notif channels setup",e);
                }
            }
            areNotificationChannelsCreated=true;
        }
    }

    private void _ext_processGCMBookingStateUpdateOnline2(final ControllerService controllerService, final long bkKey, final int state, final int paymentState, final String reason){
        // The transfer booking manager applies the update and returns the booking, or null to
        // stop. A finished booking invalidates cached promos for its payment profile. The shown
        // text is the server reason when present, otherwise the state text. In the foreground the
        // UI listener receives it directly.
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                Booking b = transferBookingManager._ext_processGCMBookingStateUpdateOnline(controllerService, bkKey, state, paymentState, reason);
                if(b!=null) {
                    if(b.isFinished()){
                        getCommonBookingManager().invalidateCachedPromosInfo(b.getPaymentProfileId());
                    }
                    if(isAppInBackground()){
                        String title = controllerService.getString(R.string.notifications_bookingStateUpdated_title);
                        String msg = ValidationUtils.isEmpty(reason) ? __getBookingStateNotificationText(b, controllerService) : reason;
                        _ext_notifyExternalBookingUpdated(controllerService, title, msg, b.getId());
                    } else {
                        String msg = ValidationUtils.isEmpty(reason) ? __getBookingStateNotificationText(b, controllerService) : reason;
                        vibratorManager.playNotificationPattern();
                        uiListenter.onBookingUpdated(b, msg, true);
                    }
                }
            }
        });
    }

    public void _ext_processGCMBookingTaxiTracking(final ControllerService controllerService, final long bkKey){
        _ext_processGCMBookingTaxiTrackingOnline2(controllerService, bkKey);
    }

    private void _ext_processGCMBookingTaxiTrackingOnline2(final ControllerService controllerService, final long bkKey) {
        // Runs on a background task; the transfer booking manager returns the booking, or null
        // when the booking is unknown or tracking is not available, in which case only a log line
        // is written.
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                Booking b = transferBookingManager._ext_processGCMBookingTaxiTrackingOnline(controllerService, bkKey);
                if (b != null) {
                    String msg = controllerService.getString(R.string.notifications_taxiTrackingAvailable_msg,b.getId());
                    if (isAppInBackground()) {
                        String title = controllerService.getString(R.string.notifications_taxiTrackingAvailable_title);
                        _ext_notifyExternalTaxiTrackingAvailable(controllerService, title, msg, b.getId());
                    } else {
                        vibratorManager.playNotificationPattern();
                        if(uiListenter!=null) {
                            // When tracking can be shown, the UI gets the tracking callback;
                            // otherwise it gets a booking update carrying the same message.
                            boolean taxiTrackingAvailable = transferBookingManager.isTaxiTrackingAvailable(b);
                            if (taxiTrackingAvailable) {
                                uiListenter.onTaxiTrackingAvailable(b, msg);
                            } else { //Actualizar la info del booking para que el taxi tracking aparezca
                                uiListenter.onBookingUpdated(b, msg, true);
                            }
                        }
                    }
                } else {
                    Debug.i("ControllerService._ext_processGCMBookingTaxiTrackingOnline: Booking not found or tracking not available");
                }
            }
        });
    }

    /**
     * States STATE_SENT to STATE_DONE map to their own strings. Any other state falls back to the
     * generic title text.
     */
    public static String __getBookingStateNotificationText(Booking b, Context context) {
        // Takes only the booking state and a context, so it works for background notifications and
        // for in-app messages alike.
        String msg;
        switch (b.getState()) {
            case Booking.STATE_SENT:
                msg = context.getString(R.string.notifications_bookingStateUpdated_sent);
                break;
            case Booking.STATE_CONFIRMED:
                msg = context.getString(R.string.notifications_bookingStateUpdated_confirmed);
                break;
            case Booking.STATE_CANCELLED:
                msg = context.getString(R.string.notifications_bookingStateUpdated_cancelled);
                break;
            case Booking.STATE_DONE:
                msg = context.getString(R.string.notifications_bookingStateUpdated_done);
                break;
            default:
                msg = context.getString(R.string.notifications_bookingStateUpdated_title);
                break;
        }
        return msg;
    }

    private static void _ext_notifyExternalBookingUpdated(Context context, String title, String msg, long bookingId) {
        // The notification id is the booking id, so repeated updates for one booking replace each
        // other. For booking 42, the request code is 85 and the notification id is 42; the tap
        // intent carries the id under "bookingupdated".
        long when = System.currentTimeMillis();
        Intent intent = new Intent(context, AppCustomization.get(context).getMainActivityClass());
        intent.putExtra("bookingupdated", bookingId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An odd request code per booking keeps it apart from text messages (0) and tracking
        // notices (twice the booking id).
        PendingIntent pendingIntent = _buildNotificationPendingIntent(context,(int)(2*bookingId+1), intent);

        _ext_ensureNotificationChannels(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIF_CHANNEL_TRANSFER_BOOKING_UPDATES);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        builder.setWhen(when);
        builder.setContentIntent(pendingIntent);
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        if(msg!=null && msg.length()>32) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        }
        builder.setSmallIcon(R.drawable.ic_stat_notif);
        try {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        } catch (Exception e) {
        }

        Notification not = builder.build();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(nm!=null) {
            nm.notify((int)bookingId, not);
        }
    }

    private void _ext_notifyExternalTaxiTrackingAvailable(Context context, String title, String msg, long bookingId) {
        // The request code and notification id are both twice the booking id, for example 84 for
        // booking 42, so a later notice for the same booking replaces the earlier one. The id
        // travels under "taxiTrackingAvail".
        long when = System.currentTimeMillis();
        Intent intent = new Intent(context, AppCustomization.get(context).getMainActivityClass());
        intent.putExtra("taxiTrackingAvail", bookingId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        int reqCode = (int)(2*bookingId);
        PendingIntent pendingIntent = _buildNotificationPendingIntent(context, reqCode, intent);

        _ext_ensureNotificationChannels(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIF_CHANNEL_TRANSFER_BOOKING_UPDATES);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        builder.setWhen(when);
        builder.setContentIntent(pendingIntent);
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        if(msg!=null && msg.length()>32) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        }
        builder.setSmallIcon(R.drawable.ic_stat_notif);
        try {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        } catch (Exception e) {
        }

        Notification not = builder.build();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(nm!=null) {
            nm.notify(reqCode, not);
        }
    }

    //SHARING ROUTE NOTIF
    public Notification _buildShareRouteOngoingNotification(boolean silent) {
        // Builds an ongoing notification that the user cannot swipe away. Tapping it opens the
        // main activity with the "sharingRoute" extra; it uses request code 0 and the
        // sharing-route channel.
        Notification notification;
        Intent intent = new Intent(getContext(), AppCustomization.get(getContext()).getMainActivityClass());
        intent.putExtra("sharingRoute", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = _buildNotificationPendingIntent(getContext(),0, intent);

        _ext_ensureNotificationChannels(getContext());
        NotificationCompat.Builder bld = new NotificationCompat.Builder(getContext(), NOTIF_CHANNEL_ONGOING_SHARING_ROUTE);
        bld.setOngoing(true);
        bld.setColor(getContext().getResources().getColor(R.color.primary));
        bld.setContentIntent(pendingIntent);
        bld.setSmallIcon(R.drawable.ic_stat_sharingroute);
        bld.setContentTitle(getString(R.string.notifications_ongoing_sharingroute_ticker));
        bld.setContentText(getString(R.string.notifications_ongoing_sharingroute_details));

        notification = bld.build();
        return notification;
    }

    //---//

    public void onRouteTrackingStatus(DriverRouteTrackingStatus status, String details){
        // Status, change, auto-cancel and the events that follow are dispatched the same way: the
        // UI listener first, then each client, with client failures logged.
        if (uiListenter != null) {
            uiListenter.onRouteTrackingStatus(status, details);
        }
        synchronized(appControllerClients) {
            for (AppControllerClient cli : appControllerClients) {
                try {
                    cli.onRouteTrackingStatus(status, details);
                } catch (Throwable t) {
                    Debug.e("Error dispatching onRouteTrackingStatus message to client " + cli, t);
                }
            }
        }
    }

    public void onRouteTrackingChanged(boolean tracking, String details){
        if (uiListenter != null) {
            uiListenter.onRouteTrackingChanged(tracking, details);
        }
        synchronized(appControllerClients) {
            for (AppControllerClient cli : appControllerClients) {
                try {
                    cli.onRouteTrackingChanged(tracking, details);
                } catch (Throwable t) {
                    Debug.e("Error dispatching onRouteTrackingChanged message to client " + cli, t);
                }
            }
        }
    }

    public void onDriverRouteAutoCancelled(String details){
        if (uiListenter != null) {
            uiListenter.onDriverRouteAutoCancelled(details);
        }
        synchronized(appControllerClients) {
            for (AppControllerClient cli : appControllerClients) {
                try {
                    cli.onDriverRouteAutoCancelled(details);
                } catch (Throwable t) {
                    Debug.e("Error dispatching onDriverRouteAutoCancelled message to client " + cli, t);
                }
            }
        }
    }

    public void onAutoDriverRouteFinished(DriverRoute route) {
        // Stops the shared route service before notifying anyone, ignoring any error, so listeners
        // see the route finished with the service already stopping.
        try {
            driverTrackingManager.stopSharedRouteService(context);
        }catch(Throwable t){
        }

        if (uiListenter != null) {
            uiListenter.onAutoDriverRouteFinished(route);
        }
        synchronized(appControllerClients) {
            for (AppControllerClient cli : appControllerClients) {
                try {
                    cli.onAutoDriverRouteFinished(route);
                } catch (Throwable t) {
                    Debug.e("Error dispatching onAutoDriverRouteFinished message to client " + cli, t);
                }
            }
        }
    }

    //---//

    public void onCheckDeepLinkAuthCodeResult(CheckDeeplinkAuthCodeResult result, String error) {
        // Deep-link results are only forwarded to the UI listener; clients never receive them.
        if (uiListenter != null) {
            uiListenter.onCheckDeepLinkAuthCodeResult(result,error);
        }
    }

    //---//

    public void onLEBeaconDetected(ScanResult result, int scanType) {
        // Bluetooth LE scan results, errors, scan stops and adapter changes all go to the UI
        // listener and then to every client.
        if (uiListenter != null) {
            uiListenter.onLEBeaconDetected(result, scanType);
        }
        synchronized(appControllerClients) {
            for (AppControllerClient cli : appControllerClients) {
                try {
                    cli.onLEBeaconDetected(result, scanType);
                } catch (Throwable t) {
                    Debug.e("Error dispatching onLEBeaconDetected message to client " + cli, t);
                }
            }
        }
    }

    public void onLEBeaconsDetected(List<ScanResult> results, int scanType) {
        if (uiListenter != null) {
            uiListenter.onLEBeaconsDetected(results, scanType);
        }
        synchronized(appControllerClients) {
            for (AppControllerClient cli : appControllerClients) {
                try {
                    cli.onLEBeaconsDetected(results, scanType);
                } catch (Throwable t) {
                    Debug.e("Error dispatching onLEBeaconsDetected message to client " + cli, t);
                }
            }
        }
    }

    public void onLEScanError(int errCode, int scanType) {
        if (uiListenter != null) {
            uiListenter.onLEScanError(errCode, scanType);
        }
        synchronized(appControllerClients) {
            for (AppControllerClient cli : appControllerClients) {
                try {
                    cli.onLEScanError(errCode, scanType);
                } catch (Throwable t) {
                    Debug.e("Error dispatching onLEScanError message to client " + cli, t);
                }
            }
        }
    }

    public void onLEScanStop(int scanType) {
        if (uiListenter != null) {
            uiListenter.onLEScanStop(scanType);
        }
        synchronized(appControllerClients) {
            for (AppControllerClient cli : appControllerClients) {
                try {
                    cli.onLEScanStop(scanType);
                } catch (Throwable t) {
                    Debug.e("Error dispatching onLEScanStop message to client " + cli, t);
                }
            }
        }
    }

    public void onBluetoothAdapterStateChanged(boolean bluetoothOn) {
        if (uiListenter != null) {
            uiListenter.onBluetoothAdapterStateChanged(bluetoothOn);
        }
        synchronized(appControllerClients) {
            for (AppControllerClient cli : appControllerClients) {
                try {
                    cli.onBluetoothAdapterStateChanged(bluetoothOn);
                } catch (Throwable t) {
                    Debug.e("Error dispatching onBluetoothAdapterStateChanged message to client " + cli, t);
                }
            }
        }
    }

    public void onProcessTransitTicketValidationByBT(boolean success, String error, TransitPassPendingValidation tptv) {
        // Only the UI listener receives transit validation results.
        if (uiListenter != null) {
            uiListenter.onProcessTransitTicketValidationByBT(success, error, tptv);
        }
    }

    //---//

    public void addClientService(AppControllerClient svc) {
        // Re-evaluates tracking inside the lock, because the new client may need location.
        synchronized(appControllerClients) {
            appControllerClients.add(svc);
            _updateLocationTrackingStatus();
        }
    }

    public void removeClientService(AppControllerClient svc) {
        // Re-evaluates tracking after removing the client, then checks for closing outside the
        // lock; removing the last holder shuts the controller down.
        synchronized(appControllerClients) {
            appControllerClients.remove(svc);
            _updateLocationTrackingStatus();
        }
        _checkIfClose();
    }

    private boolean _areThereLocationClientServices() {
        // Stops at the first client whose needsLocation is true; returns false for an empty list.
        synchronized(appControllerClients) {
            boolean locationClients = false;
            Iterator<AppControllerClient> it = appControllerClients.iterator();
            while (locationClients == false && it.hasNext()) {
                AppControllerClient cli = it.next();
                locationClients |= cli.needsLocation();
            }
            return locationClients;
        }
    }

    public ShareRouteService getShareRouteService() {
        // Returns the first registered ShareRouteService, or null when none is registered.
        synchronized(appControllerClients) {
            ShareRouteService svc = null;
            Iterator<AppControllerClient> it = appControllerClients.iterator();
            while (svc==null && it.hasNext()) {
                AppControllerClient cli = it.next();
                if(cli instanceof ShareRouteService){
                    svc = (ShareRouteService)cli;
                }
            }
            return svc;
        }
    }

    public void onSharedRouteUpdated(DriverRoute data, String error) {
        // In the background only an error becomes a notification, and a successful update is
        // dropped; in the foreground the UI listener receives both the data and the error.
        if(isAppInBackground()) {
            if(StringUtils.isNoEmpty(error)){
                _ext_notifyExternalTextMessage(getContext(), getString(R.string.notifications_routes_sharedrouteupdated_title), error, NOTIF_CHANNEL_MSG);
            }
        } else {
            if (uiListenter != null) {
                uiListenter.onSharedRouteUpdated(data, error);
            }
        }
    }

    public void onSharedRouteAsPassengerUpdated(long routeData, String driverName, long routeId, long passengerId) {
        // A positive routeData picks the sharing-as-passenger text with the driver name; zero or
        // negative picks the not-sharing text. That text goes to a notification in the background
        // or to the UI listener in the foreground.
        String text = routeData>0? context.getString(R.string.driverroutetracking_home_sharing_aspassngr, driverName) : context.getString(R.string.driverroutetracking_home_sharing_notsharingaspass);
        if(isAppInBackground()) {
            if(StringUtils.isNoEmpty(text)){
                _ext_notifyExternalTextMessage(getContext(), getString(R.string.notifications_routes_sharedrouteupdated_title), text, NOTIF_CHANNEL_MSG);
            }
        } else {
            if (uiListenter != null) {
                uiListenter.onSharedRouteAsPassengerUpdated(routeData, driverName, routeId, passengerId, text);
            }
        }
    }

    public void onVerificationSMSReceived(String smsBody) {
        // SMS bodies are only forwarded to the UI listener.
        if (uiListenter != null) {
            uiListenter.onVerificationSMSReceived(smsBody);
        }
    }

    public void onSharedRouteAdvEvent(boolean success, int status, AdvertiseSettings settings){
        // Advertising events reach the UI listener first and then each client.
        if (uiListenter != null) {
            uiListenter.onSharedRouteAdvEvent(success, status, settings);
        }
        synchronized(appControllerClients) {
            for (AppControllerClient cli : appControllerClients) {
                try {
                    cli.onSharedRouteAdvEvent(success, status, settings);
                } catch (Throwable t) {
                    Debug.e("Error dispatching onSharedRouteAdvEvent message to client " + cli, t);
                }
            }
        }
    }

    //RECORD ROUTE
    public RecordDriverRouteService getRecordDriverRouteService() {
        // Returns the first registered RecordDriverRouteService, or null; the upload lookup below
        // works the same way for its own type.
        synchronized(appControllerClients) {
            RecordDriverRouteService svc = null;
            Iterator<AppControllerClient> it = appControllerClients.iterator();
            while (svc==null && it.hasNext()) {
                AppControllerClient cli = it.next();
                if(cli instanceof RecordDriverRouteService){
                    svc = (RecordDriverRouteService)cli;
                }
            }
            return svc;
        }
    }

    public UploadPendingRoutesService getUploadPendingDriverRouteService() {
        synchronized(appControllerClients) {
            UploadPendingRoutesService svc = null;
            Iterator<AppControllerClient> it = appControllerClients.iterator();
            while (svc==null && it.hasNext()) {
                AppControllerClient cli = it.next();
                if(cli instanceof UploadPendingRoutesService){
                    svc = (UploadPendingRoutesService)cli;
                }
            }
            return svc;
        }
    }

    /**
     * Ongoing record-route notification opened with the "recordRoute" extra; it shares request
     * code 0 and, with FLAG_UPDATE_CURRENT, can replace the extras of other pending intents that
     * use code 0.
     */
    public Notification _buildRecordRouteOngoingNotification() {
        Notification notification;
        Intent intent = new Intent(getContext(), AppCustomization.get(getContext()).getMainActivityClass());
        intent.putExtra("recordRoute", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = _buildNotificationPendingIntent(getContext(),0, intent);

        _ext_ensureNotificationChannels(getContext());
        NotificationCompat.Builder bld = new NotificationCompat.Builder(getContext(), NOTIF_CHANNEL_ONGOING_RECORD_ROUTE);
        bld.setOngoing(true);
        bld.setColor(getContext().getResources().getColor(R.color.primary));
        bld.setContentIntent(pendingIntent);
        bld.setSmallIcon(R.drawable.ic_stat_routetracking);
        bld.setContentTitle(getString(R.string.notifications_ongoing_recordroute_ticker));
        bld.setContentText(getString(R.string.notifications_ongoing_recordroute_details));

        notification = bld.build();
        return notification;
    }

    /**
     * Uses the record-route channel as well, so both ongoing route notifications follow that
     * channel's settings; the tap intent carries no extra.
     */
    public Notification _buildUploadPendingRouteOngoingNotification() {
        Notification notification;
        Intent intent = new Intent(getContext(), AppCustomization.get(getContext()).getMainActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = _buildNotificationPendingIntent(getContext(),0, intent);

        _ext_ensureNotificationChannels(getContext());
        NotificationCompat.Builder bld = new NotificationCompat.Builder(getContext(), NOTIF_CHANNEL_ONGOING_RECORD_ROUTE);
        bld.setOngoing(true);
        bld.setColor(getContext().getResources().getColor(R.color.primary));
        bld.setContentIntent(pendingIntent);
        bld.setSmallIcon(R.drawable.ic_stat_uploadingroute);
        bld.setContentTitle(getString(R.string.notifications_ongoing_uploadroute_ticker));
        bld.setContentText(getString(R.string.notifications_ongoing_uploadroute_details));

        notification = bld.build();
        return notification;
    }

    //---//

    public void onBatteryChanged(DeviceBatteryStatus dbs){
        // Battery changes go only to the clients; the UI listener does not receive them.
        synchronized(appControllerClients) {
            for (AppControllerClient cli : appControllerClients) {
                try {
                    cli.onBatteryChanged(dbs);
                } catch (Throwable t) {
                    Debug.e("Error dispatching onBatteryChanged message to client " + cli, t);
                }
            }
        }
    }

    //---//

    public void onTransitSupplierTypeConfigUpdated(){
        // Forwarded only when a UI listener is attached.
        if (uiListenter != null) {
            uiListenter.onTransitSupplierTypeConfigUpdated();
        }
    }

}
