/*
 * Shows one parking booking's details on a screen with a map behind a sliding-up panel, and lets
 * the user act on the booking through toolbar actions. The constructor binds the views, builds a
 * ToolbarHelper and a MapHelper, and starts a background sync of the booking followed by a
 * parking-detail fetch. Results come back through onGetParkingDetail and onParkingBookingUpdated,
 * which store the data and redraw on the UI thread via _showDynamicBookingData. The map becomes
 * usable in onMapReady, which also draws the data and makes this class the map's location source,
 * fed by locationChanged. Toolbar entries are rebuilt from the booking's actions on each toolbar
 * refresh, and the cancel entry drives a dialog, a background cancel request and the two
 * cancellation callbacks, coordinated through the cancellationRequested flag.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.parking.GetParkingDetailCallback;
import com.caldalio.umabase.controller.callbacks.parking.ParkingBookingCancellationProcessCallback;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.parking.Parking;
import com.caldalio.umabase.model.parking.ParkingBooking;
import com.caldalio.umabase.model.shared.MobilityServiceAction;
import com.caldalio.umabase.model.shared.MobilityServiceActionConfirmation;
import com.caldalio.umabase.model.shared.MobilityServiceNotification;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.UserVehicle;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.navmenu.NavMenuRunnable;
import com.caldalio.umabase.ui.navmenu.NavigationMenuAction;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.ILocationScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.parkingbooking.util.ParkingBookingHelper;
import com.caldalio.umabase.ui.scenes.transferbooking.IBookingUpdateListenerScene;
import com.caldalio.umabase.ui.util.DialogUtils;
import com.caldalio.umabase.ui.util.MapHelper;
import com.caldalio.umabase.ui.util.MapMarker;
import com.caldalio.umabase.ui.util.MapMarkerFloatingInfoHelper;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.ui.util.ToolbarHelper;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.MailUtils;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Plays many roles at once: scene, click handler, panel-slide listener, map callback,
 * parking-detail and cancellation callback, toolbar action provider and map location source.
 * Outside components therefore call into it from both the UI thread and background threads.
 */
