// Stand-in for com.google.android.gms.maps.GoogleMap of the Google Maps SDK for Android
// (play-services-maps), whose renderer needs the Play services app. This map draws nothing: it
// keeps the markers, lines, areas, camera, style and settings that the code gives it, works out
// its projection from the camera and the size of its MapView (Web Mercator, as the SDK), and calls
// the camera listeners on the main looper after each camera change, as the SDK does.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements Marker.Owner {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    static final float MAX_ZOOM = 21.0f;
    private static final float MIN_ZOOM = 2.0f;

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private int nextMarkerId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private float minZoom = MIN_ZOOM;
    private MapStyleOptions style;
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private Location myLocation;
    private OnCameraChangeListener cameraChangeListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
        }
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + (nextMarkerId++), options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        polygons.add(polygon);
        view.invalidate();
        return polygon;
    }

    @Override
    public void onRemove(Object shape) {
        markers.remove(shape);
        polylines.remove(shape);
        polygons.remove(shape);
        view.invalidate();
    }

    @Override
    public void onChange() {
        view.invalidate();
    }

    /** Removes every marker, line and area. */
    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        _setCamera(update.apply(this));
    }

    /** No animation is drawn: the camera jumps, and the listeners hear of it as after a move. */
    public void animateCamera(CameraUpdate update) {
        _setCamera(update.apply(this));
    }

    private void _setCamera(CameraPosition position) {
        float zoom = Math.max(minZoom, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        view.invalidate();
        final CameraPosition moved = camera;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
                if (cameraChangeListener != null) cameraChangeListener.onCameraChange(moved);
                if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
            }
        });
    }

    public void setMinZoomPreference(float minZoomPreference) {
        this.minZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, minZoomPreference));
        if (camera.zoom < minZoom) {
            _setCamera(camera);
        }
    }

    public Projection getProjection() {
        return new Projection(camera, view.getMapWidth(), view.getMapHeight(), view.getResources().getDisplayMetrics().density);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** As in the SDK, true when the style was taken, false when its JSON could not be parsed. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.toString());
            } catch (JSONException e) {
                return false;
            }
        }
        this.style = style;
        view.invalidate();
        return true;
    }

    /**
     * As in the SDK, turning the my-location layer on needs a location permission. While it is on,
     * the location source (if any) is active and feeds the position of the layer.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && view.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(myLocationListener);
            } else {
                locationSource.deactivate();
            }
        }
    }

    public void setLocationSource(LocationSource source) {
        if (locationSource != null && myLocationEnabled) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (source != null && myLocationEnabled) {
            source.activate(myLocationListener);
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.cameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        this.cameraMoveListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    /**
     * A tap on the view at (x, y) px: the topmost marker within 24 dp of its position gets the
     * marker listener; when there is none, or the listener returns false, the camera centres on
     * the marker. A tap away from markers goes to the map listener.
     */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        float slop = 24 * view.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            android.graphics.Point p = projection.toScreenLocation(marker.getPosition());
            if (Math.abs(p.x - x) <= slop && Math.abs(p.y - y) <= slop) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new android.graphics.Point((int) x, (int) y)));
        }
    }

    /** A drag by (dx, dy) px: the point that was that far from the centre comes to the centre. */
    void onDrag(float dx, float dy) {
        Projection projection = getProjection();
        _setCamera(new CameraPosition(projection.fromScreenLocation(new android.graphics.Point(
                Math.round(getViewWidth() / 2f + dx), Math.round(getViewHeight() / 2f + dy))), camera.zoom, camera.tilt, camera.bearing));
    }

    int getViewWidth() {
        return view.getMapWidth();
    }

    int getViewHeight() {
        return view.getMapHeight();
    }

    float getDensity() {
        return view.getResources().getDisplayMetrics().density;
    }
}
