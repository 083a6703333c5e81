/*
 * Runs the home map screen from which a booking is started: a Google map whose idle camera
 * position becomes the pickup, a destination panel, a payment profile selector and a sliding panel
 * of travel program buttons. Camera idle events drive most of the work: they set or refresh the
 * pickup address, hand addresses that still need a description to a background resolver thread
 * through a one-slot array, and request transit stops, parkings and mobility vehicles per travel
 * program, whose callbacks repaint map markers on the UI thread. Changing the payment profile
 * rebuilds the travel program grid, the promos badge and the markers. Once pickup and destination
 * both have coordinates, the booking is validated and the planner is opened. After close(),
 * resumeScene only navigates back.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.carbookings.SyncBookingsProcessCallback;
import com.caldalio.umabase.controller.callbacks.mobility.GetMobilityVehicleListCallback;
import com.caldalio.umabase.controller.callbacks.parking.SearchParkingsForBookingCallback;
import com.caldalio.umabase.controller.callbacks.transit.GetTransitStopsCallback;
import com.caldalio.umabase.controller.callbacks.user.GetPromosCallback;
import com.caldalio.umabase.customization.AppCustomization;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.booking.BookingValidation;
import com.caldalio.umabase.model.mobility.MobilityBooking;
import com.caldalio.umabase.model.mobility.MobilityVehicle;
import com.caldalio.umabase.model.mobility.MobilityVehicleList;
import com.caldalio.umabase.model.parking.Parking;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.PromosInfo;
import com.caldalio.umabase.model.user.TravelProgram;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.navmenu.NavigationMenuAction;
import com.caldalio.umabase.ui.navmenu.OnActionIconReadyListener;
import com.caldalio.umabase.ui.ppselector.PPSelector;
import com.caldalio.umabase.ui.ppselector.PPSelectorCallback;
import com.caldalio.umabase.ui.scenes.IBookingPaymentMethodUpdateListenerScene;
import com.caldalio.umabase.ui.scenes.ILocationScene;
import com.caldalio.umabase.ui.scenes.IMapScene;
import com.caldalio.umabase.ui.scenes.IUserUpdateListenerScene;
import com.caldalio.umabase.ui.scenes.mobility.util.MobilityHelper;
import com.caldalio.umabase.ui.scenes.mobility.util.MobilityHomeState;
import com.caldalio.umabase.ui.scenes.parkingbooking.IParkingLocationProviderScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.util.ParkingBookingHelper;
import com.caldalio.umabase.ui.scenes.transferbooking.AbstractBookingMapScene;
import com.caldalio.umabase.ui.scenes.transferbooking.IBookingUpdateListenerScene;
import com.caldalio.umabase.ui.scenes.transferbooking.util.BookingStateHelper;
import com.caldalio.umabase.ui.scenes.transit.ITransitSupplierTypeConfigListenerScene;
import com.caldalio.umabase.ui.scenes.transit.util.TransitHelper;
import com.caldalio.umabase.ui.util.AddressSelectionListener;
import com.caldalio.umabase.ui.util.DialogUtils;
import com.caldalio.umabase.ui.util.DisplayUtils;
import com.caldalio.umabase.ui.util.MapHelper;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.ComparationUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.ResultsByTravelProgram;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Many callbacks implemented here arrive off the UI thread (promos, sync, stops, parkings,
 * vehicles, geocoding), so each one posts its view work through tuiController.runOnUIThread; the
 * map and panel listeners are registered in the constructor and in onMapReady.
 */
public class StdHomeScene3 extends AbstractBookingMapScene implements LocationSource, View.OnClickListener, StdPaymentProfilesScene.OnPaymentProfileSelectionListener, AddressSelectionListener, IBookingPaymentMethodUpdateListenerScene, IBookingUpdateListenerScene, SyncBookingsProcessCallback, ILocationScene, MapHelper.MapHelperCallback, PPSelectorCallback, IParkingLocationProviderScene, SlidingUpPanelLayout.PanelSlideListener, IUserUpdateListenerScene, GoogleMap.OnCameraIdleListener, GetTransitStopsCallback, GoogleMap.OnMarkerClickListener, SearchParkingsForBookingCallback, GetMobilityVehicleListCallback, IMapScene, ITransitSupplierTypeConfigListenerScene, GetPromosCallback {

    /**
     * Key written into lastMapReqTSByTP when a mobility error carries a null travel program id, so
     * the "allow retries" reset still has a key to store.
     */
    private static final long GENERIC_MOBILITY_TP = -2;
    /**
     * Set only by close(); camera moves, pauseScene, resumeScene and onSyncBookingsOK read it so a
     * closed scene stops acting. volatile because background callbacks read it.
     */
    volatile boolean closed = false;

    /**
     * One-slot handoff to the resolver thread: onCameraIdle stores the newest address under this
     * array's monitor and calls notifyAll. A later write replaces a pending one, so only the
     * latest camera target waits to be resolved.
     */
    private final BookingAddress[] addressToProcess = new BookingAddress[1];
    /**
     * The task and its thread are created only in onMapReady when the map loads successfully, so
     * both stay null otherwise and _stopAddressResolver checks for that.
     */
    private AddressResolverTask addressResolverTask;
    private Thread addressResolverThread;

    /**
     * volatile because the promos, booking and geocoder callbacks read it from other threads; the
     * constructor tries to ensure it is non-null, but the tuiController.startNewBooking result may
     * still be null.
     */
    private volatile Booking booking;

    private View mapBottom;
    private ImageButton btnMyLocation;

    /**
     * False until the first _moveCamera call, which ignores its zoom and animation arguments and
     * jumps straight to zoom 17 so the map never animates from its default world view.
     */
    private boolean cameraInitialized;
    private OnLocationChangedListener locationChangedListener;

    private ViewGroup panelDest;
    private View panelMarkerInfo;
    private ViewGroup panelMarkerCanParkHereInfo;
    private TextView txtPickup;
    private SlidingUpPanelLayout slidingPanel;
    private PPSelector ppSelector;
    private View panelBtnPromo;
    private TextView txtBtnPromoBadge;
    private volatile BookingAddress currentPickupAddress;
    private TextView etDest;
    /**
     * Once true, location fixes in locationChanged no longer move the camera. _updatePickupAddress
     * sets it for any pickup change not caused by a fix, and onMapReady sets it when the booking
     * already has a pickup.
     */
    private boolean userEnteredLocation;
    /**
     * One-shot marker set by locationChanged before it moves the camera; the next
     * _updatePickupAddress consumes it instead of setting userEnteredLocation, so a GPS-driven
     * pickup does not count as user entry.
     */
    private boolean isCameraChangeByLocationFix;

    /**
     * Set at the start of _processBooking so a second pickup or destination update cannot start
     * another run while a prior one is still going through its checks.
     */
    private volatile boolean processingPrebooking = false;

    private volatile GoogleMap map;
    private volatile MapView mapView;
    private volatile MapHelper mapHelper;
    private TextView txtMenuIconBadge;

    /**
     * Stops resolveUserLocationPickupAddress from starting a second geocoder lookup while one is
     * pending; cleared on the UI thread when the lookup finishes, whether or not it found a
     * description.
     */
    private volatile boolean isResolvingUnsolvedCurrentUserLocation = false;
    /**
     * Latest results per travel program id for each marker kind; callbacks update one program's
     * entry and repaint from the combined list, and onMarkerClick reads them back to find the
     * program that returned a tapped item.
     */
    private volatile ResultsByTravelProgram<Parking> parkingsByTP = new ResultsByTravelProgram<>(64);
    private volatile ResultsByTravelProgram<TransitBusStop> stopsByTP = new ResultsByTravelProgram<>(64);
    private volatile ResultsByTravelProgram<MobilityVehicle> vehiclesByTP = new ResultsByTravelProgram<>(64);
    /**
     * Last request time in milliseconds per travel program id, shared by the transit (500 ms),
     * parking and mobility (2000 ms) throttles in onCameraIdle. Error callbacks write 0 so the
     * next camera idle may retry.
     */
    private HashMap<Long, Long> lastMapReqTSByTP = new HashMap<>(12);
    /**
     * Markers currently on the map for each kind, kept so a repaint can remove the previous set
     * first; each list is locked on itself while it changes.
     */
    private final ArrayList<Marker> busStopMarkers = new ArrayList<>(128);
    private final ArrayList<Marker> parkingMarkers = new ArrayList<>(128);
    private final ArrayList<Marker> mobilityMarkers = new ArrayList<>(128);

    /**
     * True when the selected payment profile has an on-street parking travel program; computed in
     * _updatePP and read by _updatePickupAddress.
     */
    private volatile boolean enableShowCanParkAtPickup;