public class StdParkingBookingDetailsScene2 extends Scene implements INavigateUpCapableScene, IBackCapableScene,
                                               View.OnClickListener, ParkingBookingCancellationProcessCallback,
                                               IParkingBookingUpdateListenerScene, SlidingUpPanelLayout.PanelSlideListener, MapHelper.MapHelperCallback,
                                               GetParkingDetailCallback, ToolbarHelper.ToolbarActionProvider,
                                               LocationSource, ILocationScene, IBookingUpdateListenerScene {

    // FIELDS
    private final LayoutInflater inflater;
    /**
     * Shared image cache used when loading notification icons and the parking image from URLs.
     */
    private final RemoteFilesCache cache;
    /**
     * Set just before the background cancel request is sent, and cleared by either cancellation
     * callback or by cancelling the dialog. While it is true the toolbar omits the cancel entry
     * and a second positive tap sends nothing. It is volatile because the background runnable and
     * the UI thread both read and write it.
     */
    private volatile boolean cancellationRequested = false;
    private AlertDialog cancellationDialog;
    private ProgressDialog progressDialog;
    /**
     * Replaced as a whole by onParkingBookingUpdated, which may run off the UI thread; volatile so
     * that UI-thread redraws see the latest object.
     */
    private volatile ParkingBooking booking;
    private SlidingUpPanelLayout slidingUpPanelContainer;
    /**
     * True while the collapse-style arrow drawable is shown; lets onPanelSlide swap the drawable
     * only once when a slide starts from the expanded state.
     */
    private boolean arrowIsCollapse;
    private TextView txtDates;
    private ImageView imgExpandCollapseArrow;
    private ViewGroup panelExpandCollapseArrow;
    private ImageView imgParking;
    private ViewGroup panelImageParking;
    private ViewGroup mapMarkerInfoPanel;
    /**
     * Read by the posted refresh in onParkingBookingUpdated to check whether the map exists yet.
     */
    private volatile MapHelper mapHelper;
    /**
     * Created by _addParkingMarker only when the map exists, and null until then, so
     * _updateMarkerInfoLocation checks it before use.
     */
    private MapMarkerFloatingInfoHelper mapMarkerInfoHelper;
    /**
     * Result flag from onMapReady; the map style and location setup are applied only when it is
     * true.
     */
    private volatile boolean mapOk;
    private ImageButton btnMyLocation;
    /**
     * Chooses what the menu button does: open the navigation menu when true, navigate up
     * otherwise. The constructor sets it to false.
     */
    private boolean sceneActsAsHome;
    private TextView txtMenuIconBadge;
    private ToolbarHelper toolbarHelper;
    /**
     * Listener handed over by the map through activate and cleared by deactivate; locationChanged
     * forwards position fixes to it. It is accessed only in synchronized methods, so swapping it
     * and forwarding to it do not interleave.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener;


    // CONSTRUCTOR
    public StdParkingBookingDetailsScene2(final TakseeUIController tuiController, final ParkingBooking booking) {
        // Inflates the scene layout with the details title; the remaining arguments go to Scene as
        // they stand.
        super(tuiController, R.layout.scn_std_parkingbookingdetails2, R.string.bookingdetails_title, 1, 0, false);

        // store
        this.booking = booking;

        // slideup panel
        this.slidingUpPanelContainer = (SlidingUpPanelLayout) findViewById(R.id.parkingbookingdetails_slidinguppanel);
        // Registering this scene lets onPanelSlide and onPanelStateChanged switch the dates strip,
        // the marker info panel and the arrow as the panel moves.
        this.slidingUpPanelContainer.addPanelSlideListener(this);

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cache = RemoteFilesCache.getInstance(getContext());

        // init menu button
        ImageButton btnMenu = (ImageButton) findViewById(R.id.parkingbookingdetails_btn_menu);
        tuiController.getPrevStateId();
        sceneActsAsHome = false;
        // The menu button shows a back icon, matching sceneActsAsHome being false, so a tap
        // navigates up.
        btnMenu.setImageResource(R.drawable.ic_back2);
        btnMenu.setOnClickListener(this);
        txtMenuIconBadge = (TextView) findViewById(R.id.parkingbookingdetails_txt_btnmenubadge);
        // The badge shows the count of active bookings; onBookingUpdated refreshes it later.
        _updateActiveBookingsCount();

        // views
        ImageView imgMainActionIcon = (ImageView) findViewById(R.id.bookingdetails2_img_action_main);
        ImageView imgSecondActionIcon = (ImageView) findViewById(R.id.bookingdetails2_img_action_secondary);
        ImageView imgOverflowMenuIcon = (ImageView) findViewById(R.id.bookingdetails2_img_action_overflow);
        imgExpandCollapseArrow = (ImageView) findViewById(R.id.parkingbookingdetails_img_expandcollapsearrow);
        panelExpandCollapseArrow = (ViewGroup) findViewById(R.id.parkingbookingdetails_panel_expandcollapsearrow);
        imgParking = (ImageView) findViewById(R.id.parkingbookingdetails_img_parkingimage);
        panelImageParking = (ViewGroup) findViewById(R.id.parkingbookingdetails_panel_parkingimage);
        btnMyLocation = (ImageButton) findViewById(R.id.parkingbookingdetails_btn_mylocation);
        btnMyLocation.setOnClickListener(this);
        txtDates = (TextView) findViewById(R.id.parkingbookingdetails_txt_dates);
        mapMarkerInfoPanel = (ViewGroup) findViewById(R.id.parkingbookingdetails_panel_markerinfo);

        // toolbar actions
        toolbarHelper = new ToolbarHelper(tuiController, this, imgMainActionIcon, imgSecondActionIcon, imgOverflowMenuIcon);

        // mapHelper
        MapView mvMap = (MapView) findViewById(R.id.parkingbookingdetails_map);
        // MapHelper reports back through onMapReady. Until then getMap() may be null, which the
        // drawing methods check before using it.
        mapHelper = new MapHelper(tuiController, mvMap, this);

        // load and show parking booking's details
        final StdParkingBookingDetailsScene2 parkingDetailCallback = this;
        // The network refresh runs off the UI thread. The two steps run in order and each catches
        // its own exception, so a failed sync still lets the detail fetch run.
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Refresh content
                try {
                    // The booking used here is the constructor argument, which is the same object
                    // the field holds at this point.
                    tuiController.getAppController().getParkingBookingManager().syncParkingBooking(booking);
                } catch (Exception e) {
                    Debug.e("Error refreshing parking booking", e);
                }

                // Refresh parking detail
                if (booking.getThereIsParkingDetail()) {
                    try {
                        // Passes this scene as the callback; the result arrives in
                        // onGetParkingDetail, which stores the parking and redraws.
                        tuiController.getAppController().getParkingBookingManager().getParkingDetail(getContext(), booking.getIdParking(), null, parkingDetailCallback, booking.getPaymentProfileId());
                    } catch (Exception e) {
                        Debug.e("Error refreshing parking detail", e);
                    }
                }
            }
        });

    }



    // METHODS
    private void _showDynamicBookingData() {
        // Redraws every booking-dependent view from the booking field, then the map and the
        // toolbar. It touches views, so callers run it on the UI thread. It returns at once when
        // no booking is set.
        if (booking==null) return;

        // Init controls
        TextView txtState = (TextView) findViewById(R.id.parkingbookingdetails_txt_state);
        TextView txtName = (TextView) findViewById(R.id.parkingbookingdetails_txt_name);
        TextView txtAddress = (TextView) findViewById(R.id.parkingbookingdetails_txt_address);
        TextView txtDescriptionTitle = (TextView) findViewById(R.id.parkingbookingdetails_txt_title_description);
        TextView txtDescription = (TextView) findViewById(R.id.parkingbookingdetails_txt_description);
        TextView txtPaymentTitle = (TextView) findViewById(R.id.parkingbookingdetails_txt_paymentTitle);
        TextView txtPaymentPrice = (TextView) findViewById(R.id.parkingbookingdetails_txt_paymentPrice);
        TextView txtCancellationTerms = (TextView) findViewById(R.id.parkingbookingdetails_txt_cancellationTerms);
        TextView lblCancellationTermsTitle = (TextView) findViewById(R.id.parkingbookingdetails_lbl_cancellationTermsTitle);

        TextView txtExtraFieldsTitle = (TextView) findViewById(R.id.parkingbookingdetails_txt_title_extrafields);
        View rowVehiclePlate = findViewById(R.id.parkingbookingdetails_row_vehicle_plate);
        TextView txtVehiclePlate = (TextView) findViewById(R.id.parkingbookingdetails_txt_vehiclePlate);
        View rowVehicleModel = findViewById(R.id.parkingbookingdetails_row_vehicle_model);
        View rowVehicleColor = findViewById(R.id.parkingbookingdetails_row_vehicle_color);
        TextView txtVehicleColor = (TextView) findViewById(R.id.parkingbookingdetails_txt_vehicleColor);
        TextView txtVehicleModel = (TextView) findViewById(R.id.parkingbookingdetails_txt_vehicleModel);
        TextView txtMarkerInfoSince = (TextView) findViewById(R.id.parkingbookingdetails_txt_markerinfo_since);
        TextView txtMarkerInfoUntil = (TextView) findViewById(R.id.parkingbookingdetails_txt_markerinfo_until);

        // update dates section
        Calendar cal = GregorianCalendar.getInstance(TimeZone.getTimeZone(booking.getTimeZone()));
        cal.setTimeInMillis(booking.getDateInitTS());
        String sinceDate = formatShortDate(cal);
        txtMarkerInfoSince.setText(sinceDate);
        cal.setTimeInMillis(booking.getDateEndTS());
        String untilDate = formatShortDate(cal);
        txtMarkerInfoUntil.setText(untilDate);
        txtDates.setText(sinceDate + " - " + untilDate);

        // name and address
        txtName.setText(booking.getParkingName());
        txtAddress.setText(booking.getParkingAddress());

        // description/instructions
        StringBuilder sb = new StringBuilder(128);
        // Passenger notes, parking description and opening hours are joined with a blank line
        // between the non-empty parts. With only notes N and hours H, the text is N, two newlines,
        // then H. When all three are empty, the section title and text are hidden.
        if (StringUtils.isNoEmpty(booking.getPassengerNotes())) sb.append(booking.getPassengerNotes());
        if (booking.getSelectedParking()!=null && StringUtils.isNoEmpty(booking.getSelectedParking().getDescription())) {
            if (sb.length()>0) sb.append("\n\n");
            sb.append(booking.getSelectedParking().getDescription());
        }
        if (booking.getSelectedParking()!=null && StringUtils.isNoEmpty(booking.getSelectedParking().getOpeningHours())) {
            if (sb.length()>0) sb.append("\n\n");
            sb.append(booking.getSelectedParking().getOpeningHours());
        }

        if (sb.length()>0) {
            txtDescriptionTitle.setVisibility(View.VISIBLE);
            txtDescription.setVisibility(View.VISIBLE);
            txtDescription.setText(sb);
        } else {
            txtDescriptionTitle.setVisibility(View.GONE);
            txtDescription.setVisibility(View.GONE);
        }

        // apply state values
        int colorId = ParkingBookingHelper.getParkingBookingColorId(booking);
        // The state colour paints both the state label and the arrow strip, so the two match.
        int color = (getContext().getResources().getColor(colorId));
        txtState.setBackgroundColor(color);
        panelExpandCollapseArrow.setBackgroundColor(color);
        // The text colour follows the background brightness: relative luminance above 0.5 gets the
        // dark text colour, and anything else gets white. A pure white background has luminance
        // 1.0 and gets dark text.
        boolean light = ColorUtils.calculateLuminance(color) > 0.5;
        txtState.setTextColor(light
                ? getContext().getResources().getColor(R.color.text_dark) : Color.WHITE);

        // state text
        if (booking.isCancelled()) {
            txtState.setText(R.string.bookingdetails_state_cancelled);
        } else {
            txtState.setText(booking.getStatusText());
        }

        // The payment title prefers the booking's own description. Otherwise, for a positive
        // profile id, it is built as profile name, dash, subtitle from the user's matching
        // profile. When neither applies, the title text is left as it was.
        if (StringUtils.isNoEmpty(booking.getPaymentMethodDescription())) {
            txtPaymentTitle.setText(booking.getPaymentMethodDescription());
        } else if (booking.getPaymentProfileId() > 0) {
            PaymentProfile paymentProfile = tuiController.getCurrentUser().getPaymentProfile(booking.getPaymentProfileId());
            if (paymentProfile != null) {
                txtPaymentTitle.setText(paymentProfile.getName() + " - " + paymentProfile.getSubtitle());
            }
        }
        // The price is cleared explicitly when missing, so a refresh never leaves an older price
        // on screen.
        if (StringUtils.isNoEmpty(booking.getPriceFormatted())) {
            txtPaymentPrice.setText(booking.getPriceFormatted());
        } else {
            txtPaymentPrice.setText("");
        }

        // vehicle info
        String strVehiclePlate = booking.getUserVehicle()==null?null:booking.getUserVehicle().getPlate();
        String strVehicleModel = booking.getUserVehicle()==null?null:booking.getUserVehicle().getBrandAndModel();
        String strVehicleColor = booking.getUserVehicle()==null?null:booking.getUserVehicle().getColor();
        // Only a plate or a model makes the vehicle section visible. A vehicle with just a colour
        // shows no section at all, not even the colour row.
        boolean thereAreVehicleData = StringUtils.isNoEmpty(strVehiclePlate) || StringUtils.isNoEmpty(strVehicleModel);
        if (thereAreVehicleData) {
            // There is vehicle
            txtExtraFieldsTitle.setVisibility(View.VISIBLE);

            // plate
            if (StringUtils.isNoEmpty(strVehiclePlate)) {
                rowVehiclePlate.setVisibility(View.VISIBLE);
                txtVehiclePlate.setText(strVehiclePlate);
            } else {
                rowVehiclePlate.setVisibility(View.GONE);
            }

            // model
            if (StringUtils.isNoEmpty(strVehicleModel)) {
                rowVehicleModel.setVisibility(View.VISIBLE);
                txtVehicleModel.setText(strVehicleModel);
            } else {
                rowVehicleModel.setVisibility(View.GONE);
            }

            // color
            if (StringUtils.isNoEmpty(strVehicleColor)) {
                rowVehicleColor.setVisibility(View.VISIBLE);
                txtVehicleColor.setText(strVehicleColor);
            } else {
                rowVehicleColor.setVisibility(View.GONE);
            }

        } else {
            // Hide sections
            txtExtraFieldsTitle.setVisibility(View.GONE);
            rowVehiclePlate.setVisibility(View.GONE);
            rowVehicleModel.setVisibility(View.GONE);
            rowVehicleColor.setVisibility(View.GONE);
        }

        // cancellation terms
        if (StringUtils.isNoEmpty(booking.getCancellationTerms())) {
            txtCancellationTerms.setText(booking.getCancellationTerms());
            lblCancellationTermsTitle.setVisibility(View.VISIBLE);
        } else {
            txtCancellationTerms.setText("");
            lblCancellationTermsTitle.setVisibility(View.GONE);
        }

        // parking type
        if (booking.getSelectedParking()!=null) this._updateParkingType(booking.getSelectedParking());

        // Update map content
        _updateMapContent();

        // Update toolbar
        toolbarHelper.refreshToolbar();
    }


    /**
     * Shows the parking type panel with only the first notification of the parking. The panel is
     * hidden when the parking is null or has no notifications. Views are cleared before adding, so
     * repeated redraws do not pile up entries.
     */
    private void _updateParkingType(Parking parking) {

        // Parking type panel
        LinearLayout box = (LinearLayout) findViewById(R.id.parkingbookingdetails_panel_parkingtype);

        // Hide/show panel
        if (parking == null || parking.getNotifications()==null || parking.getNotifications().length == 0) {
            // Parking has no relevant info: hide panel
            box.setVisibility(View.GONE);
            return;
        }

        // Parking has relevant info: show panel
        box.setVisibility(View.VISIBLE);

        // Clear prev items
        box.removeAllViews();

        // Show first notification only
        MobilityServiceNotification[] notifications = parking.getNotifications();
        // After the early return the array holds at least one entry, so the first notification is
        // drawn here.
        final int countNotifications = notifications.length;
        if (countNotifications>0) {
            final MobilityServiceNotification firstNotification = notifications[0];
            View prevNotificationView = _createInstructionsView(firstNotification, box);
            box.addView(prevNotificationView);
        }
    }

    /**
     * Inflates one notification row and fills in the icon, the short text, the long text and the
     * optional highlight. Passing root with attach set to false gives the row correct layout
     * parameters while leaving the adding to the caller.
     */
    private View _createInstructionsView(MobilityServiceNotification instructions, LinearLayout root) {

        // inflate view
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.item_parkingtype, root, false);

        // fields
        ImageView img = (ImageView) view.findViewById(R.id.parkingdetail_img_parkingtype);
        TextView txtTitle = (TextView) view.findViewById(R.id.parkingdetail_txt_parkingtype_title);
        TextView txtSubtitle = (TextView) view.findViewById(R.id.parkingdetail_txt_parkingtype_subtitle);
        TextView txtHighlight = (TextView) view.findViewById(R.id.parkingdetail_txt_parkingtype_highligh);

        // set contents
        SceneUtils.setIconFromURL(tuiController, cache, img, instructions.getIconURL(), null);
        txtTitle.setText(instructions.getShortText());
        txtSubtitle.setText(instructions.getLongText());

        // items highlight
        if (StringUtils.isEmpty(instructions.getHighlightedInfo())) {
            txtHighlight.setVisibility(View.GONE);
        } else {
            txtHighlight.setText(instructions.getHighlightedInfo());
            txtHighlight.setVisibility(View.VISIBLE);
        }

        return view;
    }


    /**
     * Clears all markers, then places the parking marker whenever the booking has coordinates;
     * otherwise it shows the parking image instead. Coordinates count as present when the latitude
     * or the longitude is non-zero, so a point at exactly 0,0 is treated as missing.
     */
    private void _updateMapContent() {

        // Remove prev markers
        mapHelper.removeAllMarkers();

        // show context map
        final String transferType = booking.getSelectedParking()==null ? "" : booking.getSelectedParking().getTransferType();
        // For example, a latitude of 0 with a longitude of 2.5 still counts as present.
        final boolean existsGPSCoordsForParking = booking.getParkingLat() != 0 || booking.getParkingLon() != 0;
        // The valet, shuttle and other branches do the same work and differ only in the debug
        // message.
        if (existsGPSCoordsForParking && Parking.isValetTransferType(transferType)) {
            if (Debug.DEBUG) Debug.d("StdParkingBookingDetailsScene2._updateMapContent: valet map");
            _addParkingMarker();
            btnMyLocation.setVisibility(View.VISIBLE);
        } else if (existsGPSCoordsForParking && Parking.isShuttleTransferType(transferType)) {
            if (Debug.DEBUG) Debug.d("StdParkingBookingDetailsScene2._updateMapContent: shuttle map");
            _addParkingMarker();
            btnMyLocation.setVisibility(View.VISIBLE);
        } else if (existsGPSCoordsForParking) {
            if (Debug.DEBUG) Debug.d("StdParkingBookingDetailsScene2._updateMapContent: entrances map");
            _addParkingMarker();
            btnMyLocation.setVisibility(View.VISIBLE);
        } else {
            // Without coordinates the my-location button is made invisible, since there is no
            // parking point to frame together with the user.
            if (Debug.DEBUG) Debug.d("StdParkingBookingDetailsScene2._updateMapContent: nothing to show in map");

            // Just show selected parking image on top of the map
            showParkingImageOnTopOfMap();

            // hide my location button
            btnMyLocation.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Sets a white background and the placeholder first. Then, when the selected parking has at
     * least one image URL, it loads the first URL with the placeholder as fallback.
     */
    private void showParkingImageOnTopOfMap() {
        panelImageParking.setBackgroundColor(Color.WHITE);
        imgParking.setImageResource(R.drawable.ic_thumb_placeholder);
        if (booking.getSelectedParking()!=null && booking.getSelectedParking().getImageURLs()!=null && booking.getSelectedParking().getImageURLs().length>0) {
            SceneUtils.setIconFromURL(tuiController, cache, imgParking, booking.getSelectedParking().getImageURLs()[0], getContext().getResources().getDrawable(R.drawable.ic_thumb_placeholder));
        }
    }


    /**
     * Adds the entrance marker at the booking's coordinates, binds the floating info panel to that
     * point and reframes the camera.
     */
    private void _addParkingMarker() {
        // marker
        MapMarker markerParking = new MapMarker(booking.getParkingLat(), booking.getParkingLon(), BitmapDescriptorFactory.fromResource(R.drawable.ic_location_parking_entrance), MapMarker.TYPE_PARKING_ENTRANCE);
        mapHelper.addMapMarker(markerParking);

        // map reset camera
        final int[] possAllItems = { 4 };
        // The info helper needs a live map. Before onMapReady it is not created, and camera moves
        // do not reposition the panel.
        if (mapHelper.getMap()!=null) mapMarkerInfoHelper = new MapMarkerFloatingInfoHelper(tuiController, mapHelper.getMap(), mapMarkerInfoPanel, booking.getParkingLat(), booking.getParkingLon());
        mapHelper.adjustZoomToShowAllItems(possAllItems);
    }



    /**
     * Goes back one state when a previous state exists, except when that previous state id is 104,
     * in which case it goes home. With no previous state (id 0 or less) it also goes home.
     */
    @Override
    public void onNavigateUp() {
        if (tuiController.getPrevStateId() > 0) {
            if (tuiController.getPrevStateId() == 104) {
                // Coming from state 104: go to top
                tuiController.getNavigationController().gotoHome(true);
            } else {
                // Go back one level
                tuiController.backToPrevState();
            }
        } else {
            // Go to top
            tuiController.getNavigationController().gotoHome(true);
        }
    }

    /**
     * Hardware back behaves like navigate-up and always reports the event as handled.
     */
    @Override
    public boolean onBack() {
        onNavigateUp();
        return true;
    }

    /**
     * Routes taps by view id. The menu button opens the navigation menu only when sceneActsAsHome
     * is set and otherwise navigates up.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.parkingbookingdetails_txt_address) {
            _openParkingLocation();
        } else if (view.getId() == R.id.parkingbookingdetails_btn_mylocation) {
            _showCurrentUserLocation();
        } else if (view.getId() == R.id.parkingbookingdetails_btn_menu) {
            if (sceneActsAsHome) tuiController.openNavMenu(); else this.onNavigateUp();
        }
    }

    /**
     * Reframes the camera around the parking and the user's last known position. A missing
     * location, or one at exactly 0,0, is passed as 0,0, and MapHelper is left to handle that
     * case.
     */
    private void _showCurrentUserLocation() {
        // get user current location
        Location loc = tuiController.getLastLocation();

        // zoom map to show both user and parking locations
        if (mapHelper==null) return;
        final int[] possAllItems = { 4 };
        // Latitude and longitude default to 0 when there is no fix.
        double lat = loc==null?0:loc.getLatitude();
        double lon = loc==null?0:loc.getLongitude();
        // Because of operator precedence this reads as: the location is null, or both coordinates
        // are zero.
        if (loc==null || lat==0 && lon==0) {
            lat = lon = 0;
        }
        mapHelper.adjustZoomToShowAllItemsIncludingUserLocation(possAllItems, lat, lon);
    }


    /**
     * Builds and shows the cancellation confirmation dialog. Its texts come from the action's
     * confirmation when one is given, else from default strings, and the comments input is always
     * hidden. Choosing yes shows a progress dialog and sends the cancel request in the background.
     * Choosing no, or cancelling the dialog any other way, runs the cancel listener, which clears
     * the dialog field and the request flag.
     */
    private void _requestCancellation(final String customVariables, final MobilityServiceActionConfirmation confirmation) {
        AlertDialog.Builder builder = DialogUtils.getAlertBuilder(tuiController.getActivity());

        // Title
        if (confirmation == null) {
            builder.setTitle(R.string.bookingdetails_cancel);
        } else {
            builder.setTitle(confirmation.getTitle());
        }

        // Apply layout
        View dialogView = tuiController.inflateView(R.layout.dlg_cancellationconfirm);
        builder.setView(dialogView);

        // Dialog strings
        String txtPositive = confirmation == null ? getString(R.string.common_yesProceed) : confirmation.getContinueText();
        String txtNegative = confirmation == null ? getString(R.string.common_no) : confirmation.getCancelText();

        // Positive action
        final StdParkingBookingDetailsScene2 callback = this;
        builder.setPositiveButton(txtPositive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // CloseDialog: dismiss() skips the OnCancelListener, which would clear the flag
                // while the request below is pending.
                dialog.dismiss();
                cancellationDialog = null;

                // Show progress
                progressDialog = new ProgressDialog(getContext());
                // The progress dialog stays up until one of the cancellation callbacks dismisses
                // it.
                progressDialog.setMessage(getString(R.string.common_sendingRequest));
                progressDialog.show();

                // Cancel
                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The flag check and set block a second request while one is pending. The
                        // result comes back in onParkingBookingCancellationOk or
                        // onParkingBookingCancellationError, which clear the flag.
                        if (!cancellationRequested) {
                            cancellationRequested = true;
                            tuiController.getAppController().getParkingBookingManager().processCancelParkingBooking(callback, getContext(), booking, (String) null);
                        }
                    }
                });
            }
        });

        // Cancel option
        builder.setNegativeButton(txtNegative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Uses cancel() rather than dismiss(), so the OnCancelListener runs and resets the
                // flag and the dialog field.
                dialog.cancel();
            }
        });

        // OnCancel
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancellationDialog = null;
                cancellationRequested = false;
            }
        });

        // Show dialog
        cancellationDialog = builder.create();
        cancellationDialog.show();

        // Update fields
        View inputs = cancellationDialog.findViewById(R.id.dlgcancelconfirm_et_comments);
        // The comments field is hidden, and the cancel request is sent with a null comment.
        inputs.setVisibility(View.GONE);
        TextView txtBody = (TextView) cancellationDialog.findViewById(R.id.dlgcancelconfirm_txt_body);
        if (confirmation!=null) {
            txtBody.setText(confirmation.getQuestion());
        }


        // Update cxl terms if provided
        if (StringUtils.isNoEmpty(booking.getCancellationTerms())) {
            txtBody.setText(booking.getCancellationTerms());
        }
    }


    /**
     * Opens the external maps app at the parking. It does nothing without a booking or when both
     * coordinates are zero.
     */
    private void _openParkingLocation() {
        if (booking==null || booking.getParkingLon()==0 && booking.getParkingLat()==0) return;
        tuiController.openMapsApp(booking.getParkingLat(), booking.getParkingLon(), booking.getParkingAddress());
    }


    /**
     * Called by the cancellation process, possibly off the UI thread. The flag is cleared at once,
     * and the view work is posted to the UI thread.
     */
    @Override
    public void onParkingBookingCancellationOk(ParkingBooking booking) {
        cancellationRequested = false;
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Hide progress if present
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Refresh dynamic booking data in UI
                _showDynamicBookingData();

                // Scroll to top
                final ScrollView scrollView = (ScrollView) findViewById(R.id.parkingbookingdetails_scroll);
                // Returns the scroll view to the top after the redraw.
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * On failure the booking view is left as it was. Only the progress dialog is dropped, the
     * toolbar is rebuilt so the cancel entry can appear again, and the error text is shown as an
     * error toast.
     */
    @Override
    public void onParkingBookingCancellationError(ParkingBooking booking, final String error) {
        cancellationRequested = false;
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Hide progress if present
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Refresh toolbar
                toolbarHelper.refreshToolbar();

                // Notify error
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }



    /**
     * Accepts an update when no booking is shown yet, or when the incoming booking has the same id
     * as the current one. Updates for other bookings and null updates are ignored.
     */
    @Override
    public void onParkingBookingUpdated(final ParkingBooking booking) {
        final ParkingBooking currBooking = this.booking;
        if (currBooking==null && booking!=null || currBooking!=null && booking!=null && currBooking.getId() == booking.getId()) {
            // keep selected parking in the updated booking
            Parking selectedParking = currBooking==null?null:currBooking.getSelectedParking();
            if (booking!=null && booking.getSelectedParking()==null) {
                booking.setSelectedParking(selectedParking);
            }

            // apply new booking
            this.booking = booking;

            // Refresh UI
            tuiController.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // The redraw waits for the map. If the map does not exist yet, onMapReady
                    // draws the stored booking itself later.
                    if (mapHelper.getMap()!=null) {
                        _showDynamicBookingData();
                    }
                }
            });
        }
    }


    // Scene event listeners
    @Override
    public void onPanelSlide(View view, float v) {
        // Covers three cases. When the panel is expanded or anchored, it shows the dates strip at
        // full opacity, hides the marker info and shows the collapse arrow. At an offset of 0 or
        // less, it hides the dates and shows the marker info with the expand arrow. Anything in
        // between animates them.
        if (slidingUpPanelContainer.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingUpPanelContainer.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
            // hide marker info
            mapMarkerInfoPanel.setVisibility(View.INVISIBLE);

            // show Dates panel
            txtDates.setVisibility(View.VISIBLE);
            txtDates.setAlpha(1.0f);

            // arrow to collapse
            imgExpandCollapseArrow.setImageResource(R.drawable.ic_action_expand_more);
            imgExpandCollapseArrow.setRotation(0);
            arrowIsCollapse = true;

        } else if (v <= 0) {
            // Panel collapsed: hide dates
            txtDates.setVisibility(View.GONE);

            // Display marker info
            mapMarkerInfoPanel.setVisibility(View.VISIBLE);

            // up arrow (to expand)
            imgExpandCollapseArrow.setImageResource(R.drawable.ic_action_expand_less);
            imgExpandCollapseArrow.setRotation(0);
            arrowIsCollapse = false;


        } else {
            // still transitioning between expanded and collapsed

            // change arrow if needed
            if (arrowIsCollapse) {
                // Swaps to the expand drawable once, at the start of a slide. The rotation below
                // then turns it by v times 180 degrees, for example 90 degrees halfway.
                imgExpandCollapseArrow.setImageResource(R.drawable.ic_action_expand_less);
                arrowIsCollapse = false;
            }

            // rotate arrow according to slide offset
            imgExpandCollapseArrow.setRotation(v * 180);

            // manage marker info panel visibility
            if (v > 0.90f) {
                // Marker info totally invisible in this state
                mapMarkerInfoPanel.setVisibility(View.INVISIBLE);
            } else {
                // Marker info fades out as the panel slides up
                if (mapMarkerInfoPanel.getVisibility() == View.INVISIBLE) mapMarkerInfoPanel.setVisibility(View.VISIBLE);
                 // The marker info opacity is 1 - v, so at v 0.5 it is half transparent. Above v
                 // 0.9 the branch above hides it.
                 mapMarkerInfoPanel.setAlpha(1 - v);
            }


            // manage dates panel visibility depending on position
            if (v < 0.8f) {
                // Below an offset of 0.8 the dates strip is hidden.
                if (txtDates.getVisibility() == View.VISIBLE) {
                    // Top panel very little visible: hide it
                    txtDates.setVisibility(View.GONE);
                }
            } else {
                // Dates fade in from 0.8 up to fully expanded
                if (txtDates.getVisibility() == View.GONE) txtDates.setVisibility(View.VISIBLE);
                // Maps offsets 0.8 to 1 linearly to alpha 0 to 1. At v 0.8 it gives |1 - 1| = 0,
                // at 0.9 it gives |0.5 - 1| = 0.5, and at 1.0 it gives |0 - 1| = 1.
                float alpha = Math.abs( (1 - v) / (1 - 0.80f) - 1 );
                txtDates.setAlpha(alpha);
            }
        }
    }

    @Override
    public void onPanelStateChanged(View view,
                                    SlidingUpPanelLayout.PanelState previousState,
                                    SlidingUpPanelLayout.PanelState newState) {
        // Reaching expanded or anchored replays onPanelSlide with offset 1, whose first branch
        // then applies the expanded look, whatever the last offset seen was.
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED || newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
            onPanelSlide(view, 1.0f);
        }
    }

    /**
     * Applies the grayscale style, the location layer and the UI settings only when the map loaded
     * ok; the booking data are drawn either way. The camera listener keeps the floating marker
     * info panel over the parking point once the camera has been initialised.
     */
    @Override
    public void onMapReady(GoogleMap googleMap, boolean ok) {
        mapOk = ok;
        if (mapOk) {
            // Apply gray map style
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(tuiController.getContext(), R.raw.map_style_grayscale));

            // Use my location blue icon if authorized
            if (tuiController.hasLocationPermission()) googleMap.setMyLocationEnabled(true);

            // Use controlled location updates
            googleMap.setLocationSource(this);

            // use custom location button
            UiSettings uiSettings = googleMap.getUiSettings();
            // The built-in location button and zoom controls are off because the scene has its own
            // my-location button.
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setRotateGesturesEnabled(true);
            uiSettings.setTiltGesturesEnabled(true);

            // Customized map tracking
            tuiController.requestUILocationTracking(R.string.permissionRequests_location_tracking);
        }

        // Finally, show dynamic booking data
        _showDynamicBookingData();

        // update marker info panel on camera updates
        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // Before the camera is initialised, the marker panel is not repositioned.
                if (mapHelper.isCameraInitialized()) {
                    _updateMarkerInfoLocation();
                }
            }
        });
    }


    // -------------------------------------------
    // GOOGLE MAPS - CONTROLLED LOCATION SOURCE
    @Override
    public synchronized void activate(LocationSource.OnLocationChangedListener locationChangedListener) {
        // The map hands over its listener once this scene is set as its location source. From then
        // on, locationChanged pushes positions to the map in place of the map's default provider.
        this.locationChangedListener = locationChangedListener;
    }

    @Override
    public synchronized void deactivate() {
        // Cleared when the map stops using the source, so later locationChanged calls do nothing.
        this.locationChangedListener = null;
    }

    // -------------------------------------------

    // Scene lifecycle
    @Override
    public void pauseScene() {
        // Stop tracking UI
        tuiController.stopUILocationTracking();

        // Stop map
        if (mapHelper!=null) mapHelper.onPause();
    }

    /**
     * Restarts the map and the location tracking stopped by pauseScene; the two methods mirror
     * each other.
     */
    @Override
    public void resumeScene() {
        // Refresh map
        if (mapHelper!=null) mapHelper.onStart();

        // Customized map tracking
        tuiController.requestUILocationTracking(R.string.permissionRequests_location_tracking);
    }

    /**
     * Stops tracking and detaches this scene as the map's location source, so the map drops its
     * listener.
     */
    @Override
    public void close() {
        tuiController.stopUILocationTracking();
        if (mapHelper!=null && mapHelper.getMap()!=null) mapHelper.getMap().setLocationSource(null);
    }


    /**
     * Moves the floating info panel after camera moves. It does nothing until _addParkingMarker
     * has created the helper.
     */
    private void _updateMarkerInfoLocation() {
        if (mapMarkerInfoHelper != null) mapMarkerInfoHelper.onCameraMove();
    }


    /**
     * Stores the fetched parking in the booking, or shows a warning toast when there is no parking
     * but there is error text. The redraw runs in every case, including when both parking and
     * error are empty.
     */
    @Override
    public void onGetParkingDetail(final String requestParkingId, final Parking parking, final String error) {

        // Merge parking data in booking
        if (parking != null) {
            // The parking is set on the callback's thread before the redraw is posted, so the
            // posted redraw sees it.
            this.booking.setSelectedParking(parking);
        } else if (StringUtils.isNoEmpty(error)) {
            tuiController.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    tuiController.showToast(error, true, TakseeUIController.MSGTYPE_WARNING);
                }
            });
        }

        // Refresh UI
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _showDynamicBookingData();
            }
        });
    }


    /**
     * Builds toolbar entries from the booking's actions in their order, skipping null actions,
     * unavailable actions and those that _buildNavAction rejects. It returns an empty list when
     * there is no booking or no actions. The initial capacity of 7 is only a sizing hint.
     */
    @Override
    public ArrayList<NavigationMenuAction> buildToolbarActions() {
        ArrayList<NavigationMenuAction> ret = new ArrayList<>(7);

        if (booking==null) return ret;

        MobilityServiceAction[] mobilityServiceActions = booking.getActions();
        if (mobilityServiceActions == null) return ret;

        for (final MobilityServiceAction action : mobilityServiceActions) {
            if (action == null) {
                // ignore
            } else if (action.isAvailable()) {
                final NavigationMenuAction navigationMenuAction = _buildNavAction(action);
                if (navigationMenuAction!=null) ret.add(navigationMenuAction);
            }
        }

        return ret;
    }

    /**
     * Maps one action to a toolbar entry by type, checked in the order below, and the first
     * matching type wins. A null result means the entry is left out, either because its
     * preconditions fail or because the type is unknown.
     */
    private NavigationMenuAction _buildNavAction(final MobilityServiceAction action) {

        // Process action
        NavigationMenuAction ret = null;
        if (action.isTypeParkingOpenDoor()) {
            // open parking
            ret = new NavigationMenuAction(tuiController, action.getText(), getContext().getResources().getDrawable(R.drawable.ic_parking), new NavMenuRunnable() {
                @Override
                public void run(TakseeUIController tuiController) {
                    // Exec action
                    try {
                        // Each runnable reads the booking field when tapped, so it acts on the
                        // latest booking, not the one seen when the entry was built.
                        tuiController.getNavigationController().gotoParkingOpenDoor(booking);
                    } catch (Exception e) {
                        Debug.e("Error nav to open parking door", e);
                    }
                }
            });

        } else if (action.isTypeMobilityPhoneCall()) {
            // call provider
            if (ValidationUtils.isNoEmpty(booking.getProviderContactPhone())) {
                // The call entry appears only when a provider phone is given.
                ret = new NavigationMenuAction(tuiController, action.getText(), getContext().getResources().getDrawable(R.drawable.ic_phone2), new NavMenuRunnable() {
                    @Override
                    public void run(TakseeUIController tuiController) {
                        try {
                            tuiController.dialPhone(booking.getProviderContactPhone());
                        } catch (Exception e) {
                            Debug.e("Error dialing phone", e);
                        }
                    }
                });
            }

        } else if (action.isTypeMobilityMaps()) {
            // Navigate to parking
            if (booking.isCancelled()) {
                // ignore
            } else if (booking.getParkingLat() == 0 && booking.getParkingLon() == 0) {
                // ignore
            } else {
                // The navigation entry is left out for cancelled bookings and when both
                // coordinates are zero.
                ret = new NavigationMenuAction(tuiController, action.getText(), getContext().getResources().getDrawable(R.drawable.ic_navigation2), new NavMenuRunnable() {
                    @Override
                    public void run(TakseeUIController tuiController) {
                        tuiController.openNavigationApp(booking.getParkingLat(), booking.getParkingLon());
                    }
                });
            }

        } else if (action.isTypeParkingInfo()) {
            // go to parking detail
            if (booking.isCancelled()) {
                // ignore
            } else if (booking.getSelectedParking() == null || booking.getIdParking()==null) {
                // ignore
            } else {
                // The parking info entry needs a booking that is not cancelled, with both the
                // merged selected parking and a parking id.
                ret = new NavigationMenuAction(tuiController, action.getText(), getContext().getResources().getDrawable(R.drawable.ic_info2), new NavMenuRunnable() {
                    @Override
                    public void run(TakseeUIController tuiController) {
                        tuiController.getNavigationController().gotoParkingDetail(booking.getIdParking(), false, booking.getPaymentProfileId());
                    }
                });
            }

        } else if (action.isTypeMobilityCancel()) {
            // cxl
            if (cancellationRequested) {
                // ignore
            } else {
                // The cancel entry is hidden while a request is pending. A tap re-checks that the
                // booking is not already cancelled before opening the dialog, since the booking
                // may have changed after the toolbar was built.
                ret = new NavigationMenuAction(tuiController, action.getText(), getContext().getResources().getDrawable(R.drawable.ic_cancel2), new NavMenuRunnable() {
                    @Override
                    public void run(TakseeUIController tuiController) {
                        if (!booking.isCancelled()) _requestCancellation(null, action.getConfirmation());
                    }
                });
            }

        } else if (action.isTypeParkingRepeat()) {
            // The repeat entry needs the booking's payment profile to include its travel program,
            // plus a selected parking to copy.
            if (_isPaymentInfoAlreadyAvaliable(booking) && booking.getSelectedParking()!=null) {
                ret = new NavigationMenuAction(tuiController, action.getText(), getContext().getResources().getDrawable(R.drawable.ic_repeat2), new NavMenuRunnable() {
                    @Override
                    public void run(TakseeUIController tuiController) {
                        _repeatBooking(booking);
                    }
                });
            }

        } else if (action.isTypeParkingHelp() || action.isTypeSupportEmail()) {
            // Help and support email share one entry, shown only when the support email string is
            // non-empty.
            if (isSupportAvailable()) {
                ret = new NavigationMenuAction(tuiController, action.getText(), getContext().getResources().getDrawable(R.drawable.ic_help2), new NavMenuRunnable() {
                    @Override
                    public void run(TakseeUIController tuiController) {
                        _contactSupport(booking);
                    }
                });
            }

        } else if (action.isTypeWeb()) {
            final String url = action.getTemplateUrl();
            // The web entry needs a non-empty template URL; it reuses the help icon.
            if (StringUtils.isNoEmpty(url)) {
                ret = new NavigationMenuAction(tuiController, action.getText(), getContext().getResources().getDrawable(R.drawable.ic_help2), new NavMenuRunnable() {
                    @Override
                    public void run(TakseeUIController tuiController) {
                        tuiController.openWeb(url);
                    }
                });
            }
        }

        return ret;
    }

    /**
     * True only when the current user has the booking's payment profile and that profile holds the
     * booking's travel program.
     */
    private boolean _isPaymentInfoAlreadyAvaliable(ParkingBooking booking) {
        PaymentProfile paymentProfile = tuiController.getCurrentUser().getPaymentProfile(booking.getPaymentProfileId());
        return paymentProfile!=null && paymentProfile.getTravelProgram(booking.getTravelProgramId())!=null;
    }

    /**
     * Starts a new booking with the same payment profile and travel program and the same parking.
     * It then navigates to the new-booking scene, the parking list and the parking's detail, in
     * that order. Without a selected parking it still creates the booking but navigates nowhere.
     */
    private void _repeatBooking(ParkingBooking booking) {

        // new parking booking
        final ParkingBooking newBooking = tuiController.getAppController().getParkingBookingManager().createNewParkingBooking(booking.getPaymentProfileId(), booking.getTravelProgramId());

        // select parking
        final Parking parking = booking.getSelectedParking();
        if (parking != null) {
            newBooking.setSelectedParking(parking);

            // go to parking booking
            tuiController.getNavigationController().gotoNewParkingBooking();

            // force go to search list
            tuiController.getNavigationController().gotoParkingList();

            // go to next parking detail
            tuiController.getNavigationController().gotoParkingDetail(parking.getId(), true, booking.getPaymentProfileId());
        }
    }

    /**
     * Support availability rests on the support email alone.
     */
    private boolean isSupportAvailable() {
        return isSupportEmailAvailable();
    }

    /**
     * The support email is configured as a string resource, and an empty value means support is
     * unavailable.
     */
    private boolean isSupportEmailAvailable() {
        return ValidationUtils.isNoEmpty(getString(R.string.custom_email_support));
    }

    /**
     * Composes a problem-report email to the support address. The subject holds the booking id.
     * The body holds the user name, booking id, start and end in the booking's time zone, parking
     * name, address, transfer type and app name. A missing user gives an empty name, and a missing
     * selected parking gives a question mark as the transfer type.
     */
    private void _contactSupport(ParkingBooking booking) {
        // subject
        if (isSupportEmailAvailable()) {
            String to = getString(R.string.custom_email_support);
            final String subject = getString(R.string.parkingbookingdetails_reportproblem_subject, booking.getId());

            // body
            String ownerName = tuiController.getCurrentUser() == null ? "" : tuiController.getCurrentUser().getName();
            Calendar cal = new GregorianCalendar(TimeZone.getTimeZone(this.booking.getTimeZone()));
            cal.setTimeInMillis(this.booking.getDateInitTS());
            String sinceDate = FormatterUtils.formatParkingSummaryDate(cal);
            cal.setTimeInMillis(this.booking.getDateEndTS());
            String untilDate = FormatterUtils.formatParkingSummaryDate(cal);
            String transferType = this.booking.getSelectedParking()==null?"?":this.booking.getSelectedParking().getTransferType();
            final String body = getString(R.string.parkingbookingdetails_reportproblem_body, ownerName, booking.getId(), sinceDate, untilDate, this.booking.getParkingName(), this.booking.getParkingAddress(), transferType, getString(R.string.app_name));

            // send mail
            MailUtils.sendMail(getContext(), to, subject, body, null);
        }
    }

    /**
     * Formats as abbreviated weekday, unpadded day of month and abbreviated month in the default
     * locale, then a space and the time text from formatDateTimeHHMM.
     */
    private String formatShortDate(Calendar cal) {
        return String.format("%1$ta %1$te %1$tb", cal) + " " + FormatterUtils.formatDateTimeHHMM(cal);
    }


    /**
     * Called with each new position. The position is forwarded to the map only while a listener is
     * active, and null positions are dropped.
     */
    @Override
    public synchronized void locationChanged(Location loc) {
        // Give location update to the map
        if (loc!=null && locationChangedListener!=null) locationChangedListener.onLocationChanged(loc);
    }

    /**
     * Any booking update only refreshes the active-bookings badge, on the UI thread.
     */
    @Override
    public void onBookingUpdated(Booking b, String action, boolean convertedToParking) {
        tuiController.runOnUIThread(new Runnable() {
           @Override
           public void run() {
               _updateActiveBookingsCount();
           }
        });
    }

    @Override
    public void onTaxiTrackingAvailable(Booking b, String driverETA) {
        // Ignore other type of bookings
    }


    /**
     * The badge is made invisible, keeping its layout space, for zero or fewer bookings. Otherwise
     * it shows the count as text, so 3 active bookings show "3".
     */
    private void _updateActiveBookingsCount() {
        int curr = tuiController.getCountActiveBookings();
        if (curr<=0) {
            txtMenuIconBadge.setVisibility(View.INVISIBLE);
        } else {
            String text = Integer.toString(curr);
            txtMenuIconBadge.setText(text);
            txtMenuIconBadge.setVisibility(View.VISIBLE);
        }
    }
}
