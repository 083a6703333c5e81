/*
 * Drives a map screen of transit stops: when the camera settles it requests the stops inside the
 * visible bounds, draws them as markers, and lets the user open a stop panel, a line panel with
 * its route and stops, a QR overlay or a timetable overlay. Network calls run off the UI thread
 * through AsyncUtils and the transit manager, and each callback hops back with runOnUIThread
 * before touching views or the map. The shared fields currentStop, currentLine and currentStops
 * decide which panel is shown, whether new stop requests are sent and what the background
 * TrackingTask polls for live bus positions. onBack unwinds these layers one at a time, pauseScene
 * and close stop tracking, and resumeScene restarts it.
 */
package com.caldalio.umabase.ui.scenes.transit;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.transit.BusStopTrackingCallback;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitLineDetailsCallback;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitStopDetailsCallback;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitStopsCallback;
import com.caldalio.umabase.controller.callbacks.transit.ProcessTransitQRCodeCallback;
import com.caldalio.umabase.model.shared.MobilityServiceAction;
import com.caldalio.umabase.model.transit.BusStopLineTrackingInfo;
import com.caldalio.umabase.model.transit.BusStopTrackingInfo;
import com.caldalio.umabase.model.transit.BusTracking;
import com.caldalio.umabase.model.transit.SupplierType;
import com.caldalio.umabase.model.transit.SupplierTypeConfig;
import com.caldalio.umabase.model.transit.TransitBusLine;
import com.caldalio.umabase.model.transit.TransitBusLineDetail;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.model.transit.TransitBusStopDetail;
import com.caldalio.umabase.model.transit.ValidateTicketQRResult;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.user.UserProfileRequirement;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.PaymentProfileHeaderAdapter;
import com.caldalio.umabase.ui.adapters.transit.TransitBusLineAdapter;
import com.caldalio.umabase.ui.adapters.transit.TransitBusStopHeaderAdapter;
import com.caldalio.umabase.ui.adapters.transit.TransitBusStopLineItemAdapter;
import com.caldalio.umabase.ui.drawables.transit.TransitBusMarkerBackground;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.ILocationScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.transit.util.TransitHelper;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqStep;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqWizard;
import com.caldalio.umabase.ui.util.ImageUtils;
import com.caldalio.umabase.ui.util.MapHelper;
import com.caldalio.umabase.ui.util.QRUtils;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.GeoUtils;
import com.caldalio.umabase.util.MailUtils;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.Iterator;

