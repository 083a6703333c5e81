/*
 * Runs a foreground service that uploads driver routes whose tracking locations are still stored
 * locally, retrying until the uploads succeed. Work starts only through binding. onBind marks the
 * service as initializing, and a bound client then passes the UI listener and AppController
 * through setUiListener. That call starts a thread running _asyncInit, which registers the service
 * as an AppController client, goes foreground and launches UploadPendingRoutesTask on its own
 * thread. The task calls _uploadPendingRoutes every 30 seconds; on success it asks the UI
 * controller to stop the service, or calls close() itself when there is no UI listener. close()
 * stops the task, removes the foreground notification, unregisters from the controller and stops
 * the service; it runs from onDestroy, on logout, when setUiListener gets a null controller, and
 * from _onUploadFinished.
 */
package com.caldalio.umabase.services;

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
import com.caldalio.umabase.util.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Service espefialmente destinado a subir los tracking locations pendientes
 */
public class UploadPendingRoutesService extends Service implements AppControllerClient {
    /**
     * onStartCommand accepts only this action. Accepting it keeps the service sticky but starts no
     * upload; uploading starts through binding.
     */
    public static final String ACTION_UPLOAD_PENDING_ROUTES = "uploadRoutes";

    /**
     * The task and its thread are set together in _startUploadPendingRoutesTask and cleared
     * together in _stopUploadPendingRoutesTask, both under the service lock. A non-null task
     * therefore means one has been started and not yet stopped.
     */
    private volatile UploadPendingRoutesTask uploadRoutesTask;
    private volatile Thread uploadRoutesThread;
    private volatile Thread recordRouteThread;

    // UI
    private volatile AppControllerListener uiListener;

    /**
     *
     * controlador de negocio
     */
    private volatile AppController appController;

    // estado interno del servicio
    public static final int STATUS_NOT_INITIALIZED = 0;
    public static final int STATUS_INITIALIZING = 1;
    public static final int STATUS_WORKING = 2;
    public static final int STATUS_CLOSING = 3;

