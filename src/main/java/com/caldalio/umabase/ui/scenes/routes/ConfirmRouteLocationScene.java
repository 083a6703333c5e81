/*
 * Shows a map centred on the device's position and lets the driver confirm that position as the
 * starting point of a route. Location updates arrive through locationChanged. It forwards each one
 * to the map's my-location layer (this scene is the map's LocationSource), recentres the camera
 * and enables the confirm button. Pressing the button stores the last location in the driver
 * tracking manager and returns to the previous state. Location tracking is requested on load and
 * on resume, and stopped on pause.
 */
package com.caldalio.umabase.ui.scenes.routes;

import android.location.Location;
import android.view.View;
import android.widget.Button;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.ILocationScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.DisplayUtils;
import com.caldalio.umabase.ui.util.MapHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class ConfirmRouteLocationScene extends Scene implements View.OnClickListener, IBackCapableScene, INavigateUpCapableScene, ILocationScene, LocationSource, MapHelper.MapHelperCallback {

    private final MapView mapView;
    private final MapHelper mapHelper;

    private final Button btnConfirm;
    /**
     * Set on the first accepted click and not cleared afterwards, so later location updates leave
     * the button disabled and the origin is stored at most once.
     */
    private volatile boolean confirming;
    private volatile GoogleMap map;
    /**
     * Most recent non-null fix; this is the value handed over as the route origin.
     */
    private volatile Location lastLocation;
    /**
     * Supplied by the map through activate and cleared by deactivate; null until the map has
     * adopted this scene as its location source.
     */
    private volatile OnLocationChangedListener onLocationChangedListener;

    private final long ppId;
    private final long tpId;

    public ConfirmRouteLocationScene(TakseeUIController tuiController, long ppId, long tpId) {
        super(tuiController, R.layout.scn_routetracking_confirmlocation, R.string.confirmrouteloc_title, 1, 0, true);
        this.ppId = ppId;
        this.tpId = tpId;

        btnConfirm = (Button) findViewById(R.id.confirmrouteloc_btn_confirm);
        // Disabled until a non-null location arrives, so lastLocation is already set by the time a
        // click can be handled.
        btnConfirm.setEnabled(false);
        btnConfirm.setOnClickListener(this);

        // Google map
        mapView = (MapView) findViewById(R.id.confirmrouteloc_map);
        mapHelper = new MapHelper(tuiController, mapView, this);
        // Raises the map logo by 80 dp, converted to pixels for the screen's density.
        mapHelper.adjustLogoBottomPadding(DisplayUtils.dp2px(getContext().getResources(), 80.0f));
    }

    @Override
    public void onSceneLoadCompleted() {
        super.onSceneLoadCompleted();
        // Tracking starts only once the scene has loaded, passing the driver-routes location
        // permission message.
        tuiController.requestUILocationTracking(R.string.permissionRequests_location_driverroutes);
    }

    @Override
    public void onClick(View view) {
        // The id check ignores other views, and the confirming flag ignores repeated taps after
        // the first.
        if (view.getId() == R.id.confirmrouteloc_btn_confirm && !confirming) {
            confirming = true;
            btnConfirm.setEnabled(false);
            _continueWithCurrentLocation();
        }
    }

    private void _continueWithCurrentLocation() {
        // Stores the confirmed origin in the driver tracking manager before leaving this scene.
        tuiController.getAppController().getDriverTrackingManager().setAutoStartRouteOriginLoc(lastLocation);
        tuiController.backToPrevState();
    }

    @Override
    public boolean onBack() {
        // Back behaves the same as navigate-up and is always reported as handled.
        this.onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {
        tuiController.backToPrevState();
    }

    @Override
    public synchronized void locationChanged(final Location location) {
        // The work is posted to the UI thread because it touches the button and the map; the
        // synchronized modifier covers only the posting, not the posted code.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The map's location layer receives every call, including null ones; only non-null
                // fixes update the stored location, button and camera.
                if (onLocationChangedListener != null) {
                    onLocationChangedListener.onLocationChanged(location);
                }

                if (location != null) {
                    lastLocation = location;

                    if (!confirming) {
                        btnConfirm.setEnabled(true);
                    }

                    if (map != null) {
                        // Target zoom is fixed at 18.5. If the map is already above 17 (for
                        // example 18.5 after an earlier fix), the camera animates to the new
                        // point. Otherwise (first fix, or the user zoomed out to 15) it jumps
                        // there instantly.
                        _zoomCameraTo(location.getLatitude(), location.getLongitude(), map.getCameraPosition().zoom > 17);
                    }
                }
            }
        });
    }

    private void _zoomCameraTo(double lat, double lng, boolean animate) {
        // Exceptions from building or applying the camera update are swallowed, so a failed move
        // leaves the camera where it was.
        try {
            CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), 18.5f, 0.0f, 0.0f));
            if (animate) {
                map.animateCamera(cu);
            } else {
                map.moveCamera(cu);
            }
        } catch (Exception ignore) {
        }
    }

    //region Location & map

    @Override
    public void onMapReady(GoogleMap map, boolean canUse) {
        // Stored even when canUse is false, so later fixes still move the camera.
        this.map = map;
        if (canUse) {
            if (tuiController.hasLocationPermission()) {
                // The my-location layer is switched on only when permission has been granted.
                this.map.setMyLocationEnabled(true);
            }
            // The map then calls activate with its listener, so its location dot follows the same
            // fixes this scene receives.
            this.map.setLocationSource(this);
            UiSettings mapUiSettings = this.map.getUiSettings();
            mapUiSettings.setCompassEnabled(true);
            mapUiSettings.setRotateGesturesEnabled(true);
            // Panning is off so the view stays on the fix being confirmed; zoom and rotation
            // remain available.
            mapUiSettings.setScrollGesturesEnabled(false);
            mapUiSettings.setTiltGesturesEnabled(false);
            mapUiSettings.setZoomControlsEnabled(false);
            mapUiSettings.setZoomGesturesEnabled(true);
            mapUiSettings.setMapToolbarEnabled(false);

            Location lastLoc = tuiController.getLastLocation();
            if (lastLoc != null) {
                // Replays the controller's cached fix so the camera and button do not wait for the
                // next update.
                this.locationChanged(lastLoc);
            }
        }
    }

    @Override
    public synchronized void activate(OnLocationChangedListener listener) {
        this.onLocationChangedListener = listener;
    }

    @Override
    public synchronized void deactivate() {
        this.onLocationChangedListener = null;
    }
    //endregion

    //region Resume, Pause & Close
    @Override
    public void pauseScene() {
        super.pauseScene();
        mapHelper.onPause();
        // Stops location updates while the scene is hidden; resumeScene requests them again.
        tuiController.stopUILocationTracking();
    }

    @Override
    public void resumeScene() {
        super.resumeScene();
        mapHelper.onStart();
        tuiController.requestUILocationTracking(R.string.permissionRequests_location_driverroutes);
    }

    @Override
    public void close() {
        super.close();
    }
    //endregion

}
