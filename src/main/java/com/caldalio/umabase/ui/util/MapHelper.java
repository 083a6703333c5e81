/*
 * Wraps a Google Maps MapView so callers can add typed markers, fit the camera around markers,
 * route points or given coordinates, and forward view lifecycle calls. The constructor starts the
 * view and asks for the map asynchronously. The GoogleMap arrives later in MapReadyCallback and is
 * reported through MapHelperCallback, with error handling shown to the user when it fails. Until
 * then, map is null: addMapMarker needs it set, while the zoom methods catch their own camera
 * failures. The markers list and cameraInitialized are shared by the add, zoom, move and clear
 * methods. destroy nulls both view references, so later calls that check them do nothing.
 */
package com.caldalio.umabase.ui.util;

import android.location.Location;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.Debug;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapHelper {
    /**
     * Immutable latitude/longitude pair that can be built from raw doubles, an Android Location or
     * a Maps LatLng, for use with adjustZoomToCoords.
     */
    public static class MapLocation {
        private final double lat;
        private final double lon;

        public MapLocation(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        public MapLocation(Location loc) {
            this.lat = loc.getLatitude();
            this.lon = loc.getLongitude();
        }

        public MapLocation(LatLng latlng) {
            this.lat = latlng.latitude;
            this.lon = latlng.longitude;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }
    }


    private final TakseeUIController tuiController;
    /**
     * Set to null by destroy; the lifecycle and zoom methods check it before use.
     */
    private volatile MapView mapView;
    /**
     * Null until MapReadyCallback delivers the map, and again after destroy.
     */
    private volatile GoogleMap map;
    /**
     * Created lazily by the first addMapMarker call, so it stays null until a marker is added; the
     * zoom methods treat null the same as empty.
     */
    private volatile ArrayList<Marker> markers;
    /**
     * Set by any successful camera fit or move; moveCamera uses it to decide whether the first
     * move must also set the default zoom.
     */
    private boolean cameraInitialized;
    private MapHelperCallback callback;

    /**
     * Zoom level used by moveCamera on the first move and whenever zoomToDefaultLevel is
     * requested.
     */
    public static final float DEFAULT_ZOOM_IN = 17;

    public interface MapHelperCallback {
        void onMapReady(GoogleMap map, boolean ok);
    }

    public MapHelper(TakseeUIController tuiController, MapView mapView, MapHelperCallback callback) {
        this.tuiController = tuiController;
        this.mapView = mapView;
        this.callback = callback;
        // The MapView is created and resumed immediately, with no saved state, because it needs
        // these lifecycle calls before it will load the map; onPause, onStart and destroy forward
        // the remaining calls.
        mapView.onCreate(null);
        mapView.onResume();
        try {
            // A failure here is only logged: the map is still requested, and the initializer runs
            // again once the map is ready.
            MapsInitializer.initialize(tuiController.getContext());
        } catch (Exception e) {
            Debug.e("Error initializing map 1", e);
        }
        // Requested last, after the view is started and the initializer has run; the result
        // arrives in MapReadyCallback.
        mapView.getMapAsync(new MapReadyCallback());
    }

    private class MapReadyCallback implements OnMapReadyCallback {
        @Override
        public void onMapReady(GoogleMap map) {
            // The field is set before the null check, so a null map also leaves map null for every
            // later call.
            MapHelper.this.map = map;
            boolean ok = true;

            if (MapHelper.this.map == null) {

                _processMapErrorOnSceneLoadCompleted();
                ok = false;

            } else {

                try {
                    MapsInitializer.initialize(tuiController.getContext());
                    ok = true;
                } catch (Exception e) {
                    Debug.e("GooglePlayServicesNotAvailable", e);
                    _processMapErrorOnSceneLoadCompleted();
                    ok = false;
                }

            }

            // The caller is notified in every case, with ok false after a null map or a failed
            // initialize, so it can show a fallback; the error handling has already run at this
            // point.
            callback.onMapReady(MapHelper.this.map, ok);

        }
    }

    private void _processMapErrorOnSceneLoadCompleted() {
        try {
            // Expected to throw when Play Services are missing; if it returns normally, services
            // exist and only the no-map toast is shown.
            tuiController.areGooglePlayServicesAvailable();

            tuiController.showToast(R.string.bookingmap_errorNoMap, true, TakseeUIController.MSGTYPE_ERROR);

        } catch (GooglePlayServicesNotAvailableException e) {

            // Shows the Play Services resolution dialog for the reported error code, with request
            // code 3 passed through to the activity.
            GooglePlayServicesUtil.getErrorDialog(
                    e.errorCode, tuiController.getActivity(), 3)
                    .show();

        }
    }

    public void adjustZoomToShowAllItems(int[] markerTypesShownOnly) {
        adjustZoomToShowAllItems(markerTypesShownOnly, null);
    }

    /**
     * Fits the camera to the bounding box of the markers whose type is in markerTypesShownOnly
     * (all markers when it is null), plus every polyline point. A polyline point is always
     * included, whatever the filter. Nothing happens with no view, or when no marker passes the
     * filter and there are no points.
     */
    public void adjustZoomToShowAllItems(int[] markerTypesShownOnly, PolylineOptions polyline) {
        List<LatLng> points = polyline == null ? null : polyline.getPoints();
        boolean hasNodes = markers != null && !markers.isEmpty();
        boolean hasPolyPoints = points != null && !points.isEmpty();
        if (mapView != null && (hasNodes || hasPolyPoints)) {
            if (markerTypesShownOnly != null && markerTypesShownOnly.length > 1) {
                // binarySearch below needs a sorted array. The caller's array is sorted in place,
                // so its order changes. An empty array matches no marker.
                Arrays.sort(markerTypesShownOnly);
            }
            // The extremes start at opposite ends, so the first included coordinate sets both its
            // min and max.
            double minLatitude = Double.MAX_VALUE;
            double maxLatitude = Double.NEGATIVE_INFINITY;
            double minLongitude = Double.MAX_VALUE;
            double maxLongitude = Double.NEGATIVE_INFINITY;
            boolean hasData = false;
            if (hasNodes) {
                double latitude, longitude;
                for (Marker marker : markers) {
                    if (markerTypesShownOnly == null
                            || Arrays.binarySearch(markerTypesShownOnly, _getMarkerType(marker)) >= 0) {
                        latitude = marker.getPosition().latitude;
                        longitude = marker.getPosition().longitude;
                        maxLatitude = Math.max(latitude, maxLatitude);
                        minLatitude = Math.min(latitude, minLatitude);
                        maxLongitude = Math.max(longitude, maxLongitude);
                        minLongitude = Math.min(longitude, minLongitude);
                        hasData = true;
                    }
                }
            }
            if (hasPolyPoints) {
                double latitude, longitude;
                for (LatLng point : points) {
                    latitude = point.latitude;
                    longitude = point.longitude;
                    maxLatitude = Math.max(latitude, maxLatitude);
                    minLatitude = Math.min(latitude, minLatitude);
                    maxLongitude = Math.max(longitude, maxLongitude);
                    minLongitude = Math.min(longitude, minLongitude);
                    hasData = true;
                }
            }
            if (hasData) {
                // Bounds are widened by 0.0005 degrees on each side, or 0.0035 when exactly one
                // marker exists, so a single point still gives a box of some size: a marker at
                // 10.0, 20.0 gives southwest 9.9965, 19.9965.
                double latdelta = 0.0005;
                double londelta = 0.0005;
                if (markers != null && markers.size() == 1) {
                    latdelta = 0.0035;
                    londelta = 0.0035;
                }
                LatLng southwest = new LatLng(minLatitude - latdelta, minLongitude - londelta);
                LatLng northeast = new LatLng(maxLatitude + latdelta, maxLongitude + londelta);
                LatLngBounds bounds = new LatLngBounds(southwest, northeast);
                int width = mapView.getWidth();
                int height = mapView.getHeight();
                int padding = 30;
                if (height > 0 && width > 0) {
                    // Padding is a sixth of the smaller view side, e.g. 1080x1920 gives 180 px.
                    // Before layout the size is 0, and the fixed 30 px is used instead.
                    padding = Math.min(width, height) / 6;
                }
                try {
                    // Errors from the camera update are swallowed, and cameraInitialized is left
                    // unchanged when this throws.
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                    cameraInitialized = true;

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Same fit as adjustZoomToShowAllItems but without a polyline, and the user position is added
     * to the box. It only runs when at least one marker exists.
     */
    public void adjustZoomToShowAllItemsIncludingUserLocation(
            int[] markerTypesShownOnly, double userLatitude, double userLongitude) {
        if (markers != null && markers.size() > 0
                && mapView != null) {
            if (markerTypesShownOnly != null && markerTypesShownOnly.length > 1) {
                Arrays.sort(markerTypesShownOnly);
            }
            double minLatitude = Double.MAX_VALUE;
            double maxLatitude = Double.NEGATIVE_INFINITY;
            double minLongitude = Double.MAX_VALUE;
            double maxLongitude = Double.NEGATIVE_INFINITY;
            boolean hasData = false;
            double latitude, longitude;
            for (Marker marker : markers) {
                if (markerTypesShownOnly == null
                        || Arrays.binarySearch(markerTypesShownOnly, _getMarkerType(marker)) >= 0) {
                    latitude = marker.getPosition().latitude;
                    longitude = marker.getPosition().longitude;
                    maxLatitude = Math.max(latitude, maxLatitude);
                    minLatitude = Math.min(latitude, minLatitude);
                    maxLongitude = Math.max(longitude, maxLongitude);
                    minLongitude = Math.min(longitude, minLongitude);
                    hasData = true;
                }
            }

            // A user position of exactly 0,0 is treated as unknown and left out of the box.
            if (userLatitude != 0 || userLongitude != 0) {
                maxLatitude = Math.max(userLatitude, maxLatitude);
                minLatitude = Math.min(userLatitude, minLatitude);
                maxLongitude = Math.max(userLongitude, maxLongitude);
                minLongitude = Math.min(userLongitude, minLongitude);
                hasData = true;
            }

            if (hasData) {
                double latdelta = 0.0005;
                double londelta = 0.0005;
                if (markers.size() == 1) {
                    latdelta = 0.0035;
                    londelta = 0.0035;
                }
                LatLng southwest = new LatLng(minLatitude - latdelta, minLongitude - londelta);
                LatLng northeast = new LatLng(maxLatitude + latdelta, maxLongitude + londelta);
                LatLngBounds bounds = new LatLngBounds(southwest, northeast);
                int width = mapView.getWidth();
                int height = mapView.getHeight();
                int padding = 30;
                if (height > 0 && width > 0) {
                    padding = Math.min(width, height) / 6;
                }
                try {
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                    cameraInitialized = true;

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reads the type stored as the marker tag by addMapMarker; a missing or non-Integer tag gives
     * 0, which no filter type matches.
     */
    private int _getMarkerType(Marker marker) {
        Object tag = marker.getTag();
        return tag != null && tag instanceof Integer
                ? (Integer) tag
                : 0;
    }

    /**
     * Requires the map to be ready. Position, label and text are copied into MarkerOptions, so
     * later changes to the MapMarker do not move the added marker.
     */
    public Marker addMapMarker(MapMarker mapMarker) {
        MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(mapMarker.getLatitude(), mapMarker.getLongitude()));
        if (mapMarker.getIcon() != null) {
            // Anchor values below 0 mean unset and fall back to horizontal 0.5 and vertical 1, the
            // bottom centre of the icon. Anchors are only applied when an icon is given.
            markerOptions = markerOptions.icon(mapMarker.getIcon())
                    .anchor(mapMarker.getAnchorHor() >= 0 ? mapMarker.getAnchorHor() : 0.5f,
                            mapMarker.getAnchorVert() >= 0 ?  mapMarker.getAnchorVert() : 1);
        }
        if (mapMarker.getLabel() != null) {
            markerOptions = markerOptions.title(mapMarker.getLabel());
        }
        if (mapMarker.getText() != null) {
            markerOptions = markerOptions.snippet(mapMarker.getText());
        }
        Marker marker = map.addMarker(markerOptions);
        // The type tag is what the zoom filters read back through _getMarkerType.
        marker.setTag(mapMarker.getType());

        if (markers == null) {
            markers = new ArrayList<Marker>(4);
        }
        markers.add(marker);
        return marker;
    }

    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    public void onStart() { 
      if (mapView != null) {
            mapView.onStart();
        }
    }

    public boolean isCameraInitialized() {
        return cameraInitialized;
    }

    public GoogleMap getMap() {
        return map;
    }

    /**
     * The first move after creation always jumps, without animation, to DEFAULT_ZOOM_IN whatever
     * the flags say. After that, zoomToDefaultLevel picks a full position at zoom 17 with no tilt
     * or bearing, or a pan that keeps the zoom.
     */
    public void moveCamera(double latitude, double longitude,
                           boolean zoomToDefaultLevel, boolean animate) {
        if (map != null) {

            LatLng latlng = new LatLng(latitude, longitude);

            if (cameraInitialized) {
                CameraUpdate cameraUpdate;
                if (zoomToDefaultLevel) {
                    cameraUpdate = CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(latlng, DEFAULT_ZOOM_IN, 0, 0));
                } else {
                    cameraUpdate = CameraUpdateFactory.newLatLng(
                        latlng
                    );
                }
                if (animate) {
                    map.animateCamera(cameraUpdate);
                } else {
                    map.moveCamera(cameraUpdate);
                }

            } else {
                cameraInitialized = true;
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(latlng, DEFAULT_ZOOM_IN, 0, 0));
                map.moveCamera(cameraUpdate);
            }
        }
    }

    /**
     * Removes every tracked marker from the map and empties the list; markers added some other way
     * stay.
     */
    public void removeAllMarkers() {
        if (markers != null) {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }
    }

    /**
     * Fits the camera to the given points. Padding here is a quarter of the smaller view side,
     * e.g. 270 px on 1080x1920, and a single point gets the wider 0.0035 degree margin.
     */
    public void adjustZoomToCoords(boolean animate, MapLocation... points) {

        if (points != null && points.length > 0
                && mapView != null) {

            double minLatitude = Double.MAX_VALUE;
            double maxLatitude = Double.NEGATIVE_INFINITY;
            double minLongitude = Double.MAX_VALUE;
            double maxLongitude = Double.NEGATIVE_INFINITY;
            double latitude, longitude;
            for (MapLocation point : points) {
                latitude = point.getLat();
                longitude = point.getLon();
                maxLatitude = Math.max(latitude, maxLatitude);
                minLatitude = Math.min(latitude, minLatitude);
                maxLongitude = Math.max(longitude, maxLongitude);
                minLongitude = Math.min(longitude, minLongitude);
            }
            double latdelta = 0.0005;
            double londelta = 0.0005;
            if (points.length == 1) {
                latdelta = 0.0035;
                londelta = 0.0035;
            }
            LatLng southwest = new LatLng(minLatitude - latdelta, minLongitude - londelta);
            LatLng northeast = new LatLng(maxLatitude + latdelta, maxLongitude + londelta);
            LatLngBounds bounds = new LatLngBounds(southwest, northeast);
            int width = mapView.getWidth();
            int height = mapView.getHeight();
            int padding = 30;
            if (height > 0 && width > 0) {
                padding = Math.min(width, height) / 4;
            }
            try {
                if (animate) {
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                } else {
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                }
                cameraInitialized = true;

            } catch (Exception e) {
            }
        }
    }

    /**
     * map.clear removes everything drawn on the map. The markers list is emptied as well.
     */
    public void clear() {
        if (map != null) {
            map.clear();
            if (markers != null) {
                markers.clear();
            }
            // After clearing, the view is also told to release memory.
            mapView.onLowMemory();
        }
    }

    /**
     * Runs only while the view is still held. The order is onStop, onLowMemory, onDestroy. Both
     * references are then nulled, so later lifecycle and zoom calls skip their work.
     */
    public void destroy() {
        if (map != null) {
            map.clear();
        }
        if (mapView != null) {
            mapView.onStop();
            mapView.onLowMemory();
            mapView.onDestroy();
            map = null;
            mapView = null;
        }
    }

    /**
     * Moves the map's logo up by setting the bottom margin on the parent of the view tagged
     * GoogleWatermark. A view with that tag must exist, and its parent must use
     * FrameLayout.LayoutParams.
     */
    public void adjustLogoBottomPadding(int pixels) {
        // Find logo view parent...
        ViewGroup logoParent = (ViewGroup) mapView.findViewWithTag("GoogleWatermark").getParent();
        if (logoParent != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) logoParent.getLayoutParams();
            params.bottomMargin = pixels;
            logoParent.setLayoutParams(params);
        }
    }
}