    /**
     * Moves from NOT_INITIALIZED to INITIALIZING in _init, and to WORKING at the end of
     * _asyncInit. No method here sets it back, so once it is WORKING, setUiListener no longer
     * starts the init thread.
     */
    private volatile int serviceStatus = STATUS_NOT_INITIALIZED;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Debug.DEBUG) {
            Debug.d("--UploadPendingRoutesService: onStartCommand intent:" + intent);
        }

        boolean handled = true;
        // A null intent, such as a sticky restart can deliver, or any other action stops the
        // service and returns START_NOT_STICKY, so the system does not restart it for that
        // command.
        if ( (intent == null) || (!ACTION_UPLOAD_PENDING_ROUTES.equals(intent.getAction())) ) {
            Debug.e("UploadPendingRoutesService.onStartCommand: Unknown intent: " + intent);
            handled = false;
            stopSelf();
        }

        int mode = START_STICKY;
        if ( !handled ) {
            mode = START_NOT_STICKY;
        }

        return mode;
    }

    /**
     * Called to know if an activity(or any other intent bound to the service) will use the service
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returns the communication channel to the service.
        if (Debug.DEBUG) {
            Debug.d("--UploadPendingRoutesService: onBind serviceStatus:" + serviceStatus);
        }

        // _init only marks the service as initializing and starts nothing. The real start happens
        // when the bound client calls setUiListener through the LocalBinder.
        _init();

        // obtiene el binder para la conexion bidireccional

        return new LocalBinder(this);
    }



    @Override
    public void onRebind(Intent intent ) {
        if (Debug.DEBUG) {
            Debug.d("--UploadPendingRoutesService: onRebind serviceStatus:" + serviceStatus);
        }

        // The service only re-initializes if it was never initialized. A service already working
        // or initializing keeps its state and task.
        if ( serviceStatus == STATUS_NOT_INITIALIZED ) {
            _init();
        }
    }

    /**
     * Incializa el servicio
     */
    private synchronized void _init() {
        if (serviceStatus == STATUS_NOT_INITIALIZED) {
            serviceStatus = STATUS_INITIALIZING;
        }
    }
    /**
     *
     * Configura el listener de UI y el controlador de negocio
     */
    public synchronized void setUiListener(final AppControllerListener uiListener, final AppController appController  ) {
        if (Debug.DEBUG) {
            Debug.d("--UploadPendingRoutesService: setUiListener");
        }

        // The checks run in a fixed order. A null controller always closes the service, even when
        // a listener is given. A null listener only clears the stored listener and keeps the
        // controller and the running task. Only when both are non-null can initialization start.
        if ( appController == null ) {
            close();
        } else if ( uiListener == null ) {
            this.uiListener = null;
        } else {
            this.uiListener =  uiListener;
            this.appController = appController;

            // _asyncInit synchronizes on the same service monitor, so the new thread starts its
            // work only after this method returns. Repeated calls before the status reaches
            // WORKING can start several init threads. The null check in
            // _startUploadPendingRoutesTask still limits them to one upload task.
            if (serviceStatus == STATUS_NOT_INITIALIZED  || serviceStatus == STATUS_INITIALIZING) {
                // Inicializa el servicio: para no bloquear a la UI creando un thread

                Runnable gpsInitRunnable = new Runnable() {
                    @Override
                    public void run() {
                        _asyncInit(uiListener);
                    }
                };

                Thread gpsInitThread = new Thread(gpsInitRunnable, "RRService init");
                gpsInitThread.start();
            }
        }
    }

    /**
     * Arranca el servicio en primer plano y la tarea de subida
     */
    private synchronized void _asyncInit(AppControllerListener uiListener) {
        // se registra como cliente de servicio
        if ( appController == null ) {
            // The check is repeated because close() can clear the controller between setUiListener
            // and this thread taking the lock.
            return;
        }
        Debug.d("Starting UploadPendingRoutesService service");
        appController.addClientService(this);
        // Registers as a client first, then goes foreground with notification
        // NOTIF_ID_UPLOADROUTES. close() removes that notification with stopForeground(true).
        startForeground (AppController.NOTIF_ID_UPLOADROUTES, appController._buildUploadPendingRouteOngoingNotification() );
        _startUploadPendingRoutesTask();
        serviceStatus = STATUS_WORKING;
    }

    private synchronized void _startUploadPendingRoutesTask() {
        if (uploadRoutesTask == null ) {
            uploadRoutesTask = new UploadPendingRoutesTask();
            uploadRoutesThread = new Thread(uploadRoutesTask, "Upload pending routes monitor");
            uploadRoutesThread.start();
        }
    }

    private synchronized void _stopUploadPendingRoutesTask() {
        if (uploadRoutesTask != null ) {
            // The stop flag is set before the interrupt, so the task, woken from its 30 second
            // sleep, sees it on the next loop check. The thread is not joined; its references are
            // simply dropped.
            uploadRoutesTask.stop();
            uploadRoutesThread.interrupt();
            uploadRoutesThread = null;
            uploadRoutesTask = null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (Debug.DEBUG) {
            Debug.d("--UploadPendingRoutesService: unbind");
        }

        return false;// indica que no se debe realizar rebind
    }

    @Override
    public void onDestroy() {
        if (Debug.DEBUG) {
            Debug.d("--UploadPendingRoutesService: onDestroy");
        }
        close();
    }


    /**
     * cierra el servicio y libera recursos
     */
    private synchronized void close() {
        if (Debug.DEBUG) {
            Debug.d("--UploadPendingRoutesService.close: closing...");
        }

        _stopUploadPendingRoutesTask();
        if (Debug.DEBUG) {
            Debug.d("--UploadPendingRoutesService.close: task stopped");
        }

        // Si habia ongoing notif la retira
        try {

            // Any exception here is ignored, so the controller is still unregistered and stopSelf
            // still runs.
            stopForeground(true);
        } catch (Exception e) {

        }

        if (Debug.DEBUG) {
            Debug.d("--UploadPendingRoutesService.close: foreground notif removed");
        }

        // close() can run more than once, for example from _onUploadFinished and later from
        // onDestroy. Nulling the controller makes later calls skip this step, and makes
        // _uploadPendingRoutes and _onUploadFinished see no controller.
        if ( appController != null ) {
            appController.removeClientService(this);
            appController = null;
        }


        if (Debug.DEBUG) {
            Debug.d("--UploadPendingRoutesService.close: service client unsub");
        }

        stopSelf();
    }


    /**
     *
     * Binder para pasar el servicio a los clientes
     *
     */
    public static class LocalBinder extends Binder implements IBinder
    {
        private final UploadPendingRoutesService service;

        /**
         * Holds the service instance so that a bound client can call setUiListener on it directly.
         */
        public LocalBinder(UploadPendingRoutesService service) {
            this.service = service;
        }

        public UploadPendingRoutesService getService() {
            // Return this service instance so clients can call public methods

            return service;
        }
    }


    // --- Peticiones de AppControllerClient

    @Override
    public boolean needsLocation() {
        // no necesita localizacion del gps
        return false;
    }

    @Override
    public void onAutoDriverRouteFinished(DriverRoute route) {
        // noop
    }

    @Override
    public void onBatteryChanged(DeviceBatteryStatus deviceBatteryStatus) {
        // noop
    }

    @Override
    public void onBluetoothAdapterStateChanged(boolean isOn) {
        // noop
    }

    @Override
    public void onDriverRouteAutoCancelled(String cause) {
        // noop

    }

    @Override
    public void onLEBeaconDetected(ScanResult scanResult, int proximity) {
        //noop
    }

    @Override
    public void onLEBeaconsDetected(List<ScanResult> scanResults, int proximity) {
        //noop
    }

    @Override
    public void onLEScanError(int lastRunnerError, int scanningBeaconMode) {
        //noop
    }

    @Override
    public void onLEScanStop(int reason) {
        // noop
    }

    @Override
    public void onLocationChanged(Location location, float distanceTraveled) {
        // noop
    }

    @Override
    public void onRouteTrackingChanged(boolean tracking, String extraMessage) {
        // noop
    }

    @Override
    public void onRouteTrackingStatus(DriverRouteTrackingStatus trackingStatus, String extraMessage) {
        // noop
    }

    @Override
    public void onSharedRouteAdvEvent(boolean started, int connectionStatus, AdvertiseSettings settings) {
        // noop
    }

    @Override
    public void onUIListenerUpdated(AppControllerListener listener) {
        if (Debug.DEBUG) {
            Debug.d("--UploadPendingRoutesService: onUIListenerUpdated");
        }
        // Passes the current controller. If close() has already cleared it, this call closes the
        // service again instead of restarting it.
        setUiListener(listener, appController);
    }

    @Override
    public void onUserDataUpdated() {
        //noop
    }

    @Override
    public void onUserLogout(boolean forced) {
        // Logout shuts the service down even while uploads are still pending.
        close();
    }

    /**
     * Sube los recorridos pendientes que no estan en curso; tras el primer fallo no intenta los siguientes
     */
    private boolean _uploadPendingRoutes() {
        boolean uploaded = true;
        // close() does not wait for this thread, so the controller is read once and may be gone.
        final AppController controller = appController;
        if ( controller == null ) {
            return false;
        }
        // A null or empty list keeps uploaded true, so the task ends on its first pass when
        // nothing is pending.
        long[] pendingRoutes = controller.getPersistenceManager().getPendingTrackingRouteIds();
        if ( pendingRoutes != null && pendingRoutes.length > 0 ) {

            uploaded = true;
            for ( long route : pendingRoutes ) {
                // The route currently being recorded is skipped and does not change the result, so
                // the task can finish while that route is still pending. For example, with pending
                // {5, 7, 9}, 7 current and 5 failing: uploaded becomes false, 9 is not tried, and
                // the next pass comes 30 seconds later.
                if (!isRouteAlive(controller, route)) {
                    if ( uploaded ) {
                        uploaded = _uploadPendingRoute(controller, route);
                    }
                }
            }
        }
        return uploaded;
    }

    /**
     * Comprueba si esta en proceso
     */
    private boolean isRouteAlive(AppController controller, long route) {
        boolean alive = false;
        DriverRoute currentRoute = controller.getDriverTrackingManager().getCurrentRoute();
        alive =  (currentRoute != null && currentRoute.getId() == route);
        return alive;
    }

    private boolean _uploadPendingRoute(AppController controller, long route) {
        boolean uploaded = false;

        TrackingLocationsChunk[] routeChunks = controller.getPersistenceManager().listTrackingLocationChunks(route);
        // All chunks of the route are merged and sent in one upload. The chunks are deleted only
        // after the upload returns true.
        if ( routeChunks != null && routeChunks.length > 0) {
            ArrayList<TrackingLocation> routeLocations = _buildLocationsList(routeChunks);
            uploaded = controller.getDriverTrackingManager().uploadRouteLocations(controller.getContext(), route, routeLocations);
            if ( uploaded ) {
                // A failed delete only logs a warning; the route still counts as uploaded.
                if ( !controller.getPersistenceManager().deleteTrackingLocationChunks(routeChunks)) {
                    Debug.w("UploadPendigRoutesServices._uploadPendingRoute: Ha ocurrido un problema borrando los chunks subidos");
                }
            }
        } else {
            Debug.w("UploadPendigRoutesServices._uploadPendingRoute: Route chunks not found for pending route " + route);
            // A route with no stored chunks counts as uploaded, so it cannot block the routes
            // after it on every pass.
            uploaded = true;
        }
        return uploaded;
    }

    private ArrayList<TrackingLocation> _buildLocationsList(TrackingLocationsChunk[] chunks) {
        // Locations are concatenated in the order the chunk array is returned; no sorting is done
        // here.
        ArrayList<TrackingLocation> locations = new ArrayList<>();
        for(TrackingLocationsChunk chunk : chunks) {
            locations.addAll(chunk.getLocations());
        }
        return locations;
    }

    private void _onUploadFinished(boolean uploaded) {
        AppController controller = appController;
        // Nothing happens when the loop ended through stop() with uploaded false, or when close()
        // has already cleared the controller.
        if ( uploaded && controller != null ) {
            AppControllerListener listener = controller.getUIListener();

            // The UI listener must be a TakseeUIController for this cast. When a listener is
            // present, stopping goes through it; otherwise the service closes itself.
            if ( listener != null ) {
                ((TakseeUIController) listener).stopUploadPendingDriverRouteService();
            } else {
                close();
            }
        }
    }



    /**
     * Reintenta periodicamente la subida de los recorridos pendientes hasta completarla
     *
     */
    public class UploadPendingRoutesTask implements Runnable {
        /**
         * Volatile because stop() is called from other threads while run() reads the flag in its
         * loop.
         */
        private volatile boolean stop = false;
        /**
         * 30 * 1000 gives 30000 ms between failed passes.
         */
        private static final long POLLING_TIME_MS = 30L *1000;

        @Override
        public void run() {
            boolean uploaded = false;
            while (!stop) {
                uploaded = _uploadPendingRoutes();
                // Setting stop and continuing leaves the loop at the next check without sleeping.
                if ( uploaded ) {
                    // una vez subidos y borrados no genera mas eventos
                    stop = true;
                    continue;
                }
                try {
                    // The interrupt from _stopUploadPendingRoutesTask lands here. The exception is
                    // swallowed, and the loop check then sees stop, which was set before the
                    // interrupt.
                    Thread.sleep(POLLING_TIME_MS);
                } catch (Throwable e) {
                }
            }

            // Runs whether the loop ended on success or through stop(); uploaded tells the two
            // cases apart.
            _onUploadFinished(uploaded);
        }

        protected void stop() {
            stop = true;
        }
    }
}
