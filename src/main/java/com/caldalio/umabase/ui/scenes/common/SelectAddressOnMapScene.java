/*
 * Lets the user pick an address by panning a map under a fixed marker image and then confirming
 * it, with the address at the camera target resolved in the background. When the map reports it is
 * usable, the scene registers itself as camera-change listener and location source, starts a
 * resolver thread around a one-slot array, and centers the camera on the last known location.
 * Camera moves above zoom 13 may create a new BookingAddress and place it in that slot; results
 * come back through _onResolvedAddress and are shown only if they still match the current address.
 * Confirming goes back to the previous state and then hands the current address to the listener,
 * while close stops the resolver and detaches the map.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.ILocationScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.transferbooking.AbstractBookingMapScene;
import com.caldalio.umabase.ui.util.AddressSelectionListener;
import com.caldalio.umabase.ui.util.MapHelper;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Seleccionar dirección sobre mapa
 */
public class SelectAddressOnMapScene extends AbstractBookingMapScene implements
        ILocationScene, INavigateUpCapableScene, IBackCapableScene, View.OnClickListener,
        MapHelper.MapHelperCallback, GoogleMap.OnCameraChangeListener, LocationSource {
    private final String title;
    private final AddressSelectionListener listener;
    private final boolean isDestination;
    private Button btnConfirm;
    private TextView txtAddress;
    private ImageButton btnMyLocation;
    /**
     * Set in onMapReady and cleared in close; null means no map is attached.
     */
    private volatile GoogleMap map;
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private Thread addressResolverThread;
    /**
     * One-slot hand-off shared with the resolver task and also used as its lock and notify
     * monitor. A newer address overwrites one not yet taken, so only the latest camera target is
     * pending.
     */
    private final BookingAddress[] addressToProcess = new BookingAddress[1];
    /**
     * Replaced rather than updated on each qualifying camera move, so the identity checks in
     * _onResolvedAddress can tell stale results from current ones.
     */
    private BookingAddress currentAddress;
    private AddressResolverTask addressResolverTask;
    /**
     * Set by close; resumeScene checks it to leave the scene instead of restarting the map.
     */
    volatile boolean closed = false;
    private MapView mapView;
    private MapHelper mapHelper;

    public SelectAddressOnMapScene(final TakseeUIController tuiController, Drawable drawableIconMap, String title, AddressSelectionListener listener, boolean isDestination) {
        super(tuiController, R.layout.scn_selectaddresonmap, R.string.common_selectAddress, 1, 0, true);

        this.title = title;
        this.listener = listener;
        this.isDestination = isDestination;

        mapView = (MapView) findViewById(R.id.selectaddressonmap_map);
        mapHelper = new MapHelper(tuiController, mapView, this);

        btnConfirm = (Button) findViewById(R.id.selectaddressonmap_btn_confirm);
        btnConfirm.setOnClickListener(this);

        txtAddress = (TextView) findViewById(R.id.selectaddressonmap_txt_address);

        btnMyLocation = (ImageButton) findViewById(R.id.selectaddressonmap_btn_mylocation);
        btnMyLocation.setOnClickListener(this);
        btnMyLocation.setImageDrawable(SceneUtils.tintDrawableWithPrimaryColor(getContext(), R.drawable.ic_map_mylocation));

        // Without location permission the my-location button starts hidden, and onCameraChange
        // only shows it again when permission is granted.
        if (!tuiController.hasLocationPermission()) {
            btnMyLocation.setVisibility(View.INVISIBLE);
        }

        ImageView imgMark = (ImageView) findViewById(R.id.selectaddressonmap_img_marker);
        imgMark.setImageDrawable(drawableIconMap);
    }

    @Override
    public String getSceneName() {
        return title;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.selectaddressonmap_btn_confirm) {
            _selectCurrentAddress();
        } else if (view.getId() == R.id.selectaddressonmap_btn_mylocation) {
            _showCurrentUserLocation();
        }
    }

    private void _selectCurrentAddress() {
        // The scene is left before the listener runs. currentAddress is passed as it is, which is
        // null if no camera move above zoom 13 has happened yet.
        tuiController.backToPrevState();
        if (listener != null) {
            listener.onAddressSelection(currentAddress, isDestination);
        }
    }

    @Override
    public boolean onBack() {
        onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {
        tuiController.backToPrevState();
    }

    @Override
    public void pauseScene() {
        super.pauseScene();

        tuiController.stopUILocationTracking();

        if (mapHelper != null) {
            mapHelper.onPause();
        }
    }

    @Override
    public void resumeScene() {
        // A scene closed while paused backs out on resume instead of restarting location tracking
        // and the map.
        if (closed) {
            tuiController.backToPrevState();
        } else {
            if (mapView != null) {
                tuiController._requestUILocationTracking();

                if (mapHelper != null) {
                    mapHelper.onStart();
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap map, boolean mapReadyForUsage) {
        this.map = map;

        // When the helper reports the map as not usable, only the reference is kept: no listeners,
        // resolver thread or camera move are set up.
        if (mapReadyForUsage) {
            this.map.setOnCameraChangeListener(SelectAddressOnMapScene.this);
            if (tuiController.hasLocationPermission()) {
                this.map.setMyLocationEnabled(true);
            }
            // With the scene as location source, the map's location layer shows the positions
            // pushed through locationChanged.
            this.map.setLocationSource(SelectAddressOnMapScene.this);

            // Mapa sin controles
            UiSettings mapSettings = this.map.getUiSettings();
            mapSettings.setMyLocationButtonEnabled(false);
            mapSettings.setZoomControlsEnabled(false);
            mapSettings.setCompassEnabled(false);
            mapSettings.setRotateGesturesEnabled(false);
            mapSettings.setTiltGesturesEnabled(false);

            Location lastKnownLocation = tuiController.getLastLocation();

            // Crear thread de resolución de direcciones
            addressResolverTask = new AddressResolverTask(addressToProcess);
            addressResolverThread = new Thread(addressResolverTask, "Address resolver");
            addressResolverThread.start();

            if (lastKnownLocation != null) {
                mapHelper.moveCamera(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), true, false);
            }

            _checkLocationProviderStatus();

            tuiController.requestUILocationTracking(R.string.permissionRequests_location_newbooking);
        }
    }

    @Override
    protected void _onResolvedAddress(final BookingAddress resolvedAddress) {
        // A result for an address that is no longer current is not displayed; it only has its
        // resolving flag cleared below.
        if (resolvedAddress == currentAddress) {
            tuiController.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because currentAddress may have been replaced
                    // between posting and running.
                    if (currentAddress != null && currentAddress == resolvedAddress && currentAddress.getDesc() != null) {
                        txtAddress.setText(currentAddress.getDesc());
                    }
                }
            });
        }

        // Clearing the flag matters for onCameraChange: a current address that finished resolving
        // with an empty description gets recreated on the next camera move.
        if (resolvedAddress != null) {
            resolvedAddress.setResolving(false);
        }
    }

    private void _showCurrentUserLocation() {
        Location lastKnownLocation = tuiController.getLastLocation();
        // A fix at exactly 0,0 is treated as having no location.
        if (lastKnownLocation != null && (lastKnownLocation.getLatitude() != 0.0 || lastKnownLocation.getLongitude() != 0.0)) {
            mapHelper.moveCamera(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), true, true);
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (position != null) {
            Location lastKnownLocation = tuiController.getLastLocation();
            // Button rules in order: hidden at zoom 13 or less, hidden while the camera is not far
            // enough from the user's position by the 0.002 threshold, otherwise shown only with
            // permission. Example: zoom 15 centered on the user hides it.
            if (position.zoom <= 13.0F) {
                btnMyLocation.setVisibility(View.INVISIBLE);
            } else if ((lastKnownLocation != null) && !_cameraIsFarEnoughtFromCurrentAddress(position, lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude(), 0.002)) {
                btnMyLocation.setVisibility(View.INVISIBLE);
            } else if (tuiController.hasLocationPermission()) {
                btnMyLocation.setVisibility(View.VISIBLE);
            }

            if (position.zoom > 13.0F) {
                // A new address is needed when there is none, when the current one finished
                // resolving with an empty description, or when the camera moved far enough from
                // it. Example: while the current address is still resolving and the camera barely
                // moved, no new request is made.
                boolean createNewAddress = (this.currentAddress == null) ||
                        (!this.currentAddress.isResolving() && ValidationUtils.isEmpty(this.currentAddress.getDesc())) ||
                        _cameraIsFarEnoughtFromCurrentAddress(position, this.currentAddress);

                if (createNewAddress) {
                    this.currentAddress = new BookingAddress(null, position.target.latitude, position.target.longitude);

                    // Encolar dirección para procesamiento
                    this.currentAddress.setResolving(true);

                    // Written under the array's lock so the slot and the notification stay
                    // consistent; notifyAll wakes any thread waiting on the array.
                    synchronized (this.addressToProcess) {
                        if (this.currentAddress.isResolving()) {
                            this.addressToProcess[0] = this.currentAddress;
                            this.addressToProcess.notifyAll();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void close() {
        // Set first so a later resumeScene backs out instead of restarting tracking.
        this.closed = true;

        _stopAddressResolver();
        tuiController.stopUILocationTracking();

        if (map != null) {
            mapHelper.onPause();
            // Detaching the location source and the my-location layer stops the map from calling
            // back into this scene.
            this.map.setLocationSource(null);
            this.map.setMyLocationEnabled(false);
            this.map = null;
        }

        System.gc();
    }

    private void _stopAddressResolver() {
        if (addressResolverTask != null) {
            this.addressResolverTask.stop();

            try {
                // Interrupting after stop wakes the thread if it is blocked in a wait or sleep.
                this.addressResolverThread.interrupt();
            } catch (Exception e) {
                // No hacemos nada en esta excepción
            }
        }
    }

    @Override
    public synchronized void activate(OnLocationChangedListener listener) {
        // Activate provider (use provider listener)
        locationChangedListener = listener;
    }

    @Override
    public synchronized void deactivate() {
        // Deactivate provider (drop provider listener)
        locationChangedListener = null;
    }

    /**
     * Forwards each fix to the map and, while there is no address or the current one is still
     * resolving, recenters on it; that camera move then goes through onCameraChange like any
     * other.
     */
    @Override
    public void locationChanged(Location location) {
        if (location != null) {
            if (locationChangedListener != null) {
                locationChangedListener.onLocationChanged(location);
            }

            if (mapHelper != null) {
                if (this.currentAddress == null || this.currentAddress.isResolving()) {
                    // Mostrar automáticamente la ubicación actual si se están calculando los datos
                    mapHelper.moveCamera(location.getLatitude(), location.getLongitude(), true, true);
                }
            }
        }
    }
}