    public StdHomeScene3(TakseeUIController tuiController) {
        // Reuses the controller's current booking if there is one, else starts a new one; when
        // both give null nothing else is built, mapView stays null, and resumeScene then skips its
        // work.
        super(tuiController, R.layout.scn_std_home3, 0, -1, 0, false);

        this.booking = tuiController.getCurrentBooking();
        if(this.booking == null){
            this.booking = tuiController.startNewBooking();
        }
        //If a booking is open
        if(this.booking != null) {
            //Map
            mapView = (MapView) findViewById(R.id.bookingmap3_map);
            // MapHelper reports back through onMapReady, which is where the map listeners, the
            // resolver thread and the initial camera position are set up.
            mapHelper = new MapHelper(tuiController, mapView, this);

            //Panels
            mapBottom = findViewById(R.id.bookingmap3_v_mapbottom);
            slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.bookingmap3_slidinguppanel);
            // A transparent covered fade keeps the map fully visible behind the expanded sliding
            // panel; the scene registers itself to recompute map padding when the panel state
            // changes.
            slidingPanel.setCoveredFadeColor(Color.TRANSPARENT);
            slidingPanel.addPanelSlideListener(this);

            //Btns
            ImageButton btnMenu = (ImageButton) findViewById(R.id.bookingmap3_btn_menu);
            btnMenu.setOnClickListener(this);

            btnMyLocation = (ImageButton) findViewById(R.id.bookingmap3_btn_mylocation);
            btnMyLocation.setOnClickListener(this);
            btnMyLocation.setImageDrawable(SceneUtils.tintDrawableWithPrimaryColor(getContext(), R.drawable.ic_map_mylocation));
            // With no location permission the my-location button stays hidden here; onCameraIdle
            // also checks the permission before showing it.
            if(!tuiController.hasLocationPermission()){
                btnMyLocation.setVisibility(View.INVISIBLE);
            }

            User currentUser = tuiController.getCurrentUser();
            View btnFilterOff = findViewById(R.id.bookingmap3_btn_filter_off);
            View btnFilterOn = findViewById(R.id.bookingmap3_btn_filter_on);
            // Both filter buttons are hidden when there is no user or the user has none of
            // parking, transit or mobility enabled. Otherwise exactly one of them is shown and
            // clickable: "on" when any service is filtered on the home map, "off" when none is.
            if(currentUser == null ||
                    !(currentUser.isEnableParkingBookings() || currentUser.isEnableTransit() || currentUser.isEnableMobility())){
                btnFilterOff.setVisibility(View.INVISIBLE);
                btnFilterOn.setVisibility(View.INVISIBLE);
            }else{
                if(tuiController.getUiConfigManager().isAnyServiceFilteredOnHomeMap()){
                    btnFilterOff.setVisibility(View.INVISIBLE);
                    btnFilterOn.setOnClickListener(this);
                }else{
                    btnFilterOn.setVisibility(View.INVISIBLE);
                    btnFilterOff.setOnClickListener(this);
                }
            }

            ImageButton btnHelp = (ImageButton) findViewById(R.id.bookingmap3_btn_help);
            if(tuiController.getUICustomization().isEnableHelpOnMapScene()) {
                btnHelp.setOnClickListener(this);

                int helpIconResId = tuiController.getUICustomization().getCustomHelpIconResId();
                // A custom help icon resource id of 0 means none is configured, so the built-in
                // help icon tinted with the primary color is used.
                if(helpIconResId != 0){
                    btnHelp.setImageResource(helpIconResId);
                }else{
                    btnHelp.setImageDrawable(SceneUtils.tintDrawableWithPrimaryColor(getContext(), R.drawable.ic_map_help));
                }
            }else{
                btnHelp.setVisibility(View.GONE);
            }

            findViewById(R.id.bookingmap3_img_dest_icon).setOnClickListener(this);
            panelDest = (ViewGroup) findViewById(R.id.bookingmap3_panel_dest);
            panelDest.setOnClickListener(this);

            panelMarkerInfo = findViewById(R.id.bookingmap3_panel_markerinfo);
            panelMarkerInfo.setOnClickListener(this);

            panelMarkerCanParkHereInfo = (ViewGroup) findViewById(R.id.bookingmap3_markerinfo_panel_canparkhere);
            // Starts hidden and is not shown anywhere in this class.
            panelMarkerCanParkHereInfo.setVisibility(View.GONE);

            txtPickup = (TextView) findViewById(R.id.bookingmap3_txt_markerinfo_address);

            //Time
            _setBookingTime(booking.getPickupTS());

            //Selector
            View root = findViewById(R.id.bookingmap3_panel_ppselector_root);
            ViewGroup panelPPCurrent = (ViewGroup) root.findViewById(R.id.bookingmap3_panel_ppselector_selected);
            LinearLayout panelPPMenu = (LinearLayout) root.findViewById(R.id.bookingmap3_panel_ppselector_menu);
            // _getAllPPs gives null when no user is logged in; the selector is built from that and
            // later refreshed by _updatePP and onUserUpdated.
            PaymentProfile allPPs[] = _getAllPPs();
            ppSelector = new PPSelector(tuiController, panelPPCurrent, panelPPMenu, allPPs, null, this);

            ImageButton btnPromo = (ImageButton) findViewById(R.id.bookingmap3_btn_promos);
            btnPromo.setOnClickListener(this);

            panelBtnPromo = findViewById(R.id.bookingmap3_panelbtn_promos);
            txtBtnPromoBadge =(TextView) findViewById(R.id.bookingmap3_txt_btnpromosbadge);
            // Hides the promos button until promos for the selected profile are known; _updatePP
            // just below triggers the cache or server lookup through _refreshPromosInfo.
            _updatePromosInfo(null);

            // Called with newUserSelection false, so no profile-selected event is sent, the
            // default travel program flag is kept, and no debt check is scheduled for the profile
            // restored from the booking.
            _updatePP(booking.getPaymentProfileId(), false);

            // The existing pickup is kept as current only if it has both coordinates and a
            // description; otherwise the first camera idle builds a new one.
            if(booking.getPickup() != null && booking.getPickup().hasCoords() && ValidationUtils.isNoEmpty(booking.getPickup().getDesc())){
                currentPickupAddress = booking.getPickup();
            }

            //Address
            etDest = (TextView) findViewById(R.id.bookingmap3_et_dest);
            // A destination with coordinates and a description makes the destination panel
            // visible; _updatePP may hide the panel again if the profile has no planner-compatible
            // travel program.
            if(booking.getDestination() != null && booking.getDestination().hasCoords() && ValidationUtils.isNoEmpty(booking.getDestination().getDesc())){
                panelDest.setVisibility(View.VISIBLE);
                etDest.setVisibility(View.VISIBLE);
                etDest.setText(booking.getDestination().getDesc());
            }

            txtMenuIconBadge = (TextView)findViewById(R.id.bookingmap3_txt_btnmenubadge);
            _updateActiveBookingsCount(tuiController.getCountActiveBookings());

            // Active bookings are synced in the background only when the controller says they are
            // not yet synchronized; onSyncBookingsOK marks them synchronized and refreshes the
            // menu badge.
            if(!tuiController.areBookingsSynchronized()) {
                final SyncBookingsProcessCallback callback = this;
                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        tuiController.getAppController().getTransferBookingManager().processSyncActiveBookings(callback, StdHomeScene3.this.getContext(), true);
                    }
                });
            }

            // Waits 900 ms before measuring, giving the layout time to settle so the grip and
            // panel positions read by _adjustBottomPadding are final.
            _adjustBottomPaddingAfterDelay("init", 900);
        }
    }

    /**
     * Needs both a current user and a logged-in state; otherwise returns null, which the selector
     * receives as an empty profile list.
     */
    private PaymentProfile[] _getAllPPs() {
        return tuiController.getCurrentUser() != null && tuiController.isUserLoggedIn() ? tuiController.getCurrentUser().getPaymentProfiles() : null;
    }

    @Override
    public void close(){
        // Flag goes first so camera moves and sync callbacks already running on other threads stop
        // acting before the map references below are cleared.
        closed = true;

        _stopAddressResolver();

        tuiController.stopUILocationTracking();

        // Free up resources
        if(map != null){
            // Removing this scene as location source and disabling the my-location layer before
            // dropping the map reference stops the map from calling activate or deactivate on a
            // closed scene.
            map.setLocationSource( null);
            map.setMyLocationEnabled(false);
            map = null;
        }
        if (mapView != null) {
            mapView.onStop();
            mapView = null;
        }
    }

    @Override
    public void pauseScene() {
        super.pauseScene();
        tuiController.stopUILocationTracking();
        // mapHelper may be non-null even when closed, so the closed check avoids pausing a map
        // view that close() already stopped.
        if(mapHelper!=null && !closed) {
            mapHelper.onPause();
        }
    }

    @Override
    public void resumeScene(){
        // A closed scene cannot be resumed in place, so it navigates back instead.
        if (closed) {
            tuiController.backToPrevState();
        } else if (mapView != null) {
            // The booking is either recreated or pushed back to the transfer booking manager as
            // the current one, since another scene may have replaced it while this one was paused;
            // the refresh that follows updates the badge and promos for it.
            if (booking == null) {
                booking = tuiController.startNewBooking();
            } else {
                tuiController.getAppController().getTransferBookingManager()._restoreCurrentBooking(booking);
            }

            onBookingUpdated(booking, null, false);
            tuiController._requestUILocationTracking();

            if (mapHelper != null) {
                mapHelper.onStart();
            }
        }
    }

    /**
     * synchronized with activate and deactivate so the forwarded listener cannot be swapped in the
     * middle of a fix.
     */
    @Override
    public synchronized void locationChanged(Location location) {
        if(location == null){
            return;
        }
        //Forward to the map
        if(locationChangedListener != null){
            locationChangedListener.onLocationChanged(location);
        }

        // Camera follows the fix only until the user has picked or dragged to a pickup; the flag
        // tells the resulting pickup update that it came from the fix.
        if (!userEnteredLocation) {
            isCameraChangeByLocationFix = true;
            _moveCamera(location.getLatitude(), location.getLongitude(), true, true);
        }
    }

    /**
     * Silently does nothing before onMapReady or after close(). With cameraInitialized set,
     * wantedZoom picks zoom 17 or keeps the current zoom and animate picks animateCamera or
     * moveCamera; the very first call always uses moveCamera at zoom 17, tilt 0 and bearing 0.
     */
    private void _moveCamera(double wantedLat, double wantedLon, boolean wantedZoom, boolean animate) {
        if(map == null || closed){
            return;
        }

        LatLng pos = new LatLng(wantedLat, wantedLon);
        if (cameraInitialized) {
            CameraUpdate cu;
            if(wantedZoom) {
                cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(pos, 17.0f, 0, 0));
            }else{
                cu = CameraUpdateFactory.newLatLng(pos);
            }
            if(animate) {
                map.animateCamera(cu);
            }else{
                map.moveCamera(cu);
            }
        } else {
            cameraInitialized = true;
            CameraUpdate cu = CameraUpdateFactory.newCameraPosition(new CameraPosition(pos, 17.0f, 0, 0));
            map.moveCamera(cu);
        }
    }

    /**
     * Calls stop() on the task, then interrupts its thread to end any wait; exceptions from the
     * interrupt are ignored so close() always continues.
     */
    private void _stopAddressResolver(){
        if(addressResolverTask != null){
            addressResolverTask.stop();
            try{
                addressResolverThread.interrupt();
            }catch(Exception e){}
        }
    }

    @Override
    public synchronized void activate(OnLocationChangedListener listener) {
        locationChangedListener = listener;
    }

    @Override
    public synchronized void deactivate() {
        locationChangedListener = null;
    }

    /**
     * Only acts on the UI when the address is still the current pickup (identity comparison), so
     * results for older camera targets are dropped. The check is repeated inside the runnable
     * because the pickup may change before it runs; the resolving flag is cleared either way.
     */
    @Override
    protected void _onResolvedAddress(final BookingAddress address){
        if(address == currentPickupAddress){
            tuiController.runOnUIThread(new Runnable(){
                @Override
                public void run(){
                    if(currentPickupAddress != null && currentPickupAddress == address && currentPickupAddress.getDesc() != null){
                        _updatePickupAddress(currentPickupAddress);
                    }
                }
            });
        }
        if(address != null){
            address.setResolving(false);
        }
    }

    /**
     * Runs on the UI thread. Writes the pickup into the booking and calls _checkNavigation;
     * returns its result, false when the destination is missing, and only then tries the
     * can-park-here check if the profile supports on-street parking.
     */
    private boolean _updatePickupAddress(BookingAddress ad) {
        if(isCameraChangeByLocationFix){
            isCameraChangeByLocationFix = false;
        }else{
            userEnteredLocation = true;
        }
        txtPickup.setText(ad.getDesc());
        booking.setPickup(ad);
        boolean ok = _checkNavigation();
        if(!ok && enableShowCanParkAtPickup){
            _updateCanParkAtPickupLocation(ad);
        }
        return ok;
    }

    protected boolean _destAddressUpdated(){
        return _checkNavigation();
    }

    /**
     * True only when both pickup and destination have coordinates. A pickup still marked as an
     * unsolved current user location is geocoded first; that lookup calls _updatePickupAddress
     * with the described address, which comes back here and then reaches _processBooking.
     */
    private boolean _checkNavigation() {
        boolean ok = booking != null && booking.getPickup() != null && booking.getPickup().hasCoords()
                && booking.getDestination() != null && booking.getDestination().hasCoords();
        if(ok){
            if(booking.getPickup().isUnsolvedCurrentUserLocation()) {
                resolveUserLocationPickupAddress();
            }else {
                _processBooking();
            }
        }
        return ok;
    }

    @Override
    public void onClick(View v) {
        // Each view id maps to one action; the pickup panel opens the address selector around the
        // current pickup, using the destination coordinates from _getRefDestinationLat and
        // _getRefDestinationLon as reference.
        final int id = v.getId();
        if(id == R.id.bookingmap3_panel_markerinfo) {
            tuiController.getAppController().getUsageStatsManager().trackHomeSeachPickup(currentPickupAddress != null ? currentPickupAddress.getDesc() : null);
            tuiController.getNavigationController().gotoStdAddressSelector(getString(R.string.bookingmap_pickupHint), currentPickupAddress, this, null, false, _getPaymentAccountForAddressSelector(), true, _getRefDestinationLat(booking), _getRefDestinationLon(booking));
        }else if(id == R.id.bookingmap3_panel_dest) {
            _openDestinationSelector();
        }else if(id == R.id.bookingmap3_img_dest_icon) {
            _openDestinationSelector();
        }else if(id == R.id.bookingmap3_btn_menu) {
            tuiController.openNavMenu();
        }else if (id == R.id.bookingmap3_btn_mylocation) {
            _showCurrentUserLocation();
        }else if (id == R.id.bookingmap3_btn_help) {
            tuiController.getUICustomization().showCustomHelp(tuiController);
        }else if (id == R.id.bookingmap3_btn_filter_off || id == R.id.bookingmap3_btn_filter_on) {
            // Uses the booking's profile id, or 0 with no booking; if the user or that profile is
            // missing, the click does nothing.
            long ppId = booking == null ? 0 : booking.getPaymentProfileId();

            User user = tuiController.getCurrentUser();
            if(user != null){
                PaymentProfile pp = user.getPaymentProfile(ppId);
                if(pp != null) {
                    tuiController.getNavigationController().gotoHomeMapConfig(pp);
                }
            }
        } else if (id == R.id.bookingmap3_btn_promos) {
            if(booking != null) {
                tuiController.getNavigationController().gotoPromos(booking.getPaymentProfileId(), null);
            }
        }
    }

    /**
     * Returns the company id of the booking's payment profile for the address selector, or 0 when
     * there is no booking, user or matching profile.
     */
    private long _getPaymentAccountForAddressSelector() {
        if(booking != null){
            User currentUser = tuiController.getCurrentUser();
            if(currentUser != null) {
                PaymentProfile paymentProfile = currentUser.getPaymentProfile(booking.getPaymentProfileId());
                if (paymentProfile != null) {
                    return paymentProfile.getIdCompany();
                }
            }
        }
        return 0;
    }

    private void _showCurrentUserLocation() {
        Location currentUserLoc = tuiController.getLastLocation();
        // A last location at exactly 0,0 is treated as no fix, so the camera does not jump there.
        if(currentUserLoc != null && (currentUserLoc.getLatitude() != 0 || currentUserLoc.getLongitude() != 0))
            _moveCamera(currentUserLoc.getLatitude(), currentUserLoc.getLongitude(), true, true);
    }

    /**
     * Order matters: the re-entry guard, then web authentication, then the destination
     * requirement, login, validation of the user, validateBooking, and only then the planner. Each
     * failing branch clears processingPrebooking before showing its dialog, alert or toast, so a
     * later pickup or destination change can try again.
     */
    private synchronized void _processBooking() {
        if(processingPrebooking){
            return;
        }

        setProcessingPrebooking(true);

        // A non-null URL sends the user to web authentication and removes the address selector
        // state from the navigation stack.
        String webAuthUrl = _getWebAuthURL(booking);
        if(webAuthUrl != null){
            tuiController.getNavigationController().gotoWebAuthentication(webAuthUrl, null, null, false);
            tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDRESSSELECTOR);
            return;
        }

        // When the controller says this booking needs no destination, the destination is cleared
        // before validation.
        if(!tuiController.askForDestination(booking)){
            booking.setDestination(null);
        }

        if(!tuiController.isUserLoggedIn()){
            setProcessingPrebooking(false);

            AlertDialog.Builder ad = DialogUtils.getAlertBuilder(tuiController.getActivity());
            ad.setTitle(R.string.bookingmap_error_noUser_title);
            ad.setMessage(getString(R.string.bookingmap_error_noUser_msg));
            ad.setIcon(R.drawable.ic_dialog_warn);
            ad.setPositiveButton(R.string.bookingmap_error_noUser_loginAction, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    tuiController.getNavigationController().goToLogin(null, false);
                }
            });
            ad.setNegativeButton(R.string.bookingmap_error_noUser_signupAction, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    tuiController.getNavigationController().goToSignUpStart(null);
                }
            });
            ad.show();
            return;
        }else if (!tuiController.getCurrentUser().isValidated()) {
            setProcessingPrebooking(false);

            tuiController.showAlert(R.string.bookingmap_error_userNotValidated_title, getString(R.string.bookingmap_error_userNotValidated_msg), TakseeUIController.MSGTYPE_WARNING, new Runnable(){
                @Override
                public void run(){
                    tuiController.getNavigationController().goToSignUpConfirmationCodeStep();
                }
            });
            return;
        }
        // validateBooking is called with false as its second argument; a profile-incomplete error
        // gets a dedicated screen for the booking's profile, any other error a toast.
        BookingValidation validation = validateBooking(booking, false);
        String error = validation.getError();
        if(error != null){
            setProcessingPrebooking(false);
            if(validation.isProfileIncompleteError()) {
                BookingStateHelper.showProfileIncompleteBookingError(tuiController, validation.getError(), booking.getPaymentProfileId());
            }else{
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
            return;
        }
        // The shared flag comes from app customization, set right before opening the planner.
        if(booking != null){
            booking.setShared(AppCustomization.get(getContext()).enableSharedBookings());
        }
        tuiController.getNavigationController().gotoPlanner();
    }

    /**
     * Coordinates are copied into finals before the background lookup so later pickup changes
     * cannot alter what is geocoded. An empty description shows an error toast; otherwise a new
     * address with the same coordinates goes through _updatePickupAddress on the UI thread.
     */
    private synchronized void resolveUserLocationPickupAddress() {
        if(!isResolvingUnsolvedCurrentUserLocation && booking.getPickup() != null && booking.getPickup().isUnsolvedCurrentUserLocation()){
            isResolvingUnsolvedCurrentUserLocation = true;
            final double lat = booking.getPickup().getLatitude();
            final double lon = booking.getPickup().getLongitude();
            AsyncUtils.execute(new Runnable(){
                @Override
                public void run(){
                    String desc = StdHomeScene3.this.tuiController.getAppController().getGeoCoderManager().geoCoderInverseLookup(lat, lon);
                    tuiController.runOnUIThread(new Runnable(){
                        @Override
                        public void run(){
                            if(StringUtils.isEmpty(desc)){
                                StdHomeScene3.this.tuiController.showToast(R.string.bookingmap_error_unresolvedPickup, true, TakseeUIController.MSGTYPE_ERROR);
                            }else{
                                BookingAddress ad = new BookingAddress(desc, lat, lon);
                                _updatePickupAddress(ad);
                            }
                            isResolvingUnsolvedCurrentUserLocation = false;
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds a Location from the pickup coordinates as a search reference for the destination
     * selector, or null when there is no pickup with coordinates; the GPS provider name is only a
     * label.
     */
    private Location _getReferenceLocationForDestSearch(){
        if(booking != null){
            BookingAddress pickup = booking.getPickup();
            if(pickup != null && pickup.hasCoords()) {
                Location refPos = new Location(LocationManager.GPS_PROVIDER);
                refPos.setLatitude(pickup.getLatitude());
                refPos.setLongitude(pickup.getLongitude());
                return refPos;
            }
        }
        return null;
    }

    @Override
    public void onPaymentProfileSelected(long idProfile) {
        _updatePP(idProfile, true);
    }

    /**
     * changed is computed before the booking is updated, and it controls the profile event, the
     * delayed debt check and the marker refresh. A newPPId of 0 or less, or a missing user, gives
     * a null profile, which hides the destination panel and clears the travel program grid.
     */
    private void _updatePP(final long newPPId, boolean newUserSelection) {
        User user = tuiController.getCurrentUser();
        boolean changed = newPPId != booking.getPaymentProfileId();

        final PaymentProfile pp = user != null && newPPId > 0 ? user.getPaymentProfile(newPPId) : null;
        if(newUserSelection && pp != null){
            _dispatchProfileSelectedAtHomeEvent(newPPId, pp.isBusinessProfile(), changed);
        }

        // Only touches the selector when its selection differs. An empty selector is refreshed
        // with the full list; a failed setSelectedProfile is also treated as a stale list and
        // refreshed.
        if(ppSelector != null) {
            if (newPPId != ppSelector.getSelectedPPId()) {
                if (ppSelector.getCount() == 0) {
                    ppSelector.refreshProfiles(_getAllPPs(), pp);
                } else {
                    boolean ok = ppSelector.setSelectedProfile(pp, newUserSelection);
                    if (!ok) {
                        ppSelector.refreshProfiles(_getAllPPs(), pp);
                    }
                }
            }
        }

        // The booking's travel program becomes the profile's first transfer program, or 0 when
        // there is none.
        final TravelProgram tpToset = pp == null ? null : pp.findFirstTransferTravelProgram();
        booking.setPaymentProfileId(newPPId);

        enableShowCanParkAtPickup = pp != null && pp.findFirstOnStreetParkingTravelProgram() != null;
        
        long oldTPId = booking.getTravelProgramId();
        booking.setTravelProgramId(tpToset == null ? 0 :tpToset.getId());
        booking.setBusinessBooking(pp != null && pp.isBusinessProfile());

        // A user choice that switches to a different first transfer program clears the booking's
        // default travel program flag; for example an old program id of 5 and a new one of 7
        // clears it, while 5 to 5 keeps it.
        if(newUserSelection){
            if(booking.isDefaultTravelProgram() && tpToset != null && tpToset.getId()>0 && tpToset.getId() != oldTPId) {
                booking.setDefaultTravelProgram(false);
            }
        }

        // The destination panel is shown only when the profile has a planner-compatible travel
        // program; this must run before _updateTravelPrograms, which measures the panel's
        // visibility.
        if(pp != null && pp.hasAnyPlannerCompatibleTP()){
            panelDest.setVisibility(View.VISIBLE);
        }else {
            panelDest.setVisibility(View.GONE);
        }

        _updateTravelPrograms(pp, pp == null ? null : pp.getSupportedTravelPrograms(), true);

        _checkNavigation();

        // After a user switch to a different profile, waits one second in the background, then
        // checks for payment debt on the UI thread; a failed sleep or check is ignored.
        if(pp != null && changed && newUserSelection) {
            final PaymentProfile auxPP = pp;
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run(){
                    try{
                        Thread.sleep(1000);
                        tuiController.runOnUIThread(new Runnable(){
                            @Override
                            public void run() {
                                tuiController.getAppController().getCommonBookingManager().checkForPaymentDebt(auxPP);
                            }
                        });
                    }catch(Exception e){}
                }
            });
        }

        // Calling onCameraIdle directly re-requests and repaints markers for the new profile's
        // travel programs without waiting for the camera to move.
        if(changed){
            onCameraIdle();
        }

        _refreshPromosInfo(newPPId);
    }

    /**
     * Does nothing when promos are disabled. A cached value is shown at once; otherwise a
     * background server request reports to onGetPromosInfoOk.
     */
    private void _refreshPromosInfo(final long paymentProfileId){
        if(tuiController.getAppCustomization().isEnablePromos()){
            PromosInfo promosInfo = tuiController.getAppController().getCommonBookingManager().getCachedPromosInfo(paymentProfileId);
            if(promosInfo != null){
                _updatePromosInfo(promosInfo);
            }else{
                final GetPromosCallback callback = this;
                AsyncUtils.execute(new Runnable(){
                    public void run() {
                        tuiController.getAppController().getCommonBookingManager().getPromosInfoFromServer(getContext(), paymentProfileId, callback);
                    }
                });
            }
        }
    }

    /**
     * Null or empty info hides the promos button. Otherwise it is shown, and the badge shows the
     * count only when it is above 0, so a count of 0 leaves a button with no badge.
     */
    private void _updatePromosInfo(PromosInfo promosInfo) {
        if(promosInfo == null || promosInfo.isEmpty()){
            panelBtnPromo.setVisibility(View.INVISIBLE);
        }else{
            panelBtnPromo.setVisibility(View.VISIBLE);

            int badgeCount = promosInfo.getPromosCount();
            if(badgeCount > 0) {
                txtBtnPromoBadge.setVisibility(View.VISIBLE);
                String sBadgeCount = Integer.toString(badgeCount);
                txtBtnPromoBadge.setText(sBadgeCount);
            }else{
                txtBtnPromoBadge.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onGetPromosInfoOk(final long ppId, final PromosInfo promosInfo){
        tuiController.getAppController().getCommonBookingManager().putCachedPromosInfo(ppId, promosInfo);
        tuiController.runOnUIThread(new Runnable(){
            @Override
            public void run(){
                if(StdHomeScene3.this.booking != null && StdHomeScene3.this.booking.getPaymentProfileId() == ppId){
                    _updatePromosInfo(promosInfo);
                }
            }
        });
    }

    @Override
    public void onGetPromosInfoError(long ppId, String detailedError){
    }

    /**
     * Buttons go in rows of four: row one takes programs 0 to 3; when there are more than 4, row
     * two takes 4 to 7 and pads with blank buttons; beyond 8, row three takes 8 to 11 the same
     * way. For 6 programs that is 4 buttons, then 2 plus 2 blanks, and no third row; programs past
     * index 11 get no button.
     */
    private void _updateTravelPrograms(PaymentProfile pp, TravelProgram travelPrograms[], boolean validatePosition) {
        LinearLayout panelTps1 = (LinearLayout) findViewById(R.id.bookingmap3_panel_tprograms1);
        LinearLayout panelTps2 = (LinearLayout) findViewById(R.id.bookingmap3_panel_tprograms2);
        LinearLayout panelTps3 = (LinearLayout) findViewById(R.id.bookingmap3_panel_tprograms3);

        panelTps1.removeAllViews();
        panelTps2.removeAllViews();
        panelTps3.removeAllViews();

        // The grid stays empty when there is no profile, no programs, or a single program that is
        // a transfer one.
        boolean anyCompatibleTP = pp != null && travelPrograms != null && travelPrograms.length > 0 && !_isOnlyOneTransferTP(travelPrograms);
        if(anyCompatibleTP) { //Unless the only TP is a transfer one
            for(int i = 0; i < travelPrograms.length && i<4; i++) {
                _addTPButton(panelTps1, travelPrograms[i], pp);
            }
            if(travelPrograms.length>4){
                for(int i=4; i<8; i++){
                    if(i<travelPrograms.length) {
                        _addTPButton(panelTps2, travelPrograms[i], pp);
                    }else{
                        _addTPButton(panelTps2, null, pp);
                    }
                }
            }
            if(travelPrograms.length>8){
                for(int i=8; i<12; i++){
                    if(i<travelPrograms.length) {
                        _addTPButton(panelTps3, travelPrograms[i], pp);
                    }else{
                        _addTPButton(panelTps3, null, pp);
                    }
                }
            }
        }

        // Each part is measured with UNSPECIFIED specs to get its natural height. Collapsed height
        // is the grip plus the destination panel when visible; panelH2 adds rows one and two; the
        // total adds row three.
        View viewGrip = findViewById(R.id.bookingmap3_panel_scrollgrip);
        viewGrip.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int panelCollapsedHeight = viewGrip.getMeasuredHeight();

        boolean destVisible = panelDest.getVisibility() == View.VISIBLE;
        if(destVisible) {
            panelDest.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            panelCollapsedHeight += panelDest.getMeasuredHeight();
        }

        panelTps1.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int panelH2 = panelCollapsedHeight + panelTps1.getMeasuredHeight();

        panelTps2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        panelH2 += panelTps2.getMeasuredHeight();

        panelTps3.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int panelTotalHeight = panelH2 + panelTps3.getMeasuredHeight();

        // The collapsed panel gets an extra 20 dp when the destination panel is visible.
        int minPanelContentHeight = destVisible ? DisplayUtils.dp2px(getContext().getResources(), 20) : 0;
        slidingPanel.setPanelHeight(minPanelContentHeight + panelCollapsedHeight);
        if(anyCompatibleTP){
            // With up to 8 programs the panel opens fully. With 9 or more it anchors below the
            // third row: with a collapsed height of 100 px and three 80 px rows, panelH2 is 260,
            // the total is 340, and the anchor is about 0.76.
            if(travelPrograms.length < 9){
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }else {
                slidingPanel.setAnchorPoint((float) panelH2 / (float) panelTotalHeight);
                if (validatePosition) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                }
            }
        }

        _adjustBottomPaddingAfterDelay("update TPs", 400);
    }

    /**
     * True only for an array with exactly one program whose type is transfer.
     */
    private boolean _isOnlyOneTransferTP(TravelProgram[] tps) {
        boolean oneTPTransfer = tps.length == 1 && tps[0].isTransferType();
        return oneTPTransfer;
    }

    /**
     * A null program, or one for which the controller builds no nav menu action, gives a blank,
     * non-clickable cell, so the rows keep their four-column layout.
     */
    private void _addTPButton(LinearLayout panelTps1, final TravelProgram tp, PaymentProfile pp) {
        View item = tuiController.inflateView(R.layout.item_home_tp, panelTps1, true);
        final TextView label = (TextView) item.findViewById(R.id.itemhometp_txt);
        final ImageView icon = (ImageView) item.findViewById(R.id.itemhometp_icon);
        if(tp == null) {
            label.setText("");
            icon.setImageDrawable(null);
            item.setClickable(false);
        }else {
            // The icon can arrive later through the listener, possibly off the UI thread, so it is
            // set inside runOnUIThread.
            final NavigationMenuAction action = tuiController._buildNavMenuActionForTravelProgram(pp, tp, new OnActionIconReadyListener() {
                @Override
                public void onActionIconReady(final Drawable drawable) {
                    tuiController.runOnUIThread(new Runnable() {
                        public void run() {
                            icon.setImageDrawable(drawable);
                        }
                    });
                }
            });
            if (action == null) {
                label.setText("");
                icon.setImageDrawable(null);
                item.setClickable(false);
            } else {
                label.setText(action.getText());
                icon.setImageDrawable(action.getIconDrawable());
                item.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            tuiController.getAppController().getUsageStatsManager().trackHomeTPSelected(tp);
                        } catch (Throwable th) {}
                        // Transfer programs open the destination selector instead of running their
                        // action; a failure while tracking the tap is swallowed so the tap still
                        // works.
                        if(tp.isTransferType()){
                            _openDestinationSelector();
                        }else {
                            action.run();
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens the address selector for the destination, using the pickup as the search reference and
     * no reference coordinates.
     */
    private void _openDestinationSelector(){
        tuiController.getAppController().getUsageStatsManager().trackHomeSeachDest();
        tuiController.getNavigationController().gotoStdAddressSelector(getString(R.string.bookingmap_destHint), booking.getDestination(), this, _getReferenceLocationForDestSearch(), true, _getPaymentAccountForAddressSelector(), true, 0, 0);
    }

    private void _setBookingTime(long newTime) {
        booking.setPickupTS(newTime);
    }

    private void setProcessingPrebooking(boolean processingPrebooking) {
        this.processingPrebooking = processingPrebooking;
    }

    /**
     * The new address is stored in currentPickupAddress for both the pickup and the destination
     * case, and the label always gets the text. A pickup clears the user-location basis before
     * updating; the camera then jumps there without animation at zoom 17.
     */
    private void _setAddressFromSearchResult(String txt, double lat, double lon, boolean pickup, long idPoi) {
        TextView et = _getSearchEditText(pickup);
        et.setText(txt);
        currentPickupAddress = new BookingAddress(txt, lat, lon);
        currentPickupAddress.setIdPoi(idPoi);
        currentPickupAddress.markAsSearchResult(true);
        if(pickup){
            booking.setPickupBasedOnUserLocation(false);
            _updatePickupAddress(currentPickupAddress);
        }else{
            booking.setDestination(currentPickupAddress);
            _destAddressUpdated();
        }
        _moveCamera(lat, lon, true, false);
    }

    private TextView _getSearchEditText(boolean pickup){
        return txtPickup;
    }

    @Override
    public void onAddressSelection(BookingAddress address, boolean lastSelectedWasDestination){
        if(!lastSelectedWasDestination){
            booking.setPickupBasedOnUserLocation(false);
        }
        if(address != null) {
            currentPickupAddress = address;
            currentPickupAddress.markAsSearchResult(true);
            boolean ok;
            if (!lastSelectedWasDestination) {
                ok = _updatePickupAddress(currentPickupAddress);
            } else {
                booking.setDestination(currentPickupAddress);
                ok = _destAddressUpdated();
            }
            if (!ok) {
                tuiController.backToPrevState();
            }
        }
    }

    @Override
    public void onBookingPaymentMethodUpdated(final Booking b) {
        if(b == booking) {
            tuiController.runOnUIThread(new Runnable(){
                @Override
                public void run() {
                    _updatePP(b.getPaymentProfileId(), false);
                }
            });
        }
    }

    @Override
    public void onBookingUpdated(Booking booking, String message, boolean forceTabCursor){
        tuiController.runOnUIThread(new Runnable(){
            public void run(){
                _updateActiveBookingsCount(tuiController.getCountActiveBookings());
                if(StdHomeScene3.this.booking != null){
                    _refreshPromosInfo(StdHomeScene3.this.booking.getPaymentProfileId());
                }
            }
        });
    }

    @Override
    public void onTaxiTrackingAvailable(Booking b, String newStatusMsg){
        onBookingUpdated(b, newStatusMsg, false);
    }

    /**
     * A count of 0 or less hides the menu badge; any positive count is shown as its decimal text.
     */
    private void _updateActiveBookingsCount(int activeBookingsCount) {
        if(activeBookingsCount <= 0){
            txtMenuIconBadge.setVisibility(View.INVISIBLE);
        }else{
            String sBadgeCount = Integer.toString(activeBookingsCount);
            txtMenuIconBadge.setText(sBadgeCount);
            txtMenuIconBadge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSyncBookingsOK() {
        // The flag is set even when the scene is closed; only the badge refresh and the scene
        // validity check are skipped.
        tuiController.setBookingsSynchronized(true);
        if(!closed){
            onBookingUpdated(null, null, false);
            tuiController.runOnUIThread(new Runnable(){
                @Override
                public void run(){
                    tuiController.checkCurrentSceneValidity();
                }
            });
        }
    }

    @Override
    public void onSyncBookingsError(String detailedError) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case TakseeUIController.REQUEST_PERMISSION_LOCATION_STARTTRACKING: {
                // Only a grant of the first permission for the start-tracking request is handled:
                // the my-location layer is enabled and the last fix is replayed so the camera can
                // move to it.
                if(grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tuiController.runOnUIThread(new Runnable(){
                        @Override
                        public void run(){
                            if (map != null && tuiController.hasLocationPermission()) {
                                map.setMyLocationEnabled(true);
                            }
                            Location lastLocation = tuiController.getLastLocation();
                            if(lastLocation != null){
                                locationChanged(lastLocation);
                            }
                        }
                    });
                }
                break;
            }
        }
    }

    @Override
    public void onMapReady(final GoogleMap gMap, boolean success) {
        // The map is stored even when loading failed; then only the destination field is disabled
        // and nothing else is set up.
        map = gMap;
        if(success) {
            map.setOnCameraIdleListener(this);
            if(tuiController.hasLocationPermission()) {
                map.setMyLocationEnabled(true);
            }
            map.setLocationSource(this);
            map.setOnCameraIdleListener(this);
            map.setOnMarkerClickListener(this);

            UiSettings uiSettings = map.getUiSettings();
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setCompassEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);

            Location loc = tuiController.getLastLocation();
            // An existing pickup marks the location as user-entered, so later GPS fixes do not
            // pull the camera away from it.
            if(booking.getPickup() != null){
                userEnteredLocation = true;
            }

            // One-shot global layout listener: after the first layout it removes itself, replays
            // the last fix and checks the location provider status, so camera moves happen once
            // the view has a size.
            final ViewTreeObserver vto = ((ViewGroup)findViewById(R.id.bookingmap3_root)).getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        vto.removeGlobalOnLayoutListener(this);
                    } catch (Exception e) {
                    }

                    if(loc!=null) {
                        locationChanged(loc);
                    }

                    _checkLocationProviderStatus();
                }
            });

            // The resolver thread starts here, after the map is ready, and waits on
            // addressToProcess for addresses queued by onCameraIdle.
            addressResolverTask = new AddressResolverTask(addressToProcess);
            addressResolverThread = new Thread(addressResolverTask, "Address resolver");
            addressResolverThread.start();

            // A resolved existing pickup is restored as if chosen from search, which also moves
            // the camera; otherwise the camera goes to the last known fix, if any.
            if(booking.getPickup() != null && !booking.getPickup().isUnsolvedCurrentUserLocation()) {
                _setAddressFromSearchResult(booking.getPickup().getDesc(), booking.getPickup().getLatitude(), booking.getPickup().getLongitude(), true, booking.getPickup().getIdPoi());
            }else if(loc!=null) {
                _moveCamera(loc.getLatitude(), loc.getLongitude(), true, false);
            }

            tuiController.requestUILocationTracking(R.string.permissionRequests_location_newbooking);

            _adjustBottomPaddingAfterDelay("Map ready", 1000);
        }else{
            etDest.setEnabled(false);
        }
    }

    @Override
    public void onSelectedPaymentProfile(PaymentProfile p, long idPP, boolean fromUserInteraction, boolean control) {
        if(ppSelector != null && control) {
            _updatePP(idPP, fromUserInteraction);
        }
    }

    @Override
    public Location getParkingLocation() {
        Location loc = null;
        BookingAddress pickup = booking == null ? null : booking.getPickup();
        if(pickup != null && pickup.hasCoords()) {
            loc = new Location("internal");
            loc.setLatitude(pickup.getLatitude());
            loc.setLongitude(pickup.getLongitude());
        }
        return loc;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        //Nothing
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        _adjustBottomPaddingAfterDelay("panel state changed", 400);
    }

    private void _adjustBottomPaddingAfterDelay(final String src, final long delay){
        AsyncUtils.execute(new Runnable(){
            @Override
            public void run(){
                try{
                    Thread.sleep(delay);
                }catch(Throwable th){}

                tuiController.runOnUIThread(new Runnable(){
                    @Override
                    public void run(){
                        _adjustBottomPadding(src);
                    }});
            }
        });
    }

    /**
     * Sizes the mapBottom spacer from the grip's position: window height minus grip top, plus grip
     * height, 12 px, 44 px on SDK 31 and above, minus the panel height. For example 1800 - 1500 +
     * 30 + 12 + 44 - 200 gives 186. Negative values become 0, and a 0 result sets height 1 rather
     * than 0. Any failure is swallowed.
     */
    private void _adjustBottomPadding(String src){
        int paddingPx = 0;
        try{
            int sphHeight = slidingPanel.getPanelHeight();
            View viewGrip = findViewById(R.id.bookingmap3_panel_scrollgrip);
            int gripPos[] = new int[2];
            viewGrip.getLocationInWindow(gripPos);
            int mainHeight = slidingPanel.getHeight();
            int logoOS = Build.VERSION.SDK_INT >= 31 ? 44 : 0;
            paddingPx = mainHeight - gripPos[1] + viewGrip.getHeight() + 12 + logoOS - sphHeight;

            if(paddingPx < 0){
                paddingPx = 0;
            }

            final ViewGroup.LayoutParams params = mapBottom.getLayoutParams();
            params.height = paddingPx == 0 ? 1 : paddingPx;
            mapBottom.setLayoutParams(params);
            if(mapView != null) {
                try {
                    mapHelper.adjustLogoBottomPadding(paddingPx);
                } catch (Throwable th) {
                    Debug.e("Error trying to relocate the map logo", th);
                }
            }
        }catch(Throwable th){}
    }

    @Override
    public void onUserUpdated() {
        PaymentProfile pp = null;
        User user = tuiController.getCurrentUser();
        if(user != null && user.getId() > 0 && booking != null){
            long ppId = booking.getPaymentProfileId();
            if(ppId > 0){
                pp = user.getPaymentProfile(ppId);
            }

            if(pp != null){
                _refreshPromosInfo(pp.getId());
                _dispatchProfileSelectedAtHomeEvent(ppId, pp.isBusinessProfile(), false);
            }

            if(ppSelector != null) {
                ppSelector.refreshProfiles(user.getPaymentProfiles(), pp);
            }
        }

        _updateTravelPrograms(pp, pp == null ? null : pp.getSupportedTravelPrograms(), true);
    }

    /**
     * The profile event is always sent; the last used payment profile is stored in the background
     * only when the selection changed.
     */
    private void _dispatchProfileSelectedAtHomeEvent(final long newPPId, boolean isBusiness, boolean changed){
        tuiController.getAppController().getIntercomManager().onEventHomePP(isBusiness);
        if(changed){
            AsyncUtils.execute(new Runnable(){
                @Override
                public void run(){
                    tuiController.getAppController().getCommonBookingManager().updateLastUsedPaymentProfile(getContext(), newPPId);
                }
            });
        }
    }

    @Override
    public void onCameraIdle() {
        if(map != null) {
            CameraPosition cameraPosition = map.getCameraPosition();
            if(cameraPosition != null) {

                Location lastLocation = tuiController.getLastLocation();

                if(cameraPosition.zoom <= 13){
                    btnMyLocation.setVisibility(View.INVISIBLE);
                }else{
                    if(lastLocation == null ||
                            _cameraIsFarEnoughtFromCurrentAddress(cameraPosition, lastLocation.getLatitude(), lastLocation.getLongitude(), 0.002)) {
                        if (tuiController.hasLocationPermission()) {
                            btnMyLocation.setVisibility(View.VISIBLE);
                        }
                    }else{
                        btnMyLocation.setVisibility(View.INVISIBLE);
                    }
                }

                if(cameraPosition.zoom > 13){
                    // With a fix and no pickup, a placeholder labelled as my location is placed at
                    // the camera target and marked unsolved; it is shown through
                    // _onResolvedAddress straight away with no geocoding, and the booking counts
                    // as user-location based only if the target is within 0.00015 of the fix.
                    if(lastLocation != null && currentPickupAddress == null){
                        currentPickupAddress = new BookingAddress(getString(R.string.addressselection_header_mylocation), cameraPosition.target.latitude, cameraPosition.target.longitude);
                        currentPickupAddress.setUnsolvedCurrentUserLocation(true);
                        this.booking.setPickupBasedOnUserLocation(_isEquivLocation(cameraPosition.target.latitude, cameraPosition.target.longitude, lastLocation.getLatitude(), lastLocation.getLongitude()));
                        _onResolvedAddress(currentPickupAddress);
                    }else if(lastLocation != null && currentPickupAddress.isUnsolvedCurrentUserLocation() && !_cameraIsFarEnoughtFromCurrentAddress(cameraPosition, lastLocation.getLatitude(), lastLocation.getLongitude(), 0.0003)){
                        currentPickupAddress = new BookingAddress(getString(R.string.addressselection_header_mylocation), cameraPosition.target.latitude, cameraPosition.target.longitude);
                        currentPickupAddress.setUnsolvedCurrentUserLocation(true);
                        this.booking.setPickupBasedOnUserLocation(_isEquivLocation(cameraPosition.target.latitude, cameraPosition.target.longitude, lastLocation.getLatitude(), lastLocation.getLongitude()));
                        _onResolvedAddress(currentPickupAddress);
                    }else if(currentPickupAddress == null
                            || (!currentPickupAddress.isResolving() && ValidationUtils.isEmpty(currentPickupAddress.getDesc()))
                            || _cameraIsFarEnoughtFromCurrentAddress(cameraPosition, currentPickupAddress)){
                        currentPickupAddress = new BookingAddress(null, cameraPosition.target.latitude, cameraPosition.target.longitude);
                        currentPickupAddress.setResolving(true);
                        if(lastLocation != null){
                            this.booking.setPickupBasedOnUserLocation(_isEquivLocation(cameraPosition.target.latitude, cameraPosition.target.longitude, lastLocation.getLatitude(), lastLocation.getLongitude()));
                        }
                        synchronized (StdHomeScene3.this.addressToProcess) {
                            if(currentPickupAddress.isResolving()) {
                                StdHomeScene3.this.addressToProcess[0] = currentPickupAddress;
                                StdHomeScene3.this.addressToProcess.notifyAll();
                            }
                        }
                    }
                }
            }

            User currentUser = tuiController.getCurrentUser();
            // Copied to a local so the whole marker pass uses one booking even if the field is
            // replaced meanwhile.
            Booking booking = this.booking;

            if(currentUser != null && booking != null && booking.getPaymentProfileId() > 0) {
                PaymentProfile pp = currentUser.getPaymentProfile(booking.getPaymentProfileId());
                if(pp != null) {

                    ArrayList<TravelProgram> oTPs = pp.getTransitTravelPrograms();
                    if(oTPs != null && oTPs.size() > 0){
                        Location myLoc = tuiController.getLastLocation();
                        double currentLat = myLoc == null ? 0 : myLoc.getLatitude();
                        double currentLon = myLoc == null ? 0 : myLoc.getLongitude();
                        if (this.map != null) {
                            for (TravelProgram tp : oTPs) {
                                if(tuiController.getUiConfigManager().isEnableTPOnHomeMap(tp.getId())) {
                                    long lastReq = _getLastTPMapMarkersRequest(tp.getId());
                                    // Throttled per program: with a last request at t=10000 ms, an
                                    // idle at 10400 is skipped and one at 10600 is allowed. Stops
                                    // are requested for the visible bounds plus the current fix,
                                    // or 0,0 without one.
                                    if (lastReq == 0 || lastReq + 500 < System.currentTimeMillis()) {
                                        _setLastTPMapMarkersRequest(tp.getId(), System.currentTimeMillis());
                                        LatLngBounds rgBounds = this.map.getProjection().getVisibleRegion().latLngBounds;
                                        _requestStops(pp.getId(), tp.getId(), currentLat, currentLon, rgBounds.northeast.latitude, rgBounds.northeast.longitude, rgBounds.southwest.latitude, rgBounds.southwest.longitude);
                                    }
                                }
                            }
                        }
                    }else{
                        // A profile with no programs of a kind clears that kind's markers.
                        _repaintBusStops(null);
                    }

                    ArrayList<TravelProgram> parkingTPs = pp.getParkingBookingTravelPrograms();
                    if(parkingTPs != null && parkingTPs.size() > 0){
                        if(this.booking != null){
                            BookingAddress pickup = this.booking.getPickup();
                            // Parkings are searched around the booking's pickup, not the visible
                            // bounds, and only once it has coordinates; each program is throttled
                            // to one request per 2000 ms.
                            if(this.map != null && pickup != null && pickup.hasCoords()) {
                                for (TravelProgram tp : parkingTPs) {
                                    if(tuiController.getUiConfigManager().isEnableTPOnHomeMap(tp.getId())) {
                                        long lastReq = _getLastTPMapMarkersRequest(tp.getId());
                                        if (lastReq == 0 || lastReq + 2000 < System.currentTimeMillis()) {
                                            _setLastTPMapMarkersRequest(tp.getId(), System.currentTimeMillis());
                                            _requestParkings(pp.getId(), tp.getId(), pickup.getLatitude(), pickup.getLongitude());
                                        }
                                    }
                                }
                            }
                        }
                    }else{
                        _repaintParkings(null);
                    }

                    ArrayList<TravelProgram> oMobilityTPs = pp.getMobilityTravelPrograms();
                    if(oMobilityTPs != null && oMobilityTPs.size() > 0){
                        Location myLoc = tuiController.getLastLocation();
                        // Vehicles are requested only with a fix that _isValidLocation accepts,
                        // using the visible bounds and the fix, and each program is throttled to
                        // one request per 2000 ms.
                        if(this.map != null && _isValidLocation(myLoc)) {
                            for (TravelProgram tp : oMobilityTPs) {
                                if(tuiController.getUiConfigManager().isEnableTPOnHomeMap(tp.getId())) {
                                    long lastReq = _getLastTPMapMarkersRequest(tp.getId());
                                    if (lastReq == 0 || lastReq + 2000 < System.currentTimeMillis()) {
                                        _setLastTPMapMarkersRequest(tp.getId(), System.currentTimeMillis());
                                        LatLngBounds rgBounds = this.map.getProjection().getVisibleRegion().latLngBounds;
                                        _requestMobilityVehicles(pp.getId(), tp.getId(), myLoc.getLatitude(), myLoc.getLongitude(), rgBounds.northeast.latitude, rgBounds.northeast.longitude, rgBounds.southwest.latitude, rgBounds.southwest.longitude);
                                    }
                                }
                            }
                        }
                    }else{
                        _repaintMobilityVehicles(null);
                    }
                } else {
                    _repaintBusStops(null);
                    _repaintParkings(null);
                    _repaintMobilityVehicles(null);
                }
            }
        }
    }

    /**
     * Treats two points as the same place when latitude and longitude each match within 0.00015.
     */
    private static boolean _isEquivLocation(double lat1, double lon1, double lat2, double lon2){
        return ComparationUtils.equivCoord(lat1, lat2, 0.00015) && ComparationUtils.equivCoord(lon1, lon2, 0.00015);
    }

    /**
     * Locked on the scene, as is the setter, because error callbacks reset entries from other
     * threads while onCameraIdle reads them; a missing entry reads as 0, meaning never requested.
     */
    private synchronized long _getLastTPMapMarkersRequest(final long idTP){
        Long ts = lastMapReqTSByTP == null ? null : lastMapReqTSByTP.get(idTP);
        return ts == null ? 0 : ts;
    }

    private synchronized void _setLastTPMapMarkersRequest(final long idTP, final long ts){
        lastMapReqTSByTP.put(idTP, ts);
    }

    /**
     * Builds a throwaway parking booking carrying the profile, the program and the pickup
     * coordinates as a search address, and searches in the background; the results arrive in
     * onParkingsSearchResult.
     */
    private void _requestParkings(final long idPP, final long idTP, final double lat, final double lon){
        final SearchParkingsForBookingCallback callback = this;
        AsyncUtils.execute(new Runnable(){
            public void run() {
                ParkingBooking preparkingBooking = new ParkingBooking();
                preparkingBooking.setPaymentProfileId(idPP);
                preparkingBooking.setTravelProgramId(idTP);
                preparkingBooking.setSearchAddress(new BookingAddress("Home parking search", lat, lon));
                tuiController.getAppController().getParkingBookingManager().searchParkingsForBooking(getContext(), preparkingBooking, callback);
            }
        });
    }

    private void _requestStops(final long idPP, final long idTP, final double currentLat, final double currentLon, final double NErLat, final double NErLon, final double SWrLat, final double SWrLon) {
        final GetTransitStopsCallback callback = this;
        AsyncUtils.execute(new Runnable(){
            public void run() {
                tuiController.getAppController().getTransitManager().requestStops(getContext(), idPP, idTP, currentLat, currentLon, NErLat, NErLon, SWrLat, SWrLon, false, callback);
            }
        });
    }

    private void _requestMobilityVehicles(final long idPP, final Long idTP, final double currentLat, final double currentLon, final double NErLat, final double NErLon, final double SWrLat, final double SWrLon) {
        final GetMobilityVehicleListCallback callback = this;
        AsyncUtils.execute(new Runnable(){
            public void run() {
                tuiController.getAppController().getMobilityManager().requestVehicleList(getContext(), idPP, idTP, currentLat, currentLon, NErLat, NErLon, SWrLat, SWrLon, callback);
            }
        });
    }

    private boolean _isValidLocation(Location loc) {
        // Rejects null fixes, fixes without accuracy or with accuracy of 300 or more, and fixes at
        // exactly 0,0.
        return loc != null && loc.hasAccuracy() && loc.getAccuracy() < 300 && (loc.getLatitude() != 0 || loc.getLongitude() != 0);
    }

    @Override
    public void onTransitStopsOk(TransitBusStop[] stops, long idTP) {
        stopsByTP.update(idTP, stops);
        final ArrayList<TransitBusStop> stopsToShow = stopsByTP.getAllUniqueItems();
        tuiController.runOnUIThread(new Runnable(){
            public void run(){
                _repaintBusStops(stopsToShow);
            }
        });
    }

    @Override
    public void onTransitStopsError(String detailedError, long idTP){
        _setLastTPMapMarkersRequest(idTP, 0); //Allow retries

        tuiController.runOnUIThread(new Runnable(){
            public void run(){
                _repaintBusStops(null);
            }
        });
    }

    /**
     * Removes every old bus stop marker, then adds one per stop that yields marker options. Each
     * marker's tag holds its stop for onMarkerClick. Null or empty input only clears. Detail
     * follows the zoom when painting.
     */
    private void _repaintBusStops(ArrayList<TransitBusStop> stops) {
        if(map != null) {
            synchronized (busStopMarkers) {
                for (Marker marker : busStopMarkers) {
                    marker.remove();
                }
                busStopMarkers.clear();
            }

            if (stops != null && stops.size() > 0) {
                //Show full marker
                boolean showDetail = _showDetailedMapMarkers(map);

                synchronized (busStopMarkers) {
                    for (TransitBusStop stop : stops) {
                        final MarkerOptions options = TransitHelper.buildBusStopMapMarker(stop, showDetail, false, tuiController.getAppController());
                        if (options != null) {
                            final Marker marker = map.addMarker(options);
                            busStopMarkers.add(marker);
                            marker.setTag(stop);
                        }
                    }
                }
            }
            if (mapView != null) {
                mapView.invalidate();
            }
        }
    }

    /**
     * Zoom 14 or more counts as detailed; below that markers are simplified and taps are ignored.
     */
    private boolean _showDetailedMapMarkers(GoogleMap map) {
        return map.getCameraPosition().zoom >= 14;
    }

    @Override
    public boolean onMarkerClick(Marker marker){
    	boolean handled = false;
        if(marker != null && map != null) {
            if (_showDetailedMapMarkers(map)) {
                final Object tag = marker.getTag();
                final Booking b = booking;
                final User user = tuiController.getCurrentUser();
                if(tag instanceof TransitBusStop && user != null && b != null && b.getPaymentProfileId() > 0){
                    PaymentProfile pp = user.getPaymentProfile(b.getPaymentProfileId());
                    if(pp != null) {
                        TransitBusStop stop = (TransitBusStop)tag;
                        try {
                            tuiController.getAppController().getUsageStatsManager().trackMapMarkerClickBusStop(stop.getIdStop());
                        } catch (Throwable th) {
                        }

                        long idTP = 0;

                        ArrayList<Long> idTPs = stopsByTP.getItemTPs(stop.getIdKey());
                        if (idTPs != null && idTPs.size() > 0) {
                            idTP = idTPs.get(0);
                        }

                        if (idTP == 0) {
                            TravelProgram tp = pp.findFirstTransitTravelProgram();
                            if (tp != null) {
                                idTP = tp.getId();
                            }
                        }

                        if (idTP > 0) {
                            ArrayList<TransitBusStop> stops = stopsByTP.getItemsForTP(idTP);
                            tuiController.getNavigationController().gotoTransitHomeMap(pp.getId(), idTP, stop, map.getCameraPosition(), stops, false);
                            return true;
                        }
                    }
                }
                // Builds a new parking booking for the profile and program, with the booking's
                // pickup as search address and the tapped parking selected, makes it current, then
                // opens the parking detail.
                if(tag instanceof Parking && user != null && b != null && b.getPaymentProfileId() > 0){
                    PaymentProfile pp = user.getPaymentProfile(b.getPaymentProfileId());
                    if(pp != null) {
                        Parking parking = (Parking)tag;
                        try {
                            tuiController.getAppController().getUsageStatsManager().trackMapMarkerClickParking(parking.getIdParking());
                        } catch (Throwable th) {
                        }

                        long idTP = 0;

                        ArrayList<Long> idTPs = parkingsByTP.getItemTPs(parking.getIdKey());
                        if (idTPs != null && idTPs.size() > 0) {
                            idTP = idTPs.get(0);
                        }

                        if (idTP == 0) {
                            TravelProgram tp = pp.findFirstParkingTravelProgram();
                            if (tp != null) {
                                idTP = tp.getId();
                            }
                        }

                        if (idTP > 0) {
                            ParkingBooking preparkingBooking = tuiController.getAppController().getParkingBookingManager().createNewParkingBooking(b.getPaymentProfileId(), idTP);
                            preparkingBooking.setSearchAddress(b.getPickup());
                            preparkingBooking.setSelectedParking(parking);
                            tuiController.getAppController().getIntercomManager().onTPSelected("parkingBooking");
                            tuiController.getAppController().getParkingBookingManager().setCurrentParkingBooking(preparkingBooking);
                            tuiController.getNavigationController().gotoParkingDetail(parking.getId(), true, b.getPaymentProfileId());
                            return true;
                        }
                    }
                }
                if(tag instanceof MobilityVehicle && user != null && b != null && b.getPaymentProfileId() > 0){
                    // With an active mobility booking, any vehicle tap opens that booking instead
                    // of the tapped vehicle.
                    MobilityBooking activeMobBooking = tuiController.getAppController().getMobilityManager().getActiveMobilityBooking();
                    if(activeMobBooking != null){
                        tuiController.getNavigationController().gotoMobilityBookingDetail(activeMobBooking.getId());
                    }else {
                        PaymentProfile pp = user.getPaymentProfile(b.getPaymentProfileId());
                        if (pp != null) {
                            MobilityVehicle vehicle = (MobilityVehicle) tag;
                            try {
                                tuiController.getAppController().getUsageStatsManager().trackMapMarkerClickMobilityVehicle();
                            } catch (Throwable th) {
                            }

                            long idTP = 0;

                            ArrayList<Long> idTPs = vehiclesByTP.getItemTPs(vehicle.getIdKey());
                            if (idTPs != null && idTPs.size() > 0) {
                                idTP = idTPs.get(0);
                            }

                            if (idTP == 0) {
                                TravelProgram tp = pp.findFirstMobilityTravelProgram();
                                if (tp != null) {
                                    idTP = tp.getId();
                                }
                            }

                            if (idTP > 0) {
                                // Hands the mobility home screen the tapped vehicle, this
                                // program's cached vehicles and the current camera, so it can open
                                // with the same view.
                                MobilityHomeState state = new MobilityHomeState();
                                state.selectedVehicle = vehicle;
                                ArrayList<MobilityVehicle> vehicles = vehiclesByTP.getItemsForTP(idTP);
                                MobilityVehicleList vehicleList = new MobilityVehicleList();
                                vehicleList.setVehicles(vehicles == null ? null : vehicles.toArray(new MobilityVehicle[0]));
                                state.currentVehicleList = vehicleList;
                                state.cameraPosition = map.getCameraPosition();
                                tuiController.getNavigationController().gotoMobilityHome(b.getPaymentProfileId(), idTP, state);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return handled;
    }

    @Override
    public void onParkingsSearchResult(ArrayList<Parking> parkings, String detailedError, long idTP) {
        // On error the program's throttle entry is reset so the next camera idle retries, and
        // parking markers are cleared; on success the combined results across programs are
        // repainted.
        if(detailedError != null){
            _setLastTPMapMarkersRequest(idTP, 0); //Allow retries

            tuiController.runOnUIThread(new Runnable(){
                public void run(){
                    _repaintParkings(null);
                }
            });
        }else{
            parkingsByTP.update(idTP, parkings);
            final ArrayList<Parking> fullParkings = parkingsByTP.getAllUniqueItems();
            tuiController.runOnUIThread(new Runnable(){
                public void run(){
                    _repaintParkings(fullParkings);
                }
            });
        }
    }

    private void _repaintParkings(ArrayList<Parking> parkings){
        if(this.map != null) {
            synchronized (parkingMarkers) {
                for (Marker marker : parkingMarkers) {
                    marker.remove();
                }
                parkingMarkers.clear();
            }

            if (parkings != null && parkings.size() > 0) {
                //Show full marker
                boolean showDetail = _showDetailedMapMarkers(map);

                synchronized (parkingMarkers) {
                    for (Parking parking : parkings) {
                        MarkerOptions markerOptions = ParkingBookingHelper.buildParkingMapMarker(parking, showDetail);
                        if (markerOptions != null) {
                            final Marker marker = map.addMarker(markerOptions);
                            parkingMarkers.add(marker);
                            marker.setTag(parking);
                        }
                    }
                }
            }
            if (mapView != null) {
                mapView.invalidate();
            }
        }
    }

    /**
     * Same clear-then-add pattern as the other repaints; the tag holds the vehicle, and a null
     * list, a null array or an empty array only clears.
     */
    private void _repaintMobilityVehicles(final MobilityVehicleList vehicles){
        if(this.map != null) {
            synchronized (mobilityMarkers) {
                for (Marker marker : mobilityMarkers) {
                    marker.remove();
                }
                mobilityMarkers.clear();
            }

            if (vehicles != null && vehicles.getVehicles() != null && vehicles.getVehicles().length > 0) {
                //Show full marker
                boolean showDetail = _showDetailedMapMarkers(map);

                synchronized (mobilityMarkers) {
                    for (MobilityVehicle vehicle : vehicles.getVehicles()) {
                        MarkerOptions markerOptions = MobilityHelper.buildVehicleMapMarker(tuiController, vehicle, showDetail, false, false);
                        if (markerOptions != null) {
                            final Marker marker = map.addMarker(markerOptions);
                            mobilityMarkers.add(marker);
                            marker.setTag(vehicle);
                        }
                    }
                }
            }
            if (mapView != null) {
                mapView.invalidate();
            }
        }
    }

    @Override
    public void onVehicleListOk(final MobilityVehicleList vehicleList, double latSource, double lonSource, double latNe, double lonNe, double latSw, double lonSw, Long idTP){
        // A null list is stored as null items for the program; the combined vehicles are wrapped
        // in a new list before posting the repaint.
        vehiclesByTP.update(idTP, vehicleList == null ? null : vehicleList.getVehicles());
        final ArrayList<MobilityVehicle> fullVehicleList = vehiclesByTP.getAllUniqueItems();
        final MobilityVehicleList vehicleListToShow = new MobilityVehicleList();
        vehicleListToShow.setVehicles(fullVehicleList == null ? null : fullVehicleList.toArray(new MobilityVehicle[0]));

        tuiController.runOnUIThread(new Runnable(){
            public void run(){
                _repaintMobilityVehicles(vehicleListToShow);
            }
        });
    }

    @Override
    public void onVehicleListError(String detailedError, Long idTP){
        // A null program id resets the GENERIC_MOBILITY_TP entry instead.
        _setLastTPMapMarkersRequest(idTP == null ? GENERIC_MOBILITY_TP : idTP, 0); //Allow retries

        tuiController.runOnUIThread(new Runnable(){
            public void run(){
                _repaintMobilityVehicles(null);
            }
        });
    }

    @Override
    public CameraPosition getCurrentMapCameraPosition(){
        // Null before onMapReady and after close().
        return map == null ? null : map.getCameraPosition();
    }

    @Override
    public ArrayList<TransitBusStop> getCurrentMapTransitStops(long idPP, long idTP){
        return stopsByTP == null ? null : stopsByTP.getItemsForTP(idTP);
    }

    @Override
    public MobilityVehicleList getCurrentMapMobilityVehicles(long idPP, long idTP){
        // Always returns a list object; its vehicles array is null when nothing is cached for the
        // program.
        ArrayList<MobilityVehicle> fullVehicleList = vehiclesByTP.getItemsForTP(idTP);
        MobilityVehicleList vehicleList = new MobilityVehicleList();
        vehicleList.setVehicles(fullVehicleList == null ? null : fullVehicleList.toArray(new MobilityVehicle[0]));
        return vehicleList;
    }

    @Override
    public void onTransitSupplierTypeConfigUpdated(){
        onCameraIdle();
    }

    private void _updateCanParkAtPickupLocation(BookingAddress pickup){
    }
}