public class TransitHomeMapScene extends Scene implements View.OnClickListener, INavigateUpCapableScene, IBackCapableScene, 
          MapHelper.MapHelperCallback, ILocationScene, GoogleMap.OnMarkerClickListener,
          GoogleMap.OnCameraIdleListener, GetTransitStopsCallback, GetTransitStopDetailsCallback,
          BusStopTrackingCallback, ITransitSupplierTypeConfigListenerScene, GetTransitLineDetailsCallback
{
    /**
     * Zoom used by _moveCameraToLocation for every recentre. It is above the 14 threshold of
     * _showDetailedMapMarkers, so a centred stop is drawn with detailed markers.
     */
    private final static float DEFAULT_USER_LOCATION_ZOOM = 16.5F;
    private final MapView mapView;
    private ImageButton btnInfo;
    private final ViewGroup panelContent;
    private final MapHelper mapHelper;

    private final ProgressBar progressBar;
    private final ViewGroup panelTopOverlay;

    private final TextView txtQRHeaderLabel;
    private final TextView txtQRHeaderValue;
    private final ImageView imgQR;

    private final RemoteFilesCache filesCache;
    private GoogleMap map;
    /**
     * Set by the map's LocationSource when it activates and cleared on deactivate. locationChanged
     * forwards each fix through it, so the map's own my-location dot follows the scene's location
     * updates.
     */
    private volatile LocationSource.OnLocationChangedListener onLocationChangedListener;

    /**
     * Time in milliseconds of the last stops request sent from onCameraIdle. A value of 0 means
     * there has been no request yet, or that it was reset after an error or a supplier-config
     * change. A 0 both lifts the 500 ms throttle and lets locationChanged recentre the camera.
     */
    private volatile long lastStopsRequest = 0;

    private final long ppId;
    private final long tpId;
    /**
     * Stop to open once the map is ready. onMapReady clears it before use, so it opens only once,
     * and while it is set _canUseAutoSelectStop returns false.
     */
    private volatile TransitBusStop preSelectBusStop;
    private final CameraPosition preCameraPos;
    /**
     * Stops handed in by the caller. They are shown through onTransitStopsOk as soon as the map
     * exists and are then dropped.
     */
    private ArrayList<TransitBusStop> preLoadStops;
    private final boolean preEnableAutoSelect;
    /**
     * Set when onTransitStopsOk opens an auto-selected stop, so auto-selection happens at most
     * once in this scene's lifetime.
     */
    private volatile boolean autoSelectApplied;

    /**
     * Last stop array received. _showStopDetailPanel keeps it so it can repaint the same stops
     * with the new selection highlighted.
     */
    private volatile TransitBusStop[] currentStops;
    /**
     * Selected stop, or null when no stop panel is open. Together with currentLine it sets the
     * mode: a stop alone means the stop panel, and both set means the line panel. The tracking
     * thread also reads it on every pass.
     */
    private volatile TransitBusStop currentStop;
    private volatile TransitBusLine currentLine;

    /**
     * Pending action stored when the camera permission is missing. onRequestPermissionsResult runs
     * it and clears it once the permission is granted.
     */
    private volatile Runnable onCameraPermisionGrantTask;

    private final ViewGroup lineTimesOverlay;
    private TransitLineTimesSceneFragment transitLineTimesSceneFragment;

    /**
     * Guards trackingTask and trackingThread together, so start and stop never interleave and at
     * most one tracking thread exists.
     */
    private final Object trackingLock = new Object();
    private volatile TrackingTask trackingTask;
    private volatile Thread trackingThread;

    /**
     * Each marker list is locked on itself while its markers are removed or added, so clearing and
     * repainting the same list cannot overlap.
     */
    private final ArrayList<Marker> busMarkers = new ArrayList<>(16);
    private final ArrayList<Marker> lineStopsMarkers = new ArrayList<>(32);
    private final ArrayList<Marker> busStopMarkers = new ArrayList<>(128);
    private volatile Polyline busLinePolyline;

    /**
     * Set by pause or close and cleared by resumeScene. While it is set, _startTracking refuses to
     * create a thread.
     */
    private volatile boolean closed = false;


    public TransitHomeMapScene(TakseeUIController tuiController, long ppId, long tpId, TransitBusStop preSelectBusStop, CameraPosition preCameraPos, ArrayList<TransitBusStop> preLoadStops, boolean preEnableAutoSelect)
    {
        super(tuiController, R.layout.scn_transithomemap, 0, 1, 0, false);

        this.ppId = ppId;
        this.tpId = tpId;
        this.preSelectBusStop = preSelectBusStop;
        this.preCameraPos = preCameraPos;
        this.preLoadStops = preLoadStops;
        this.preEnableAutoSelect = preEnableAutoSelect;

        ViewGroup panelPPHeader = findViewById(R.id.transitmap_panel_ppheadercontainer);
        PaymentProfileHeaderAdapter headerAdapter = new PaymentProfileHeaderAdapter(tuiController, panelPPHeader);
        // The payment-profile header is filled only when the UI customisation enables it;
        // otherwise the adapter is created but left unbound.
        if(tuiController.getUICustomization().enablePPHeader()) {
            headerAdapter.bind(ppId);
        }

        this.filesCache = RemoteFilesCache.getInstance(getContext());

        this.mapView = findViewById(R.id.transitmap_map);

        findViewById(R.id.transitmap_btn_back).setOnClickListener(this);
        findViewById(R.id.transitmap_btn_mylocation).setOnClickListener(this);

        this.btnInfo = findViewById(R.id.transitmap_btn_info);
        // Hidden until a stop with a web action is shown; _showStopDetailPanel and
        // _showBusLineDetails toggle it.
        this.btnInfo.setVisibility(View.INVISIBLE);
        this.btnInfo.setOnClickListener(this);

        this.progressBar = findViewById(R.id.transitmap_progress);
        // The progress bar starts hidden. Each request path shows it, and each of its callbacks
        // hides it again.
        _hideProgress();

        findViewById(R.id.transitmap_panel_findbus).setOnClickListener(this);

        this.panelContent = findViewById(R.id.transitmap_panel_content);

        this.mapHelper = new MapHelper(tuiController, this.mapView, this);

        this.panelTopOverlay = findViewById(R.id.transitmap_panel_topoverlay);
        // The QR overlay starts GONE. onBack and _onMapClick use its visibility to tell whether it
        // is open.
        this.panelTopOverlay.setVisibility(View.GONE);

        this.lineTimesOverlay = findViewById(R.id.transitmap_panel_linetimesoverlay);
        // Shown only while a TransitLineTimesSceneFragment is bound to it.
        this.lineTimesOverlay.setVisibility(View.GONE);

        findViewById(R.id.transitmap_img_topoverlay_back).setOnClickListener(this);
        this.txtQRHeaderLabel = findViewById(R.id.transitmap_lbl_topoverlay_userheader);
        this.txtQRHeaderValue = findViewById(R.id.transitmap_txt_topoverlay_userheader);
        this.imgQR = findViewById(R.id.transitmap_img_topoverlay_qr);

        this.panelBtnTickets = findViewById(R.id.transitmap_panelbtn_tickets);
        this.btnTickets = findViewById(R.id.transitmap_btn_tickets);
        this.btnTickets.setOnClickListener(this);
        this.txtTicketsBadge = findViewById(R.id.transitmap_txt_ticketsbadge);
        // The ticket badge is filled once here, from the cached count.
        _updateTicketsButton();

        // _hideContentPanel does nothing unless the panel is VISIBLE, so a layout that already
        // starts it hidden is left as it is.
        _hideContentPanel();
    }

    private ViewGroup panelBtnTickets;
    private ImageButton btnTickets;
    private TextView txtTicketsBadge;

    /**
     * Shows the cached active-ticket count on the badge. With 0 the badge is INVISIBLE, so it
     * still keeps its space; any other value is shown, for example 3 shows "3".
     */
    private void _updateTicketsButton()
    {
        int ticketsCount = this.tuiController.getAppController().getTransitManager().getCachedActiveTicketCount();
        this.txtTicketsBadge.setText(Integer.toString(ticketsCount));
        if(ticketsCount == 0){ this.txtTicketsBadge.setVisibility(View.INVISIBLE); }
        else { this.txtTicketsBadge.setVisibility(View.VISIBLE); }
    }


    private void _hideProgress()
    {
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void _showProgress()
    {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
    }

    /**
     * Collapses the content panel to a height of 1 px and makes it INVISIBLE rather than GONE. The
     * VISIBLE check turns repeated calls into no-ops, and _onMapClick tests that same visibility
     * to know whether a panel is open.
     */
    private void _hideContentPanel()
    {
        if(panelContent.getVisibility() == View.VISIBLE)
        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)panelContent.getLayoutParams();
            lp.height = 1;
            panelContent.setLayoutParams(lp);
            panelContent.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Restores WRAP_CONTENT height and visibility, undoing _hideContentPanel; it is also a no-op
     * when the panel is already visible.
     */
    private void _showContentPanel()
    {
        if(panelContent.getVisibility() != View.VISIBLE)
        {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)panelContent.getLayoutParams();
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            panelContent.setLayoutParams(lp);
            panelContent.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view)
    {
        // Dispatches by view id. The toolbar back button and the QR overlay's back arrow both go
        // through onBack, so they unwind the same layers.
        if(view.getId() == R.id.transitmap_btn_back){
            this.onBack();

        }
        else if(view.getId() == R.id.transitmap_btn_mylocation){
            this._resetCameraToDefault();

        }
        else if(view.getId() == R.id.transitmap_btn_info){
            this._showStopHelpWeb();

        }
        else if(view.getId() == R.id.transitmap_img_topoverlay_back){
            this.onBack();

        }
        else if(view.getId() == R.id.transitmap_btn_tickets){
            this._gotoTicketsList();

        }
        else if(view.getId() == R.id.transitmap_panel_findbus){
            this._gotoTransitPlanner();
        }

    }



    /**
     * Show the transit planner screen when user clicks on the overlay
     */
    private void _gotoTransitPlanner()
    {
        this.tuiController.getNavigationController().gotoTransitPlanner(ppId, tpId);
    }

    /**
     * Reads the cached count again at click time. With at least one active ticket it opens the
     * ticket list; with 0 it shows a toast instead.
     */
    private void _gotoTicketsList()
    {
        int validTickets = this.tuiController.getAppController().getTransitManager().getCachedActiveTicketCount();
        if(validTickets > 0) {
            this.tuiController.getNavigationController().gotoTransitTicketsList(null, true);
        }
        else{
            this.tuiController.showToast(R.string.transitmap_notickets, true, TakseeUIController.MSGTYPE_INFO_NEUTRAL);
        }
    }

    /**
     * Opens the template URL of the selected stop's first web action. It does nothing for a plain
     * TransitBusStop, a missing action or an empty URL, which are the same conditions under which
     * the info button stays hidden.
     */
    private void _showStopHelpWeb()
    {
        TransitBusStop currentStop = this.currentStop;
        if(currentStop != null && currentStop instanceof TransitBusStopDetail)
        {
            TransitBusStopDetail busStopDetail = (TransitBusStopDetail)currentStop;
            MobilityServiceAction action = busStopDetail.getFirstWebAction();
            if(action != null){
                String web = action.getTemplateUrl();
                if(StringUtils.isNoEmpty(web)) {
                    this.tuiController.openWeb(web);
                }
            }

        }
    }


    /**
     * Closes one layer per press, in a fixed order: the timetable fragment, then the QR overlay,
     * then the line panel back to its stop panel, and only then the scene itself. It always
     * returns true, so the press is always treated as handled here.
     */
    @Override
    public boolean onBack()
    {
        //Check if the line times panel is open
        if(transitLineTimesSceneFragment != null){
            transitLineTimesSceneFragment.close();
            transitLineTimesSceneFragment = null;
        }
        //Close the QR panel overlay
        else if(panelTopOverlay.getVisibility() != View.GONE){
            panelTopOverlay.setVisibility(View.GONE);
        }
        //If there are opened details for a line return to bus stop detail panel
        else if(currentLine != null && currentStop != null){
            // Clearing currentLine first lets onCameraIdle request stops again and lets tracking
            // results reach the panel. _showStopDetailPanel then inflates the stop layout anew,
            // because the line layout replaced it, and restarts tracking where the stop allows it.
            currentLine = null;
            _clearLineOnMap();
            this._showStopDetailPanel(currentStop, false, false);
            this._moveCameraToLocation(currentStop.getLat(), currentStop.getLon(), true);
        }
        else {
            this.onNavigateUp();
        }
        return true;
    }


    /**
     * A tap on empty map dismisses the stop panel, but only when the QR overlay is closed, no line
     * panel is open and the content panel is showing. It clears the selection, the route, the bus
     * markers and the stop markers. It then calls onCameraIdle to fetch the stops again, subject
     * to the 500 ms throttle.
     */
    private void _onMapClick()
    {
        //Check if some overlay is open
        if(panelTopOverlay.getVisibility() == View.GONE && (currentLine == null || currentStop == null) && panelContent.getVisibility() == View.VISIBLE)
        {
            currentStop = null;
            _clearLineOnMap();
            this._updateTrackingBuses(null);
            btnInfo.setVisibility(View.INVISIBLE);
            _hideContentPanel();
            _repaintBusStops(null);
            onCameraIdle();
        }
    }


    /**
     * Rebuilds every stop marker from scratch. All old markers are removed first, so passing null
     * or an empty array simply clears the stops from the map.
     */
    private void _repaintBusStops(TransitBusStop[] stops)
    {
        if(map != null)
        {
            //Clear existing stops on map
            synchronized (busStopMarkers) {
                for (Marker m : busStopMarkers) {
                    m.remove();
                }
                busStopMarkers.clear();
            }

            if(stops != null && stops.length > 0)
            {
                // At zoom 14 or more every stop gets the detailed form; below that only the
                // selected stop does. For example, at zoom 12 with stop A selected, A is detailed
                // and every other stop is drawn compact.
                boolean isDetailedMode = this._showDetailedMapMarkers(map);
                synchronized (busStopMarkers)
                {
                    for(TransitBusStop st : stops)
                    {
                        //Check if this stop has been selected
                        boolean isSelectedBusStop = false;
                        boolean decreaseAlpha = false;
                        // When a stop is selected, every other stop is dimmed to 50 % alpha; with
                        // no selection all markers stay opaque.
                        if(currentStop != null){
                            isSelectedBusStop = currentStop.getIdStop().equals(st.getIdStop());
                            decreaseAlpha = !isSelectedBusStop;
                        }

                        MarkerOptions mopts = TransitHelper.buildBusStopMapMarker(st, isSelectedBusStop || isDetailedMode, isSelectedBusStop, tuiController.getAppController());
                        // A null result from TransitHelper means that stop gets no marker at all.
                        if(mopts != null)
                        {
                            if(decreaseAlpha){ mopts.alpha(0.5F); }
                            Marker m = map.addMarker(mopts);
                            busStopMarkers.add(m);
                            // The tag carries the stop, so onMarkerClick can recover which stop
                            // was tapped.
                            m.setTag(st);
                        }

                    }
                }
            }

            if(this.mapView != null){ this.mapView.invalidate(); }
        }
    }

    /**
     * Detailed markers, and taps on stop markers, are enabled from zoom 14 upward; for example
     * 13.9 returns false and 14.0 returns true.
     */
    private boolean _showDetailedMapMarkers(GoogleMap gmap)
    {
        return (gmap.getCameraPosition().zoom >= 14);
    }

    private void _clearBusStops()
    {
        this._repaintBusStops(null);
    }

    @Override
    public void onNavigateUp() {
        tuiController.backToPrevState();
    }




    /**
     * Runs once the map view is created. If creation failed nothing is configured, and since every
     * use of map checks it for null, the scene keeps working without a map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap, boolean successfulMapCreation) {

        if(successfulMapCreation)
        {
            // Location updates are requested only when the location permission is already held.
            if(tuiController.hasLocationPermission()){ this.tuiController._requestUILocationTracking(); }

            this.map = googleMap;

            MapStyleOptions mapStyleOptions = MapStyleOptions.loadRawResourceStyle(tuiController.getContext(), R.raw.map_style_transithome);
            map.setMapStyle(mapStyleOptions);

            // Prevents the map from zooming out below level 8.
            map.setMinZoomPreference(8f);

            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    _onMapClick();
                }
            });

            // The map takes its positions from this scene instead of from its own provider:
            // activate stores the listener, and locationChanged feeds it.
            map.setLocationSource(new LocationSource() {
                @Override
                public void activate(OnLocationChangedListener onLocationChangedListener) {
                    TransitHomeMapScene.this.onLocationChangedListener = onLocationChangedListener;
                }

                @Override
                public void deactivate() {
                    TransitHomeMapScene.this.onLocationChangedListener = null;
                }
            });
            map.setMyLocationEnabled(true);
            UiSettings uiSettings = map.getUiSettings();
            // The map's built-in my-location button is off. The scene's own my-location button
            // recentres through _resetCameraToDefault instead.
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setMapToolbarEnabled(false);

            Location lastLocation = tuiController.getLastLocation();


            // Listeners are attached only after style and location setup. The camera moves below
            // can therefore reach onCameraIdle and send a stops request.
            map.setOnCameraIdleListener(this);
            map.setOnMarkerClickListener(this);

            //Load preloaded stops if any given
            if(this.preLoadStops != null && this.preLoadStops.size() > 0)
            {
                this.onTransitStopsOk( this.preLoadStops.toArray(new TransitBusStop[this.preLoadStops.size()]), this.tpId );
                this.preLoadStops = null;
            }


            //Center the camera if it has a predefined position
            if(this.preCameraPos != null) {
                map.moveCamera(CameraUpdateFactory.newCameraPosition(this.preCameraPos));
            }
            else if(_isValidLocation(lastLocation)){
                this._moveCameraToLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), false);
            }

            //Check if there is some detail stop to be preloaded
            if(this.preSelectBusStop != null)
            {
                TransitBusStop bstop = this.preSelectBusStop;
                this.preSelectBusStop = null;
                this._showStopDetailPanel(bstop, true, false);
            }
            else if(this._canUseAutoSelectStop())
            {
                this.onCameraIdle();
            }
        }
    }

    /**
     * Recentres on the last known location at zoom 16.5, with animation. Unlike the camera move at
     * start-up, it only needs a non-null location, not one that passes _isValidLocation.
     */
    private void _resetCameraToDefault() {
        Location lastLocation = tuiController.getLastLocation();
        if(lastLocation != null){
            this._moveCameraToLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), true);
        }
    }

    /**
     * Every fix goes to the map's dot. The camera follows a fix only if it is valid, no stops
     * request has been made and no stop is selected. So the first good fix centres the map, and
     * later fixes do not pull the camera away once stops have been requested.
     */
    @Override
    public void locationChanged(Location last){
        //Update location given to google maps
        LocationSource.OnLocationChangedListener onLocationChangedListener = this.onLocationChangedListener;
        if(onLocationChangedListener != null){
            onLocationChangedListener.onLocationChanged(last);
        }
        //Center the camera on the first location on read after load
        if(_isValidLocation(last) && lastStopsRequest == 0 && map != null && currentStop == null){
            this._moveCameraToLocation(last.getLatitude(), last.getLongitude(), false);
        }
    }

    /**
     * Only stop markers react, and only in detailed mode (zoom 14 or more); bus and line-stop
     * markers carry no tag. The usage-stats call is wrapped so a failure there cannot block
     * opening the panel. Returning false leaves the map's default marker-click handling in place.
     */
    @Override
    public boolean onMarkerClick(Marker marker)
    {
        if(marker != null && marker.getTag() != null)
        {
            final Object tag = marker.getTag();
            if(tag instanceof TransitBusStop && this._showDetailedMapMarkers(map))
            {
                try{
                    tuiController.getAppController().getUsageStatsManager().trackMapMarkerClickBusStop(((TransitBusStop)tag).getIdStop());
                }
                catch (Throwable ex){
                    //DO NOTHING - Catch errors in stats track
                }
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        _showStopDetailPanel((TransitBusStop)tag, false, false);
                    }
                });
            }
        }
        return false;
    }


    /**
     * Opens or refreshes the stop panel. Called with a plain TransitBusStop, it starts a
     * background detail request. onStopDetailOk then calls it again with the TransitBusStopDetail,
     * which fills the lines and actions. That second call passes forceRequestDetail false, so it
     * does not request again.
     */
    private void _showStopDetailPanel(final TransitBusStop stop, boolean forceRequestDetail, boolean isStopAutoselected)
    {
        this.currentStop = stop;
        // A stop at exactly 0,0 is treated as having no coordinates, and the camera stays where it
        // is.
        if(stop.getLat() != 0 || stop.getLon() != 0)
        {
            // An auto-selected stop in busup mode is framed together with a reference point
            // instead of being centred alone.
            if(isStopAutoselected && stop.isBusupMode(this.tuiController.getAppController())){ this._adjustCameraForAutoselectedBusupStop(stop); }
            else{ this._moveCameraToLocation(stop.getLat(), stop.getLon(), true); }
        }


        boolean requestDetail = false;

        //Configure the icon button opened panel (not the current visible that will be hidden)
        boolean enableInfoButton = false;
        if(stop instanceof TransitBusStopDetail){
            MobilityServiceAction action = ((TransitBusStopDetail)stop).getFirstWebAction();
            if(action != null && StringUtils.isNoEmpty(action.getTemplateUrl())){ enableInfoButton = true; }
        }

        if(enableInfoButton){ btnInfo.setVisibility(View.VISIBLE); }
        else { btnInfo.setVisibility(View.INVISIBLE); }

        // Bus markers from a previous stop are cleared before the new stop's tracking starts.
        this._showContentPanel();
        this._updateTrackingBuses(null);


        // The stop layout is reused when it is already in the panel. If the panel holds another
        // layout, such as the line detail, it is replaced by a freshly inflated stop layout.
        View panelRoot = findViewById(R.id.transitmap_stop_panel_root);

        if(panelRoot == null)
        {
            if(this.panelContent.getChildCount() > 0) {
                this.panelContent.removeAllViews();
            }
            panelRoot = tuiController.inflateView(R.layout.panel_transitmap_stop, panelContent, false);
            this.panelContent.addView(panelRoot);
        }

        //Fill the panel content
        LinearLayout panelStopContent = panelRoot.findViewById(R.id.transitmap_stop_panel_scrollcontent);
        // The content is rebuilt on every call, so repeated calls for the same stop do not
        // duplicate rows.
        panelStopContent.removeAllViews();
        //Add the supplier notifications (if any)
        TransitBusStopHeaderAdapter.addBusStopNotifications(this.tuiController, stop, panelStopContent);
        //Add the stop header (name and type)
        TransitBusStopHeaderAdapter.addBusStopHeader(this.tuiController, stop, panelStopContent, this.filesCache);

        LinearLayout panelMainActions = panelRoot.findViewById(R.id.transitmap_stop_panel_mainactions);
        panelMainActions.removeAllViews();

        //If no-detailed stop then show "no-lines" notification
        if(!(stop instanceof TransitBusStopDetail))
        {
            requestDetail = true;
            TransitBusStopLineItemAdapter.addNoLinesItem(this.tuiController, panelStopContent);
        }
        else
        {
            final TransitBusStopDetail mstop = (TransitBusStopDetail)stop;

            //Add the available lines to content
            TransitBusLine[] lines = mstop.getLines();
            if (lines == null || lines.length == 0) {
                TransitBusStopLineItemAdapter.addNoLinesItem(this.tuiController, panelStopContent);
            }
            else
            {
                // firstLine is true only for the first row; for example, lines [L1, L2, L3] pass
                // true, false, false.
                boolean firstLine = true;
                for (TransitBusLine l : lines) {
                    TransitBusStopLineItemAdapter.addLineItem(this.tuiController, panelStopContent, mstop, l, true, this, firstLine, this.ppId, this.tpId);
                    firstLine = false;
                }
            }


            MobilityServiceAction[] actions = mstop.getActions();
            if(actions != null && actions.length > 0)
            {
                for(MobilityServiceAction a : actions)
                {
                    // An action whose type is not handled yields null and gets no button.
                    View mainActionButton = _buildMainActionButton(this.tuiController, panelMainActions, a, stop);
                    if(mainActionButton != null)
                    {
                        panelMainActions.addView(mainActionButton);
                    }
                }
            }

            if(forceRequestDetail){ requestDetail = true; }
        }


        // The request runs on a worker thread and sends the user's position, or 0,0 when none is
        // known. The answer comes back through onStopDetailOk or onStopDetailError.
        if(requestDetail)
        {
            this._showProgress();

            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    Location l = tuiController.getLastLocation();
                    double lat = l == null ? 0 : l.getLatitude();
                    double lon = l == null ? 0 : l.getLongitude();
                    tuiController.getAppController().getTransitManager().requestStopDetail(getContext(), stop.getIdStop(), ppId, tpId, lat, lon, isStopAutoselected, TransitHomeMapScene.this);
                }
            });
        }

        // Repaints the last stops so the new selection is highlighted and the others are dimmed.
        _repaintBusStops(currentStops);

        //If there is some tracking then stop it
        _stopTracking();
        // Tracking, just stopped above, restarts only when the stop detail gives a refresh period
        // above 0. A plain stop, or a period of 0, leaves it off, so switching stops never leaves
        // two trackers running.
        if(stop instanceof TransitBusStopDetail && ((TransitBusStopDetail)stop).getSecondsToUpdateTracking() > 0){
            this._startTracking();
        }

    }

    /**
     * Center the map in the bus stop
     */
    private void _adjustCameraForAutoselectedBusupStop(TransitBusStop stop)
    {
        // Frames the stop together with the caller's initial camera target if one was given,
        // otherwise with the user's last location. With neither, it centres on the stop alone at
        // the default zoom.
        Location location = this.tuiController.getLastLocation();
        if(this.preCameraPos != null) {
            this.mapHelper.adjustZoomToCoords(true, new MapHelper.MapLocation(stop.getLat(), stop.getLon()), new MapHelper.MapLocation(preCameraPos.target));
        }
        else if(location != null) {
            this.mapHelper.adjustZoomToCoords(true, new MapHelper.MapLocation(stop.getLat(), stop.getLon()), new MapHelper.MapLocation(location));
        }
        else {
            this._moveCameraToLocation(stop.getLat(), stop.getLon(), true);
        }
    }

    /**
     * Switches the panel to a line and does nothing unless a stop is selected. It stops tracking,
     * clears the bus, stop and route markers, and sets currentLine, which pauses stop requests in
     * onCameraIdle and makes onBusTrackingOk ignore results. A line without detail triggers a
     * background request, and its success calls this method again with the TransitBusLineDetail.
     */
    public void _showBusLineDetails(final TransitBusLine line)
    {
        if(currentStop != null)
        {
            currentLine = line;

            this._showContentPanel();
            btnInfo.setVisibility(View.INVISIBLE);
            this._stopTracking();
            this._updateTrackingBuses(null);
            this._clearBusStops();
            this._clearLineOnMap();

            if(this.panelContent.getChildCount() > 0) {
                this.panelContent.removeAllViews();
            }
            // The line layout is always inflated fresh, replacing whatever the panel held.
            View panelRoot = tuiController.inflateView(R.layout.panel_transitmap_linedetail, panelContent, false);

            this.panelContent.addView(panelRoot);

            //Fill the panel content
            LinearLayout panelContainer = panelRoot.findViewById(R.id.transitmap_line_panel_scrollcontent);
            panelContainer.removeAllViews();
            TransitBusLineAdapter.addBusLineHeader(this.tuiController, currentStop, line, panelContainer);


            if(line instanceof TransitBusLineDetail)
            {
                TransitBusLineDetail lineDetail = (TransitBusLineDetail)line;

                TransitBusStop[] linestops = lineDetail.getStopList();

                if(linestops != null && linestops.length > 0)
                {
                    //Line stops take the supplier type of the current stop
                    for(int i = 0; i < linestops.length; i++)
                    {
                        TransitBusStop ls = linestops[i];
                        ls.setSupplierType(currentStop.getSupplierType());
                        TransitBusLineAdapter.addStopItem(this.tuiController, panelContainer, ls, line, i == 0, i == (linestops.length - 1), currentStop.getIdStop().equals(ls.getIdStop()), this);
                    }
                }

                this._showLineOnMap(lineDetail);

            }
            else
            {
                //Call to request details and add stops
                this._showProgress();

                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        tuiController.getAppController().getTransitManager().requestLineDetail(getContext(), line.getId(), line.getDirection(), TransitHomeMapScene.this);
                    }
                });
            }


            //Only show buy tickets button by emt
            if(currentStop.isProviderEMT())
            {
                panelRoot.findViewById(R.id.transitmap_line_btn_mainaction).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _purchaseEMTTicket();
                    }
                });
            }
            else{
                panelRoot.findViewById(R.id.transitmap_line_btn_mainaction).setVisibility(View.GONE);
                panelRoot.findViewById(R.id.transitmap_line_v_mainactionSeparator).setVisibility(View.GONE);
            }

        }
    }

    /**
     * Draws the route polyline, one marker per line stop, and then zooms to fit all the line
     * stops. Nothing is drawn without a map, and the stop markers and zoom need a selected stop.
     */
    private void _showLineOnMap(TransitBusLineDetail lineDetail)
    {
        if(map != null)
        {
            //Draw the line route decoded from the google encoded polyline
            if(StringUtils.isNoEmpty(lineDetail.getEncodedRoute())){
                PolylineOptions popt = this._buildBusLineRoute(lineDetail.getEncodedRoute(), lineDetail);
                if(popt != null){ this.busLinePolyline = map.addPolyline(popt); }
            }

            final TransitBusStop currentStop = this.currentStop;

            TransitBusStop[] linestops = lineDetail.getStopList();
            if(linestops != null && linestops.length > 0 && currentStop != null)
            {
                // Every line stop's position is collected for the zoom fit, including stops whose
                // marker could not be built.
                ArrayList<MapHelper.MapLocation> mboundaries = new ArrayList<>(linestops.length);

                synchronized (lineStopsMarkers)
                {
                    for(int i = 0; i < linestops.length; i++)
                    {
                        TransitBusStop ls = linestops[i];
                        mboundaries.add(new MapHelper.MapLocation(ls.getLat(), ls.getLon()));

                        //Line stops take the supplier type of the current stop
                        ls.setSupplierType(currentStop.getSupplierType());
                        // The stop the user came from gets the larger, selected marker.
                        MarkerOptions mopts = _buildStopInLineMarker(ls, ls.getIdStop().equals(currentStop.getIdStop()));
                        if(mopts != null){
                            lineStopsMarkers.add(map.addMarker(mopts));
                        }
                    }
                }

                this.mapHelper.adjustZoomToCoords(true, mboundaries.toArray(new MapHelper.MapLocation[mboundaries.size()]));
            }

        }

    }

    /**
     * Picks the marker image from the stop's supplier type. The selected stop uses the full
     * marker, scaled to a longest side of 90 px. Other stops use the mini image scaled to 54 px,
     * falling back to the full image when no mini URL exists. It returns null when the config,
     * type, URL or cached bitmap is missing, and that stop then gets no marker.
     */
    private MarkerOptions _buildStopInLineMarker(TransitBusStop stop, boolean selectedMarker)
    {
        MarkerOptions mopts = null;

        SupplierTypeConfig config = this.tuiController.getAppController().getTransitManager().getSupplierTypeConfig();
        if(config != null)
        {
            SupplierType stype = config.get((int)stop.getSupplierType());
            if(stype != null)
            {
                String imgUrl = null;
                if(selectedMarker){ imgUrl = stype.getImageMapMarkerURL(); }
                else{
                    imgUrl = stype.getImageMapMarkerMiniURL();
                    //No mini image, use default one
                    if(StringUtils.isEmpty(imgUrl)){ imgUrl = stype.getImageMapMarkerURL(); }
                }

                if(imgUrl != null)
                {
                    RemoteFilesCache filesCache = RemoteFilesCache.getInstance(getContext());
                    Bitmap imgBusStopMapMarker = filesCache.getCachedBitmap(imgUrl, getContext(), true);
                    if(imgBusStopMapMarker != null) {
                        imgBusStopMapMarker = ImageUtils.adjustMaxSide(imgBusStopMapMarker, selectedMarker ? 90 : 54);
                        mopts = new MarkerOptions();
                        mopts.position(new LatLng(stop.getLat(), stop.getLon()));
                        mopts.anchor(0.5f, 0.5f);
                        mopts.icon(BitmapDescriptorFactory.fromBitmap(imgBusStopMapMarker));
                    }
                }
            }
        }

        return mopts;
    }

    /**
     * Builds the route line from the decoded points, which alternate latitude and longitude. An
     * odd count is rejected and yields null, so no route is drawn.
     */
    private PolylineOptions _buildBusLineRoute(String encodedRoute, TransitBusLine line)
    {
        PolylineOptions popt = null;

        double[] points = _decodeRoute(encodedRoute);

        if(points != null && points.length > 0 && points.length % 2 == 0)
        {
            popt = new PolylineOptions();
            // i advances twice per pass, once inside and once in the loop header. For example,
            // [40.41, -3.70, 40.42, -3.69] yields the two points (40.41, -3.70) and (40.42,
            // -3.69).
            for(int i = 0; i < points.length; i++){
                popt.add(new LatLng(points[i], points[++i]));
            }
            // Width 10 and z-index 1 keep the route under the bus markers, which use z-index 20.
            popt.width(10);
            popt.clickable(false);
            popt.zIndex(1);

            if(this.currentStop != null)
            {
                // The colour starts from the current stop's colour and is replaced through
                // resolveColor when the line has its own colour string. Without a current stop, no
                // colour is set.
                int color = TransitHelper.getStopColor(tuiController.getAppController(), this.currentStop);
                if(line != null && StringUtils.isNoEmpty(line.getColor())){
                    color = line.resolveColor(color);
                }
                popt.color(color);
            }
            popt.geodesic(true);
        }

        return popt;
    }

    /**
     * Unboxes the decoded coordinates into a flat array. It returns null for an empty string or an
     * empty decode, and _buildBusLineRoute treats that as no route.
     */
    private double[] _decodeRoute(final String encodedRoute)
    {
        ArrayList<Double> coords = StringUtils.isEmpty(encodedRoute) ? null : GeoUtils.decodeGooglePolyline(encodedRoute, 600);

        double points[] = null;
        if(coords != null && coords.size() > 0)
        {
            points = new double[coords.size()];

            for(int i = 0; i < coords.size(); i++){
                points[i] = coords.get(i);
            }
        }

        return points;
    }

    /**
     * Removes the route line and all line-stop markers. It is called when leaving a line, when
     * tapping the map, and before a new line is drawn.
     */
    private void _clearLineOnMap()
    {
        //Clear line route
        if(this.busLinePolyline != null){
            this.busLinePolyline.remove();
        }
        //Clear line stops
        synchronized (lineStopsMarkers) {
            for(Marker m : lineStopsMarkers){
                m.remove();
            }
            lineStopsMarkers.clear();
        }

    }

    /**
     * Starts the polling thread unless one is already running or the scene is paused or closed.
     */
    private void _startTracking()
    {
        synchronized (trackingLock)
        {
            if(this.trackingTask == null && !closed)
            {
                this.trackingTask = new TrackingTask();
                this.trackingThread = new Thread(this.trackingTask, "Transit bus tracking");
                this.trackingThread.start();
            }
        }
    }

    /**
     * Cancels the task and interrupts its thread, so a pending sleep ends at once. Both references
     * are cleared under the lock, so a later _startTracking can create a new pair.
     */
    private void _stopTracking()
    {
        synchronized (trackingLock){
            if(this.trackingTask != null)
            {
                this.trackingTask.cancel();
                this.trackingTask = null;
                this.trackingThread.interrupt();
                this.trackingThread = null;
            }
        }
    }


    /**
     * Turns one stop action into a button. Buy by QR, buy by title, show QR, support email and
     * refresh stop detail each get a task; any other type, or a null action, returns null. The
     * button's enabled state follows isAvailable, so an unavailable action still appears but
     * cannot be tapped.
     */
    private View _buildMainActionButton(final TakseeUIController tuiController, LinearLayout panelMainActions, final MobilityServiceAction action, final TransitBusStop stop)
    {
        Button buildBtn = null;

        Runnable actionTask = null;
        if(action != null)
        {
            if(action.isTypeTransitBuyTicketByQR())
            {
                actionTask = new Runnable() {
                    @Override
                    public void run() {
                        _purchaseEMTTicket();
                    }
                };
            }
            else if(action.isTypeTransitBuyTicketByTitle())
            {
                actionTask = new Runnable() {
                    @Override
                    public void run() {
                        // The line is null here, so _purchaseTicketByTitle always takes the
                        // select-titles route from these buttons.
                        _purchaseTicketByTitle(stop, action.isExtraRequestDestination(), null);
                    }
                };
            }
            else if(action.isTypeTransitShowQR())
            {
                // The QR payload is read when the button is built; an empty payload makes the tap
                // do nothing.
                final String qr = action.getExtraInfo();
                actionTask = new Runnable() {
                    @Override
                    public void run() {
                        if(StringUtils.isNoEmpty(qr)) {
                            _showQR(qr, action.getDescription());
                        }
                    }
                };
            }
            else if(action.isTypeSupportEmail())
            {
                actionTask = new Runnable() {
                    @Override
                    public void run() {
                        _sendBusStopSupportEmail(stop);
                    }
                };
            }
            else if(action.isTypeTransitRefreshStopDetail())
            {
                // Refresh reopens the home map on the stop selected at tap time, through the
                // navigation controller.
                final Runnable refreshTask = new Runnable() {
                    @Override
                    public void run() {
                        tuiController.getNavigationController().gotoTransitHomeMap(ppId, tpId, currentStop, null, null, false);
                    }
                };
                actionTask = new Runnable() {
                    @Override
                    public void run() {
                        // When the action lists profile requirements, the user first goes through
                        // a wizard that runs the refresh when done. With no requirements, the
                        // refresh runs straight away.
                        UserProfileRequirement[] upreqs = action.getUserProfileRequirements();
                        if(upreqs != null && upreqs.length > 0)
                        {
                            UserProfileReqStep[] steps = UserProfileReqWizard.buildReqSteps(tuiController, upreqs, ppId);
                            UserProfileReqWizard wizard = new UserProfileReqWizard(tuiController, steps, refreshTask);
                            tuiController.startUPRWizard(wizard);
                        }
                        else {
                            refreshTask.run();
                        }
                    }
                };
            }
        }

        if(actionTask != null)
        {
            buildBtn = (Button)tuiController.inflateView(R.layout.item_transitmap_stop_mainaction, panelMainActions, false);
            buildBtn.setEnabled(action.isAvailable());
            buildBtn.setText(action.getText());
            final Runnable fActionTask = actionTask;
            buildBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view){ fActionTask.run(); }
            });
        }

        return buildBtn;
    }

    /**
     * Prepares a support mail about this stop. Nothing happens when the support address string is
     * empty, and a missing user gives an empty name in the body.
     */
    private void _sendBusStopSupportEmail(TransitBusStop stop)
    {
        String supportMail = this.getString(R.string.custom_email_support);
        if(StringUtils.isNoEmpty(supportMail))
        {
            String subject = tuiController.getString(R.string.transitstop_reportproblem_subject, stop.getSupplierName());
            String userName = tuiController.getCurrentUser() != null ? tuiController.getCurrentUser().getName() : "";
            String appName = tuiController.getString(R.string.app_name);
            String body = tuiController.getString(R.string.transitstop_reportproblem_body, userName, stop.getStopName(), appName);

            MailUtils.sendMail(tuiController.getContext(), supportMail, subject, body, null);
        }
    }

    /**
     * Goes to destination selection before titles only when the action asks for a destination and
     * a line is known; otherwise it goes straight to title selection.
     */
    private void _purchaseTicketByTitle(TransitBusStop stop, boolean extraRequestDestination, TransitBusLine line)
    {
        if(extraRequestDestination && line != null){ tuiController.getNavigationController().gotoTransitSelectDestinationStopBeforeBuyTitles(ppId, tpId, stop, line); }
        else {  tuiController.getNavigationController().gotoTransitSelectTitles(ppId, tpId, stop, null, line); }
    }

    /**
     * Opens the QR scanner, first obtaining the camera permission if it is missing. In that case
     * the scanner launch is parked in onCameraPermisionGrantTask, and either an explanation dialog
     * or the system request is shown; onRequestPermissionsResult resumes it.
     */
    private void _purchaseEMTTicket()
    {
        if(!tuiController.hasCameraPermission())
        {
            this.onCameraPermisionGrantTask = new Runnable() {
                @Override
                public void run() {
                    _gotoQRScanner();
                }
            };
            if(tuiController.shouldAskForCameraPermission()){ tuiController._openCameraPermissionForQRScanInfoDialog(R.string.permissionRequests_camera_qrscan); }
            else{ tuiController._requestCameraForQRScanPermission(); }
        }
        else{ this._gotoQRScanner(); }
    }

    /**
     * When the current stop has booking breaks, the flow goes to the booking-breaks screen;
     * otherwise it opens the scanner with result callbacks. In both cases the URL of the first web
     * action, if any, is passed along.
     */
    private void _gotoQRScanner()
    {
        //For tap buying or booking breaks when necessary
        String web = null;
        BookingBreak[] bbreaks = null;
        if(currentStop instanceof TransitBusStopDetail)
        {
            MobilityServiceAction webAction = ((TransitBusStopDetail)currentStop).getFirstWebAction();
            if(webAction != null){ web = webAction.getTemplateUrl(); }

            bbreaks = ((TransitBusStopDetail)currentStop).getBookingBreaks();
        }

        //There is no booking breaks
        if(bbreaks == null || bbreaks.length == 0)
        {
            //Callback for process result
            final TakseeUIController fTuiController = this.tuiController;
            // Both outcomes of QR processing arrive off the UI thread. So each one hops to it,
            // hides progress, and navigates to the purchase summary or the error screen.
            final ProcessTransitQRCodeCallback prcallback = new ProcessTransitQRCodeCallback() {
                @Override
                public void onProcessTransitQRCodeOk(final ValidateTicketQRResult purchaseSummary, final String qrCode) {
                    fTuiController.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            _hideProgress();
                            fTuiController.getNavigationController().gotoTransitTicketPurchaseSummary(ppId, tpId, purchaseSummary, qrCode, currentStop == null ? null : currentStop.getIdStop(), null);
                        }
                    });
                }

                @Override
                public void onProcessTransitQRCodeError(final String error) {
                    fTuiController.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            _hideProgress();
                            fTuiController.getNavigationController().gotoTransitErrorMessage(error);
                        }
                    });
                }
            };

            //Scan callback
            final TakseeUIController fTuiController2 = this.tuiController;
            final OnQRScanResultListener onQRScanListener = new OnQRScanResultListener() {
                @Override
                public void onQRScannerResult(final String code) {
                    fTuiController2.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Empty scan results are ignored. A code is processed on a worker
                            // thread with the stop id read at that moment, or null if no stop is
                            // selected then.
                            if (StringUtils.isNoEmpty(code)) {
                                _showProgress();
                                AsyncUtils.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        fTuiController2.getAppController().getTransitManager().processQRCode(getContext(), ppId, code, currentStop == null ? null : currentStop.getIdStop(), null, prcallback);
                                    }
                                });
                            }
                        }
                    });
                }
            };
            //Open qr scanner
            this.tuiController.getNavigationController().gotoTransitQRScanner(onQRScanListener, ppId, tpId, currentStop, web);
        }
        else
        {
            this.tuiController.getNavigationController().gotoTransitBBreaksByQR(ppId, tpId, currentStop, web, bbreaks);
        }
    }


    /**
     * Only the first grant result is checked. On grant, the parked task is cleared before it runs,
     * so it runs only once. On denial, a warning toast is shown and the task stays parked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        //Camera permission
        if(requestCode == TakseeUIController.REQUEST_PERMISSION_CAMERA_QRSCAN)
        {
            if(grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //Run the task to open QR scanner
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(onCameraPermisionGrantTask != null) {
                            Runnable task = onCameraPermisionGrantTask;
                            onCameraPermisionGrantTask = null;
                            task.run();
                        }
                    }
                });
            }
            else {
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        tuiController.showToast(R.string.permissionRequests_camera_qrscan, true, TakseeUIController.MSGTYPE_WARNING);
                    }
                });
            }
        }
    }

    /**
     * Shows the QR overlay with a 500 by 500 code image, hiding the header rows when the header is
     * empty. If encoding fails, the error is logged and the image is cleared, but the overlay
     * still opens.
     */
    private void _showQR(String code, String header)
    {
        panelTopOverlay.setVisibility(View.VISIBLE);

        if(StringUtils.isEmpty(header)){
            this.txtQRHeaderLabel.setVisibility(View.GONE);
            this.txtQRHeaderValue.setVisibility(View.GONE);
        }
        else{
            this.txtQRHeaderLabel.setVisibility(View.VISIBLE);
            this.txtQRHeaderValue.setVisibility(View.VISIBLE);
            this.txtQRHeaderValue.setText(header);
        }

        Bitmap qrBitmap = null;
        try {
            qrBitmap = QRUtils.encodeAsBitmap(code, BarcodeFormat.QR_CODE, 500, 500, true);
        }
        catch (Exception ex){
            Debug.e("Error generating qr image", ex);
        }

        if(qrBitmap != null){ this.imgQR.setImageBitmap(qrBitmap); }
        else{ this.imgQR.setImageDrawable(null); }
    }

    /**
     * Fires when the camera settles and requests the stops inside the visible bounds. Nothing is
     * sent while a line is open or within 500 ms of the last request. With a request at t=10 000
     * ms, an idle at t=10 300 is skipped because 10 500 is not below it, while one at t=10 600
     * sends.
     */
    @Override
    public void onCameraIdle()
    {
        //ONLY request when a line is not selected
        if(currentLine == null)
        {
            Location location = tuiController.getLastLocation();
            double userLat = location == null ? 0 : location.getLatitude();
            double userLon = location == null ? 0 : location.getLongitude();
            //Call to get transit stops
            if (map != null && (lastStopsRequest == 0 || ((lastStopsRequest + 500) < System.currentTimeMillis())))
            {
                // The timestamp is stored before the request is made, so the throttle also covers
                // a request that is still in flight.
                lastStopsRequest = System.currentTimeMillis();
                LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;

                double latNortEast = bounds.northeast.latitude;
                double lonNortEast = bounds.northeast.longitude;
                double latSudWest = bounds.southwest.latitude;
                double lonSudWest = bounds.southwest.longitude;

                //Call to get stops
                _requestStops(userLat, userLon, latNortEast, lonNortEast, latSudWest, lonSudWest);

            }
        }
    }

    /**
     * Shows progress and sends the request on a worker thread. Whether auto-selection is allowed
     * is evaluated on that thread, when the request is made.
     */
    private void _requestStops(double userLat, double userLon, double latNortEast, double lonNortEast, double latSudWest, double lonSudWest)
    {
        this._showProgress();

        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getTransitManager().requestStops(getContext(), ppId, tpId, userLat, userLon, latNortEast, lonNortEast, latSudWest, lonSudWest, _canUseAutoSelectStop(), TransitHomeMapScene.this);
            }
        });
    }

    /**
     * Every recentre uses zoom 16.5 with tilt and bearing 0, animating when smooth and jumping
     * otherwise. It does nothing before the map exists.
     */
    private void _moveCameraToLocation(double lat, double lon, boolean smoothTransition)
    {
        if(map == null){ return; }
        LatLng mpos = new LatLng(lat, lon);
        CameraPosition cp = new CameraPosition(mpos, DEFAULT_USER_LOCATION_ZOOM, 0, 0);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cp);
        if(smoothTransition){ map.animateCamera(cameraUpdate); }
        else{ map.moveCamera(cameraUpdate); }
    }

    /**
     * A location counts only if it has an accuracy below 300 m and is not exactly 0,0. For
     * example, an accuracy of 350 m, or a fix without any accuracy, is rejected.
     */
    private boolean _isValidLocation(Location location){
        return location != null && location.hasAccuracy() && location.getAccuracy() < 300 && (location.getLatitude() != 0 || location.getLongitude() != 0);
    }

    /**
     * Replaces the stop set and repaints it on the UI thread. Then, if auto-selection is still
     * allowed, it opens the first stop flagged isAutoSelected. autoSelectApplied is set before the
     * panel opens, so later responses never auto-select again.
     */
    @Override
    public void onTransitStopsOk(final TransitBusStop[] stops, long requestTpId)
    {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress();
                currentStops = stops;
                _repaintBusStops(currentStops);
                //Select automatically the autoselected stops if any
                if(_canUseAutoSelectStop())
                {
                    TransitBusStop autoselectStop = _findAutoSelectStop(stops);
                    if(autoselectStop != null)
                    {
                        autoSelectApplied = true;
                        _showStopDetailPanel(autoselectStop, true, true);
                    }

                }
            }
        });
    }

    /**
     * Auto-selection needs the caller to have enabled it, no pre-selected stop pending, no stop
     * selected, and no earlier auto-selection.
     */
    private boolean _canUseAutoSelectStop()
    {
        return this.preSelectBusStop == null && this.currentStop == null && !this.autoSelectApplied && this.preEnableAutoSelect;
    }

    /**
     * Returns the first flagged stop in array order, or null; the loop stops as soon as one is
     * found.
     */
    private TransitBusStop _findAutoSelectStop(TransitBusStop[] stops)
    {
        TransitBusStop autoselectStop = null;
        if(stops != null && stops.length > 0){
            for(int i = 0; autoselectStop == null && i < stops.length; i++){
                 if(stops[i].isAutoSelected()){ autoselectStop = stops[i]; }
            }
        }
        return autoselectStop;
    }

    /**
     * Resetting lastStopsRequest to 0 lets the next camera idle retry at once instead of waiting
     * out the throttle.
     */
    @Override
    public void onTransitStopsError(final String error, long requestTpId)
    {
        lastStopsRequest = 0;
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress();
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

    /**
     * A null detail only hides progress. Otherwise the panel is rebuilt with the detail, keeping
     * the auto-selected flag so busup framing still applies.
     */
    @Override
    public void onStopDetailOk(final TransitBusStopDetail stopDetail, final boolean isStopAutoSelected)
    {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress();
                if(stopDetail != null){ _showStopDetailPanel(stopDetail, false, isStopAutoSelected); }
            }
        });
    }

    @Override
    public void onStopDetailError(final String error)
    {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run(){
            _hideProgress();
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

    /**
     * Pausing and closing share the same teardown: tracking stops, location updates stop and the
     * map helper pauses.
     */
    @Override
    public void pauseScene(){
        super.pauseScene();
        _pauseOrCloseScene();
    }

    @Override
    public void close(){
        _pauseOrCloseScene();
    }

    private void _pauseOrCloseScene()
    {
        closed = true;
        this._stopTracking();
        tuiController.stopUILocationTracking();
        if(this.mapHelper != null){ this.mapHelper.onPause(); }
    }

    /**
     * Undoes the pause. It clears closed, restarts the map helper and location updates (when
     * permitted), and resumes tracking for a detailed stop with a positive refresh period.
     */
    @Override
    public void resumeScene()
    {
        super.resumeScene();

        closed = false;

        if(this.mapHelper != null)
        {
            this.mapHelper.onStart();

            if(tuiController.hasLocationPermission()){ this.tuiController._requestUILocationTracking(); }
        }

        if(currentStop != null && currentStop instanceof TransitBusStopDetail && ((TransitBusStopDetail)currentStop).getSecondsToUpdateTracking() > 0){
            this._startTracking();
        }

    }


    /**
     * Called from the tracking thread. It checks on the UI thread that tracking is still on, shows
     * progress, then asks for tracking on a worker thread. If tracking stopped in between,
     * onBusTrackingError(null) is called, which only hides progress because the error is null.
     */
    private void _refreshTracking(final TransitBusStop stop)
    {
        final BusStopTrackingCallback callback = this;

        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(trackingTask != null){
                    _showProgress();
                    AsyncUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            if(trackingTask != null){ tuiController.getAppController().getTransitManager().requestStopTracking(getContext(), stop.getIdStop(), callback); }
                            else if(callback != null){ callback.onBusTrackingError(null); }
                        }
                    });
                }
            }
        });
    }

    /**
     * Background loop that polls bus positions for the selected stop until cancelled. Each pass
     * reads currentStop afresh, so a newly selected stop is picked up on the next pass.
     */
    private class TrackingTask implements Runnable
    {
        /**
         * Refresh periods are in milliseconds. Stops supply seconds, which are clamped to at least
         * 4 s, and 10 s is used when the stop gives 0 or less.
         */
        private final static long MIN_REFRESH_TIME = 4000;
        private final static long DEFAULT_REFRESH_TIME = 10000;

        private volatile boolean cancelled = false;

        TrackingTask(){
            super();
        }

        public void cancel(){
            this.cancelled = true;
        }

        @Override
        public void run()
        {
            while(!cancelled)
            {
                long waitTime = 1000;

                //Get the stop to be tracking
                TransitBusStop stop = currentStop;

                // With no stop selected, the task cancels itself and clears the scene's tracking
                // references, ending the loop after this pass.
                if(stop == null){
                    this.cancelled = true;
                    _stopTracking();
                }
                else
                {
                    if(stop instanceof TransitBusStopDetail){
                        // For example, 2 s becomes 2000 ms, which is raised to 4000; 0 becomes
                        // 10000; 15 s stays 15000. A plain stop without detail is not refreshed
                        // and is checked again after 1 s.
                        waitTime = ((TransitBusStopDetail)stop).getSecondsToUpdateTracking() * 1000L;
                        waitTime = waitTime <= 0 ? DEFAULT_REFRESH_TIME : (waitTime < MIN_REFRESH_TIME ? MIN_REFRESH_TIME : waitTime);
                        _refreshTracking(stop);
                    }

                    // An interrupt from _stopTracking ends the sleep early and is swallowed; the
                    // while condition then sees cancelled.
                    try{ Thread.sleep(waitTime); }catch (Exception ex){}
                }
            }
        }
    }

    /**
     * Results are applied only if they are for the stop still selected and no line panel is open,
     * so late responses for an earlier stop are dropped.
     */
    @Override
    public void onBusTrackingOk(final BusStopTrackingInfo stopTrackingInfo, final String stopId)
    {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress();
                if (currentStop != null && currentStop.getIdStop().equals(stopId) && currentLine == null)
                {
                    _updateLineItemsTrackingInfo(stopTrackingInfo);
                    _updateTrackingBuses(stopTrackingInfo);
                }
            }
        });
    }

    /**
     * Updates each line row with its tracking info, then reorders the stop panel to follow the
     * order of the tracking lines. Line rows are recognised by a TransitBusLine tag.
     */
    private void _updateLineItemsTrackingInfo(BusStopTrackingInfo stopTracking)
    {
        final LinearLayout panelStopContent = findViewById(R.id.transitmap_stop_panel_scrollcontent);
        if(panelStopContent != null)
        {
            int childCount = panelStopContent.getChildCount();

            if(childCount > 0 && stopTracking != null)
            {
                //Move the views to an array list and access by its id
                ArrayList<View> tmpViews = new ArrayList<>(childCount);
                for(int i = 0; i < childCount; i++)
                {
                    View child = panelStopContent.getChildAt(i);
                    tmpViews.add(child);

                    Object tag = child.getTag();
                    if(tag != null && tag instanceof TransitBusLine)
                    {
                        TransitBusLine line = ((TransitBusLine)tag);
                        BusStopLineTrackingInfo trackingInfo = stopTracking.findLineTracking(line.getId());
                        TransitBusStopLineItemAdapter.updateLineItemTrackingInfo(child, trackingInfo);
                    }
                }
                // The panel's own id is used as the key of the keyed tag that holds each row's
                // line id, which _moveLineRelatedViews reads.
                int httag = panelStopContent.getId();

                //Return the views to the content and sort them
                BusStopLineTrackingInfo[] lines = stopTracking.getLines();
                // Reordering happens only when the tracking lists lines; otherwise the rows keep
                // their current order.
                if(lines != null && lines.length > 0)
                {
                    ArrayList<View> sorted = _sortStopDetailContent(tmpViews, lines, httag);
                    panelStopContent.removeAllViews();
                    for(View v : sorted)
                    {
                        panelStopContent.addView(v);
                    }
                }
            }
        }
    }

    /**
     * Move the header views to the top and then the views for each line in the order of the tracking info lines
     */
    private ArrayList<View> _sortStopDetailContent(ArrayList<View> views, BusStopLineTrackingInfo[] lines, int httag)
    {
        ArrayList<View> sortedViews = new ArrayList<>(views.size());

        //Move the headers to the front
        Iterator<View> iter = views.iterator();
        while(iter.hasNext())
        {
            View view = iter.next();
            if(TransitBusStopHeaderAdapter.isFixedHeader(view)){
                iter.remove();
                sortedViews.add(view);
            }
        }


        // For example, views [header, A, B, notice] with tracking order [B, A] become [header, B,
        // A, notice]. Null entries, and lines with a null id, are skipped.
        for(int i = 0; i < lines.length; i++)
        {
            BusStopLineTrackingInfo l = lines[i];
            if(l != null && l.getIdLine() != null){
                _moveLineRelatedViews(l.getIdLine(), views, sortedViews, httag);
            }
        }

        //Move the others to the end
        sortedViews.addAll(views);

        return sortedViews;
    }

    /**
     * Move the view for a bus line to the sorted array
     */
    private void _moveLineRelatedViews(String idLine, ArrayList<View> source, ArrayList<View> sortedContentViews, int httag)
    {
        // Moves every view whose keyed tag equals idLine, removing it from source, so a repeated
        // line id finds nothing later and adds no duplicate.
        Iterator<View> iter = source.iterator();
        while(iter.hasNext())
        {
            View view = iter.next();
            Object vlineId = view.getTag(httag);
            if(idLine.equals(vlineId)){
                sortedContentViews.add(view);
                iter.remove();
            }
        }
    }


    /**
     * Redraws the bus markers for the selected stop. All old ones are removed first, so a null
     * trackingInfo just clears them. Buses on lines missing from the stop's detail are skipped.
     */
    private void _updateTrackingBuses(BusStopTrackingInfo trackingInfo)
    {
        final TransitBusStop currentStop = this.currentStop;

        if(map != null)
        {
            //Clear existing buses on map
            synchronized (busMarkers) {
                for (Marker m : busMarkers) {
                    m.remove();
                }
                busMarkers.clear();
            }


            if(currentStop != null && currentStop instanceof TransitBusStopDetail)
            {
                TransitBusStopDetail mstop = (TransitBusStopDetail)currentStop;

                synchronized (busMarkers)
                {
                    if(trackingInfo != null && trackingInfo.getLines() != null && trackingInfo.getLines().length > 0)
                    {
                        BusStopLineTrackingInfo[] lines = trackingInfo.getLines();

                        // One IconGenerator, holding a text view on a background in the stop's
                        // colour, is reused for every bus; only the label text changes per marker.
                        IconGenerator iconGenerator = new IconGenerator(this.getContext());
                        TextView txtMapMarker = (TextView) tuiController.inflateView(R.layout.item_transit_busmapmarker, panelContent, false);
                        int markerBackgroundColor = TransitHelper.getStopColor(tuiController.getAppController(), currentStop);
                        txtMapMarker.setBackground(new TransitBusMarkerBackground(tuiController, markerBackgroundColor));
                        iconGenerator.setContentView(txtMapMarker);
                        iconGenerator.setBackground(null);

                        for (BusStopLineTrackingInfo t : lines)
                        {
                            TransitBusLine l = mstop.findLine(t.getIdLine());
                            if (l != null && t.getBuses() != null && t.getBuses().length > 0)
                            {
                                for (int i = 0; i < t.getBuses().length; i++)
                                {
                                    MarkerOptions mopts = _buildBusMarker(l, t.getBuses()[i], iconGenerator);
                                    if (mopts != null)
                                    {
                                        Marker busMarker = map.addMarker(mopts);
                                        busMarkers.add(busMarker);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns null for a null bus entry. Otherwise it builds a centred marker labelled with the
     * line, at z-index 20 so it draws above the route line.
     */
    private MarkerOptions _buildBusMarker(TransitBusLine line, BusTracking busTracking, IconGenerator iconGenerator)
    {
        MarkerOptions mopts = null;
        if(busTracking != null)
        {
            LatLng position = new LatLng(busTracking.getLat(), busTracking.getLon());
            mopts = new MarkerOptions().position(position);
            mopts.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(line.getLabel())));
            mopts.anchor(0.5f, 0.5f);
            mopts.zIndex(20);
        }
        return mopts;
    }

    /**
     * A null error, as sent by _refreshTracking, only hides progress.
     */
    @Override
    public void onBusTrackingError(final String error)
    {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress();
                if(error != null) {
                    tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
                }
            }
        });
    }

    /**
     * Success calls _showBusLineDetails again with the detail, which then fills the stops and
     * draws the route.
     */
    @Override
    public void onBusLineDetailOk(final TransitBusLineDetail lineDetail, String lineId, String lineDir)
    {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress();
                if(lineDetail != null) {
                    _showBusLineDetails(lineDetail);
                }
            }
        });
    }

    @Override
    public void onBusLineDetailError(final String error)
    {
        tuiController.runOnUIThread(new Runnable(){
            @Override
            public void run() {
                _hideProgress();
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

    /**
     * Opens the timetable fragment in its overlay only when none is open. onBack closes it and
     * clears the reference, so it can be opened again.
     */
    public void _gotoTransitLineTimetable(TransitBusStop stop, TransitBusLine line, MobilityServiceAction action)
    {
        if(this.transitLineTimesSceneFragment == null)
        {
            tuiController.trackUsageScene("a-TransitLineTimetable");
            this.transitLineTimesSceneFragment = new TransitLineTimesSceneFragment(this, this.ppId, this.tpId, stop, line);
            this.transitLineTimesSceneFragment.bind(lineTimesOverlay);
        }
    }

    public TakseeUIController getUIController(){ return this.tuiController; }

    /**
     * Hides the controller's action bar.
     */
    public void restoreDefaultActionBar()
    {
        //Hide the default action bar
        tuiController._hideActionBar();
    }


    /**
     * After the supplier-type config changes, the throttle is reset and stops are requested again
     * so markers can be rebuilt. Nothing is sent while a line is open.
     */
    @Override
    public void onTransitSupplierTypeConfigUpdated()
    {
        this.lastStopsRequest = 0;
        this.onCameraIdle();

    }

}
