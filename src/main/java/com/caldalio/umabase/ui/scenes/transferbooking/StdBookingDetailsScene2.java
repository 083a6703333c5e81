/*
 * Shows one transfer booking on a map-backed detail screen and keeps it current while the scene is
 * open. The constructor sets up the views and starts loading the map. onMapReady then configures
 * the map, places markers and may start a background sync. Booking updates, tracking updates and
 * request results arrive through the callback methods, usually from other threads, and each hops
 * to the UI thread before touching views. Most updates end in _showDynamicBookingData, which
 * redraws the panel, restarts or stops taxi tracking, refits the camera and rebuilds the toolbar.
 * Rating and cancellation each go from a panel, to an async manager request, to a callback that
 * dismisses the shared progressDialog.
 */
package com.caldalio.umabase.ui.scenes.transferbooking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.SendBookingRatingCallback;
import com.caldalio.umabase.controller.callbacks.carbookings.BookingCancellationProcessCallback;
import com.caldalio.umabase.controller.callbacks.carbookings.PreCancelBookingRequestCallback;
import com.caldalio.umabase.controller.callbacks.carbookings.RequestCallFromDriverCallback;
import com.caldalio.umabase.controller.callbacks.carbookings.ShareBookingTextRequestCallback;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.booking.BookingCancelInfo;
import com.caldalio.umabase.model.booking.BookingCancellationReason;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.navmenu.NavMenuRunnable;
import com.caldalio.umabase.ui.navmenu.NavigationMenuAction;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.ILocationScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.transferbooking.util.BookingStateHelper;
import com.caldalio.umabase.ui.util.DialogUtils;
import com.caldalio.umabase.ui.util.FormUtils;
import com.caldalio.umabase.ui.util.ITrackingTaxiListener;
import com.caldalio.umabase.ui.util.MapMarker;
import com.caldalio.umabase.ui.util.TaxiTrackingMonitor;
import com.caldalio.umabase.ui.util.ToolbarHelper;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.GeoUtils;
import com.caldalio.umabase.util.MailUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class StdBookingDetailsScene2 extends Scene
        implements LocationSource, ITrackingTaxiListener, ILocationScene, OnMapReadyCallback, IBookingUpdateListenerScene,
        View.OnClickListener, BookingCancellationProcessCallback, INavigateUpCapableScene, IBackCapableScene, ShareBookingTextRequestCallback, PreCancelBookingRequestCallback,
        RequestCallFromDriverCallback, SendBookingRatingCallback, ToolbarHelper.ToolbarActionProvider {

    /**
     * Duration shared by the open and close animations of the full rating panel, so both slide
     * over the same 700 ms.
     */
    private final long RATING_VIEW_ANIM_DURATION_MS = 700L;
    /**
     * Set by close(); resumeScene checks it and goes back to the previous state instead of
     * resuming a torn-down map. It is volatile because the flag may be read from a thread other
     * than the one that set it.
     */
    volatile boolean closed = false;
    /**
     * True while the cancellation panel is showing or a cancellation request is pending. While it
     * is true, buildToolbarActions leaves out the cancel action, and it is cleared again when the
     * panel is hidden or the cancellation fails.
     */
    private boolean cancellationRequested = false;
    /**
     * A single dialog slot shared by every async request: rating, sharing, pre-cancel, cancel and
     * call-from-driver. Each result callback dismisses it and sets it to null.
     */
    private ProgressDialog progressDialog;
    /**
     * Listener the map hands over through activate(); locationChanged pushes fixes into it. It is
     * null before activation and after deactivate().
     */
    private OnLocationChangedListener locationChangedListener;
    /**
     * Every marker added to the map, each tagged with its MapMarker type.
     * _adjustZoomToShowAllItems filters on that tag.
     */
    private volatile ArrayList<Marker> markers;
    /**
     * Latches true the first time a booking with a destination is drawn, so the destination marker
     * is added only once even though the panel is redrawn many times.
     */
    private volatile boolean destinationInMap = false;
    /**
     * Set just before the post-rating sync. The next matching onBookingUpdated then goes home
     * instead of redrawing.
     */
    private volatile boolean gotoHomwOnBookingUpdate = false;
    private GoogleMap map;
    private MapView mapView;
    /**
     * True once the camera has been placed, either by _moveCamera or by a bounds fit. Later
     * single-point moves keep the current zoom unless a zoom change is asked for.
     */
    private boolean cameraInitialized;
    /**
     * Route line drawn from the tracking waypoints. It is removed and rebuilt on every cab
     * location update.
     */
    private Polyline trackingPolyline = null;
    /**
     * Monitor for the current tracking phase: toward the pickup before the customer boards, toward
     * the destination afterwards. It is recreated in _showDynamicBookingData whenever the phase or
     * the booking instance changes.
     */
    private TaxiTrackingMonitor trackingMonitor;
    /**
     * Root of the inline cancellation panel. Its visibility is also checked by onNavigateUp to
     * decide what back does.
     */
    private final View panelCancellation;
    private TextView txtMenuIconBadge;
    private ImageView imgActionMain, imgActionSecondary, imgActionOverflow;
    private ToolbarHelper toolbarHelper;
    private Button btnSend;
    /**
     * Chooses what the menu button does in onClick. It is set to false in the constructor, so that
     * button navigates up.
     */
    private boolean sceneActsAsHome;
    /**
     * The moving cab marker. It is created on the first tracked location and then only
     * repositioned.
     */
    private volatile Marker markerTaxi;
    private PopupWindow popup;
    private String taxiPhoneToCall;
    private String basePhoneToCall;
    /**
     * True while the full rating panel is open. onNavigateUp closes that panel first, and
     * _showDynamicBookingData closes it before redrawing.
     */
    private boolean editingRating;
    /**
     * Time the scene was created. onBookingUpdated compares against it so that updates arriving in
     * the first 4 seconds play no sound.
     */
    private final long detailOpenTS = System.currentTimeMillis();
    /**
     * Replaced from the UI thread in onBookingUpdated and read by background runnables that sync
     * or cancel, hence volatile.
     */
    private volatile Booking booking;

    /**
     * Builds the view references and the toolbar helper, shows the active bookings badge, and,
     * when a booking is given, starts the map. The map is needed before markers or tracking can
     * appear.
     */
    public StdBookingDetailsScene2(TakseeUIController tuiController, Booking booking) {
        super(tuiController, R.layout.scn_std_bookingdetails2, R.string.bookingdetails_title, 1, 0, false);

        this.booking = booking;

        imgActionMain = (ImageView) findViewById(R.id.bookingdetails2_img_action_main);
        imgActionSecondary = (ImageView) findViewById(R.id.bookingdetails2_img_action_secondary);
        imgActionOverflow = (ImageView) findViewById(R.id.bookingdetails2_img_action_overflow);
        toolbarHelper = new ToolbarHelper(tuiController, this, imgActionMain, imgActionSecondary, imgActionOverflow);
        btnSend = (Button) findViewById(R.id.bookingdetails2_btn_sendscore);
        btnSend.setOnClickListener(this);

        panelCancellation = findViewById(R.id.bookingcancellation_root);
        ImageButton btnMenu = (ImageButton) findViewById(R.id.bookingdetails2_btn_menu);
        tuiController.getPrevStateId();
        sceneActsAsHome = false;
        btnMenu.setImageResource(R.drawable.ic_back2);
        btnMenu.setOnClickListener(this);

        txtMenuIconBadge = (TextView) findViewById(R.id.bookingdetails2_txt_btnmenubadge);
        _updateActiveBookingsCount();
        // Initial capacity of 2.
        markers = new ArrayList<>(2);

        if (booking != null) {
            mapView = (MapView) findViewById(R.id.bookingdetails2_map);
            // A MapView needs its host's lifecycle calls forwarded to it. Here onCreate and
            // onResume are called right away. pauseScene, resumeScene, onLowMemory and close
            // forward the rest.
            mapView.onCreate(null);
            mapView.onResume();

            try {
                // Failures are only logged. onMapReady initializes again and reports map errors to
                // the user from there.
                MapsInitializer.initialize(getContext());
            } catch (Exception e) {
                Debug.e("Error initializing map 1", e);
            }
            // onMapReady runs later with the map, and only then can markers, camera moves and
            // tracking draw.
            mapView.getMapAsync(this);

        }

    }

    /**
     * Reads the active booking count from the controller. A count of zero or less hides the badge,
     * and any positive count is shown as plain digits, for example 3 shows "3".
     */
    private void _updateActiveBookingsCount() {
        int cnt = tuiController.getCountActiveBookings();
        if (cnt <= 0)
            txtMenuIconBadge.setVisibility(View.INVISIBLE);
        else {
            String text = Integer.toString(cnt);
            txtMenuIconBadge.setText(text);
            txtMenuIconBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets up the map when it becomes available, or reports an error if it cannot load, then
     * redraws the booking panel in either case. It may also start a background sync when the local
     * booking data is missing or stale.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.map = googleMap;
        boolean mapLoaded = false;
        // A null map or a failed initialization leaves mapLoaded false. All map setup below is
        // then skipped, but the booking panel is still drawn.
        if (googleMap == null) {
            _processMapErrorOnSceneLoadCompleted();
        } else {
            try {
                MapsInitializer.initialize(getContext());
                mapLoaded = true;
            } catch (Exception e) {
                Debug.e("GooglePlayServicesNotAvailable", e);
                _processMapErrorOnSceneLoadCompleted();
            }
        }

        if (mapLoaded) {
            // Applies a grayscale style from a raw resource. The "my location" layer is turned on
            // only when permission is already held, and onRequestPermissionsResult turns it on
            // later otherwise.
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style_grayscale));
            if (tuiController.hasLocationPermission())
                map.setMyLocationEnabled(true);

            // The scene itself supplies location fixes to the map's location layer through
            // activate, deactivate and locationChanged.
            map.setLocationSource(this);
            UiSettings settings = map.getUiSettings();
            // The built-in location and zoom buttons are hidden. Camera placement is driven by
            // _moveCamera and the bounds fit instead.
            settings.setMyLocationButtonEnabled(false);
            settings.setZoomControlsEnabled(false);
            settings.setRotateGesturesEnabled(true);
            settings.setTiltGesturesEnabled(true);

            // The last known location is captured now but pushed only after layout, once
            // activate() has had a chance to supply the listener.
            final Location loc = tuiController.getLastLocation();
            // Marker placement waits for the first global layout. The listener removes itself, so
            // this block runs once.
            final ViewTreeObserver vto = ((ViewGroup) findViewById(R.id.bookingdetails2_root)).getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    vto.removeGlobalOnLayoutListener(this);
                    if (loc != null)
                        locationChanged(loc);

                    // The pickup marker goes in first, and addMapMarker refits the camera. The
                    // camera is centred on the pickup only if nothing has placed it yet. A bounds
                    // fit also sets cameraInitialized, so after a fit this move is skipped.
                    BookingAddress pickup = booking.getPickup();
                    if (pickup != null && pickup.hasCoords()) {
                        addMapMarker(new MapMarker(pickup.getLatitude(), pickup.getLongitude(), BitmapDescriptorFactory.fromResource(R.drawable.ic_location_pickup2_inv), MapMarker.TYPE_PICKUP));
                        if (!cameraInitialized)
                            _moveCamera(pickup.getLatitude(), pickup.getLongitude(), false, false);
                    }

                }
            });

            // Asks for location tracking. The string resource is the explanation used if
            // permission has to be requested.
            tuiController.requestUILocationTracking(R.string.permissionRequests_location_tracking);
        }

        // Runs whether or not the map loaded, so the booking info is always shown.
        _showDynamicBookingData();

        // A sync is needed when there is no status text yet. For a live booking it is also needed
        // when the last sync is older than 30 s: synced 45,000 ms ago gives 45,000 > 30,000, so it
        // refreshes. For a finished booking with no price, it is needed when the customization
        // enables user authorizations.
        boolean refreshBookingUI = ValidationUtils.isEmpty(booking.getStatusText());
        if (!refreshBookingUI) {
            if (booking.isAlive())
                refreshBookingUI = (booking.getLastSyncTS() + 30000 < System.currentTimeMillis());
            else if (booking.getState() == Booking.STATE_DONE && booking.getPriceStr() == null)
                refreshBookingUI = tuiController.getAppCustomization().enableUserAuthorizations();
        }

        if (refreshBookingUI) {
            final Runnable refreshBookingRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        tuiController.getAppController().getTransferBookingManager().syncBooking(booking);
                    } catch (Exception e) {
                        Debug.e("Error refreshing booking", e);
                    }
                }
            };

            // The sync runs off the UI thread. Any resulting update comes back through
            // onBookingUpdated.
            AsyncUtils.execute(refreshBookingRunnable);
        }

    }

    /**
     * Central redraw, called after almost every change. It fills the info panel, adds the
     * destination marker once, restarts or stops taxi tracking to match the booking's phase, sets
     * up the rating controls, refits the camera and rebuilds the toolbar. Both phone fields are
     * cleared first because the toolbar rebuild at the end recomputes them.
     */
    private void _showDynamicBookingData() {
        basePhoneToCall = null;
        taxiPhoneToCall = null;

        final Booking b = this.booking;
        // _closeFullRatingView clears editingRating before calling back into this method, so the
        // nested call does not loop.
        if (editingRating) {
            _closeFullRatingView();
        }

        // With no booking, the info panel is hidden and any running tracking is stopped and
        // dropped.
        if (b == null) {
            findViewById(R.id.bookingdetails2_panel_info).setVisibility(View.GONE);
            if (trackingMonitor != null) {
                trackingMonitor.stop(false);
            }
            trackingMonitor = null;
        } else {
            int bookingColorId = BookingStateHelper.getBookingColorId(b);

            findViewById(R.id.bookingdetails2_panel_info).setVisibility(View.VISIBLE);
            TextView txtTimeBig = (TextView) findViewById(R.id.bookingdetails2_txt_time_big);
            TextView txtTimeSubtitle = (TextView) findViewById(R.id.bookingdetails2_txt_time_subtitle);
            TextView txtMainText = (TextView) findViewById(R.id.bookingdetails2_txt_main_text);
            TextView txtSecondaryText = (TextView) findViewById(R.id.bookingdetails2_txt_secondary_text);
            TextView txtState = (TextView) findViewById(R.id.bookingdetails2_txt_state);
            TextView txtPickupDesc = (TextView) findViewById(R.id.bookingdetails2_txt_pickupDesc);

            txtMainText.setText(BookingStateHelper.getBookingMainText(getContext(), b));
            txtSecondaryText.setText(BookingStateHelper.getBookingSecondaryText(b));

            String bookingDisplayState = BookingStateHelper.getBookingDisplayState(getContext(), b, true);

            // Text colour follows the badge's relative luminance. White has luminance 1.0, above
            // 0.5, so it gets the dark text colour. Pure red has about 0.21, so it gets white
            // text.
            int color = getContext().getResources().getColor(bookingColorId);
            txtState.setBackgroundColor(color);
            double darkness = ColorUtils.calculateLuminance(color);
            int textColor = darkness > .5 ? getContext().getResources().getColor(R.color.text_dark) : Color.WHITE;
            txtState.setTextColor(textColor);
            txtState.setText(bookingDisplayState);
            txtTimeBig.setText(BookingStateHelper.getBookingDisplayTime(getContext(), b));
            txtTimeSubtitle.setText(BookingStateHelper.getBookingDisplayTimeSubtitle(getContext(), b));

            final String pickupDesc = b.getPickupDescription();
            // The pickup note is shown only for live bookings before the customer boards. It is
            // cut to 256 characters, and a tap opens the full text in a dialog.
            if (ValidationUtils.isNoEmpty(pickupDesc) && b.isAlive() && !b.isCustomerTravelling()) {
                txtPickupDesc.setText(StringUtils.trim(pickupDesc, 256));
                txtPickupDesc.setVisibility(View.VISIBLE);
                txtPickupDesc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tuiController.showStaticInfoDialog(pickupDesc);
                    }
                });
            } else {
                txtPickupDesc.setText("");
                txtPickupDesc.setVisibility(View.GONE);
            }

            // The latch is set even when the destination has no coordinates, so the check is not
            // repeated on later redraws.
            if (!destinationInMap && booking.getDestination() != null) {
                destinationInMap = true;

                BookingAddress dest = booking.getDestination();
                if (dest != null && dest.hasCoords()) {
                    addMapMarker(new MapMarker(dest.getLatitude(), dest.getLongitude(), BitmapDescriptorFactory.fromResource(R.drawable.ic_location_dest2_inv), MapMarker.TYPE_DEST));
                    if (b.isCustomerTravelling() && !cameraInitialized)
                        _moveCamera(dest.getLatitude(), dest.getLongitude(), false, false);
                }
            }

            // Tracking is torn down when the monitor belongs to a different booking instance,
            // which is the case after each update replaces booking.
            if (trackingMonitor != null) {
                if (trackingMonitor.getBooking() != b) {
                    trackingMonitor.stop(false);
                    trackingMonitor = null;
                } else if (trackingMonitor.isPickupTracking() == b.isCustomerTravelling()) {
                    trackingMonitor.stop(false);
                    trackingMonitor = null;
                }
            }

            // A new monitor needs a live booking and a target that is not (0, 0). The destination
            // is the target once the customer is travelling. The pickup is the target while the
            // booking reports that tracking is available. Otherwise nothing is tracked.
            if (trackingMonitor == null) {
                double lat = 0, lon = 0;
                boolean canTrack = b.isAlive(), isPickupTracking = false;

                if (canTrack) {
                    canTrack = false;
                    if (b.isCustomerTravelling()) {
                        BookingAddress dest = b.getDestination();
                        if (dest != null) {
                            lat = dest.getLatitude();
                            lon = dest.getLongitude();
                            canTrack = lat != 0 || lon != 0;
                        }
                    } else if (b.isTrackingAvailable()) {
                        BookingAddress pickup = b.getPickup();
                        if (pickup != null) {
                            lat = pickup.getLatitude();
                            lon = pickup.getLongitude();
                            canTrack = lat != 0 || lon != 0;
                        }
                        isPickupTracking = true;
                    }

                }
                if (canTrack) {
                    trackingMonitor = new TaxiTrackingMonitor(this.tuiController, lat, lon, this.booking, this, isPickupTracking);
                    trackingMonitor.start();
                }
            }

            // The quick send button is hidden on every redraw. It reappears only when the rating
            // editor reaches 5.
            btnSend.setVisibility(View.GONE);

            // A finished booking that still needs a rating gets an editable bar reset to 0 in
            // whole-star steps. A finished booking that has a score gets a read-only bar.
            // Otherwise both bars are hidden.
            if (!b.isAlive() && b.isNeedsRating()) {
                findViewById(R.id.bookingdetails2_rating_indicator).setVisibility(View.GONE);
                RatingBar ratingEditor = (RatingBar) findViewById(R.id.bookingdetails2_rating_editor);
                // Each RatingBar goes through this FormUtils helper before its rating is read or
                // set.
                FormUtils._applyAndroid7RatingBarBugWorkaround(ratingEditor);
                ratingEditor.setRating(0);
                ratingEditor.setStepSize(1);
                ratingEditor.setVisibility(View.VISIBLE);
                ratingEditor.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        _processBookingRatingUpdate(b, rating, false, null, null, fromUser);

                    }
                });

            } else if (!b.isAlive() && b.getRatingScore() > 0) {
                findViewById(R.id.bookingdetails2_rating_editor).setVisibility(View.GONE);
                RatingBar ratingIndicator = (RatingBar) findViewById(R.id.bookingdetails2_rating_indicator);
                FormUtils._applyAndroid7RatingBarBugWorkaround(ratingIndicator);
                ratingIndicator.setIsIndicator(true);
                ratingIndicator.setVisibility(View.VISIBLE);
                ratingIndicator.setRating(b.getRatingScore());
            } else {
                // Live bookings, and finished ones with neither a pending rating nor a score, show
                // no rating bar.
                findViewById(R.id.bookingdetails2_rating_indicator).setVisibility(View.GONE);
                findViewById(R.id.bookingdetails2_rating_editor).setVisibility(View.GONE);
            }
        }

        // The camera is refitted only if the map view exists, which requires that a booking was
        // given at construction.
        if (mapView != null)
            _adjustZoomToShowAllItems();

        // Rebuilds the toolbar through buildToolbarActions, which also recomputes taxiPhoneToCall
        // and basePhoneToCall.
        toolbarHelper.refreshToolbar();
    }

    /**
     * Handles rating changes in two modes. With validateAndSend it checks the full form and, if
     * valid, closes the panel and sends. Otherwise it reacts to the inline stars. A score of 5
     * shows the quick send button. A lower score picked by the user opens the full panel to
     * collect reasons.
     */
    private void _processBookingRatingUpdate(Booking b, float score, boolean validateAndSend, ArrayList<String> reasonCodes, String comment, boolean userAction) {
        // _validateRating returns 0 when the input is valid and a string resource id when it is
        // not. Errors are shown as a toast, and the panel stays open.
        if (validateAndSend) {
            int errMsgResId = _validateRating(b, score, reasonCodes, comment);
            if (errMsgResId == 0) {
                _closeFullRatingView();
                _sendRating(b, score, reasonCodes, comment);
            } else {
                tuiController.showToast(errMsgResId, true, TakseeUIController.MSGTYPE_ERROR);
            }
        } else {
            // When not from the user, which happens when the full panel's bar reaches 5, the
            // inline editor is set to 5. The preceding redraw reset it to 0.
            if (score >= 5) {
                btnSend.setVisibility(View.VISIBLE);
                RatingBar ratingEditor = (RatingBar) findViewById(R.id.bookingdetails2_rating_editor);
                FormUtils._applyAndroid7RatingBarBugWorkaround(ratingEditor);
                if (!userAction)
                    ratingEditor.setRating(5);
            } else {
                // A lower score that did not come from the user only hides the send button. A
                // reset to 0 on redraw goes this way and does not reopen the panel.
                btnSend.setVisibility(View.GONE);
                if (userAction) {
                    _openFullRatingView(b, score);
                }
            }

        }

    }

    /**
     * Returns 0 when the rating can be sent, otherwise the id of the error message. A non-empty
     * comment adds "other" to the codes. The caller's list is changed in place when one is given,
     * and a new list is made when it is null.
     */
    private int _validateRating(Booking b, float score, final ArrayList<String> reasonCodes, final String comment) {
        int msgResId;
        ArrayList<String> modifiedReasonCodes = reasonCodes;

        // A written comment implies the "other" issue category
        if (StringUtils.isNoEmpty(comment)) {
            // For example, score 3 with no codes and comment "late" becomes ["other"] and passes.
            // Score 3 with no codes and no comment fails with "must select a category".
            if (modifiedReasonCodes != null && !modifiedReasonCodes.contains("other")) {
                modifiedReasonCodes.add("other");
            } else if (modifiedReasonCodes == null) {
                modifiedReasonCodes = new ArrayList<>(1);
                modifiedReasonCodes.add("other");
            }
        }
        // Scores of 4 and 5 need no category. Below 4, at least one code is required. Once "other"
        // is present, a comment is required, so ticking only "other" with an empty comment fails.
        if (score < 4 && (modifiedReasonCodes == null || modifiedReasonCodes.size() == 0)) {
            msgResId = R.string.bookingrating_error_mustSelectAnIssueCategory;
        } else if (modifiedReasonCodes != null && modifiedReasonCodes.contains("other") && StringUtils.isEmpty(comment)) {
            msgResId = R.string.bookingrating_error_mustWriteACommentForOtherIssuesCategory;
        } else {
            msgResId = 0;
        }
        // Score 3 with codes ["price"] and no comment returns 0.
        return msgResId;
    }

    /**
     * Marks the booking as rated locally and redraws first, so the editor turns into a read-only
     * 4-star bar for a score of 4.0, before the server request runs. The score is truncated to an
     * int both locally and in the request.
     */
    private void _sendRating(final Booking b, final float rating, final ArrayList<String> reasonCodes, final String comment) {
        b.setNeedsRating(false);
        b.setRatingScore((int) rating);
        _showDynamicBookingData();

        final SendBookingRatingCallback callback = this;

        // The result arrives in onBookingRatingOK or onBookingRatingError, which dismiss this
        // dialog.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.common_sendingRequest));
        progressDialog.show();
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getTransferBookingManager().processSendBookingRating(callback, b, (int) rating, reasonCodes, comment);

            }
        });
    }

    /**
     * Opens the full rating panel with the partial score the user chose and slides it in. The
     * panel's header and send button route back to onClick.
     */
    public void _openFullRatingView(final Booking b, float rating) {
        editingRating = true;
        final View ratingRootPanel = findViewById(R.id.bookingrating_root);

        RatingBar fullRating = (RatingBar) findViewById(R.id.bookingrating_editor);
        FormUtils._applyAndroid7RatingBarBugWorkaround(fullRating);
        fullRating.setStepSize(1);
        fullRating.setRating(rating);
        // Inside the panel, a user rating below 1 snaps back to 1. Reaching 5 needs no reasons, so
        // the panel closes and the quick 5-star path takes over.
        fullRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The close comes before the update. The redraw inside the close resets the inline
                // editor to 0, and the update with userAction false then sets it to 5 and shows
                // the send button.
                if (fromUser && rating < 1)
                    ratingBar.setRating(1);
                else if (fromUser && rating == 5) {
                    _closeFullRatingView();
                    _processBookingRatingUpdate(b, rating, false, null, null, false);
                }

            }
        });

        findViewById(R.id.bookingrating_actionbar).setOnClickListener(this);
        findViewById(R.id.bookingrating_btn_sendscore).setOnClickListener(this);

        // The panel is animated in rather than just made visible.
        _animateOpenFullRatingView(ratingRootPanel);
    }

    /**
     * Measures the panel unconstrained to get its full height. It then starts the panel that far
     * below its resting place and eases it up to offset 0 over RATING_VIEW_ANIM_DURATION_MS.
     */
    private void _animateOpenFullRatingView(final View ratingRootPanel) {
        ratingRootPanel.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // For example, a measured height of 600 px starts the panel 600 px down. At interpolated
        // time 0.5 it sits 300 px down.
        final int targetHeight = ratingRootPanel.getMeasuredHeight();
        ratingRootPanel.setTranslationY(targetHeight);
        ratingRootPanel.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // translationY moves only the drawing, not the layout, so the panel keeps its
                // laid-out position while it slides.
                ratingRootPanel.setTranslationY(targetHeight * (1 - interpolatedTime));
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // A factor of 3 makes the slowdown stronger toward the end than the default of 1.
        a.setInterpolator(new DecelerateInterpolator(3f));

        a.setDuration(RATING_VIEW_ANIM_DURATION_MS);
        ratingRootPanel.startAnimation(a);

    }

    /**
     * Clears editingRating before redrawing, so the redraw does not call back here. It then slides
     * the panel out.
     */
    public void _closeFullRatingView() {
        editingRating = false;
        final View ratingRootPanel = findViewById(R.id.bookingrating_root);
        _showDynamicBookingData();
        _animateCloseFullRatingView(ratingRootPanel);
    }

    /**
     * Slides the panel down by its current height with an accelerating curve. Once the animation
     * reaches time 1, the panel is hidden instead of being moved further.
     */
    private void _animateCloseFullRatingView(final View ratingRootPanel) {
        final int targetHeight = ratingRootPanel.getHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At time 1 the view goes to GONE, so the panel leaves the layout once it is off
                // screen.
                if (interpolatedTime < 1) {
                    ratingRootPanel.setTranslationY(targetHeight * interpolatedTime);
                } else {
                    ratingRootPanel.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setInterpolator(new AccelerateInterpolator(2f));
        a.setDuration(RATING_VIEW_ANIM_DURATION_MS);
        ratingRootPanel.startAnimation(a);
    }

    /**
     * Builds the toolbar action list for the current booking. Each action is added only when its
     * condition holds at build time: calling, cancelling, repeating, reverse repeat, support mail,
     * calendar, navigation, editing and sharing. Repeat is the only action added for every
     * non-null booking. With no booking the list is empty.
     */
    @Override
    public ArrayList<NavigationMenuAction> buildToolbarActions() {
        final Booking b = booking;
        final ArrayList<NavigationMenuAction> navActions = new ArrayList<>(7);

        // Both phone fields are recomputed on every build. The call action reads the fields when
        // tapped, so it uses the values from the latest build.
        taxiPhoneToCall = null;
        basePhoneToCall = null;

        if (booking != null) {
            // The driver's number is preferred. The base number is used only when there is no
            // driver number but a supplier number exists, and its value comes from the
            // customization, not from getPhoneNumberSupplier directly.
            if (ValidationUtils.isNoEmpty(booking.getPhoneNumberTaxiDriver()))
                taxiPhoneToCall = booking.getPhoneNumberTaxiDriver();
            else if (ValidationUtils.isNoEmpty(booking.getPhoneNumberSupplier()))
                basePhoneToCall = tuiController.getAppCustomization().getBookingContactPhoneNumber(booking, tuiController.getContext());

            final boolean requestCallFromDriver = booking.isEnableRequestCallFromDriver();

            // The call action appears only for live bookings that have at least one of a driver
            // number, a base number or the request-call option.
            if (booking.isAlive() && (ValidationUtils.isNoEmpty(taxiPhoneToCall) || ValidationUtils.isNoEmpty(basePhoneToCall) || requestCallFromDriver)) {
                navActions.add(new NavigationMenuAction(tuiController, getString(R.string.bookingdetails_phonecall),
                        getContext().getResources().getDrawable(R.drawable.ic_phone2),
                        new NavMenuRunnable() {
                            @Override
                            public void run(TakseeUIController tuiController) {
                                _showPhoneToCallChooser(b, taxiPhoneToCall, basePhoneToCall, requestCallFromDriver);
                            }
                        }
                ));
            }

            // Cancel is offered only for requested bookings not already in the cancel flow. The
            // tap re-checks that the booking is live and the customer has not boarded, because
            // state may change after the toolbar is built.
            if (!cancellationRequested && booking.isRequested()) {
                navActions.add(new NavigationMenuAction(tuiController, getString(R.string.bookingdetails_cancel),
                        getContext().getResources().getDrawable(R.drawable.ic_cancel2),
                        new NavMenuRunnable() {
                            @Override
                            public void run(TakseeUIController tuiController) {
                                if (booking.isAlive() && !booking.isCustomerTravelling())
                                    _requestCancellation();
                            }
                        }
                ));
            }

            // Repeat is added for every booking. The confirmation and the start of the new booking
            // happen in _repeatBooking.
            navActions.add(new NavigationMenuAction(tuiController, getString(R.string.bookingdetails_repeat),
                    getContext().getResources().getDrawable(R.drawable.ic_repeat2),
                    new NavMenuRunnable() {
                        @Override
                        public void run(TakseeUIController tuiController) {
                            _repeatBooking(booking);
                        }
                    }
            ));

            // Reverse repeat needs a destination with coordinates.
            if (b.getDestination() != null && b.getDestination().hasCoords()) {
                navActions.add(new NavigationMenuAction(tuiController, getString(R.string.bookingdetails_repeatinverse),
                        getContext().getResources().getDrawable(R.drawable.ic_repeat_inverse2),
                        new NavMenuRunnable() {
                            @Override
                            public void run(TakseeUIController tuiController) {
                                _repeatInverseBooking(booking);
                            }
                        }
                ));
            }

            // Support mail is offered only when the support address string is not empty.
            if (isSupportEmailAvailable()) {
                navActions.add(new NavigationMenuAction(tuiController, getString(R.string.bookingdetails_reportproblem),
                        getContext().getResources().getDrawable(R.drawable.ic_help2),
                        new NavMenuRunnable() {
                            @Override
                            public void run(TakseeUIController tuiController) {
                                _contactSupport(booking);
                            }
                        }
                ));
            }


            // Adding to the calendar needs a requested booking with a positive pickup time.
            if (b.isRequested() && b.getPickupTS() > 0) {
                navActions.add(new NavigationMenuAction(tuiController, getString(R.string.bookingdetails_addtocalendar),
                        getContext().getResources().getDrawable(R.drawable.ic_add_calendar2),
                        new NavMenuRunnable() {
                            @Override
                            public void run(TakseeUIController tuiController) {
                                _addToCalendar(booking);
                            }
                        }
                ));
            }

            // Navigation to the destination also needs the UI customization switch. The tap
            // re-checks the coordinates on the current booking.
            if (b.getDestination() != null && b.getDestination().hasCoords() &&
                    tuiController.getAppCustomization().getUICustomization().enableNavigateToDestinationOnBookingDetails()) {
                navActions.add(new NavigationMenuAction(tuiController, getString(R.string.bookingdetails_route_to_destination),
                        getContext().getResources().getDrawable(R.drawable.ic_navigation2),
                        new NavMenuRunnable() {
                            @Override
                            public void run(TakseeUIController tuiController) {
                                if (booking.getDestination() != null && booking.getDestination().hasCoords())
                                    tuiController.openNavigationApp(booking.getDestination().getLatitude(), booking.getDestination().getLongitude());
                            }
                        }
                ));
            }

            // Editing needs a requested booking and shared bookings turned on in the
            // customization.
            if (b.isRequested() && tuiController.getAppCustomization().enableSharedBookings()) {
                navActions.add(new NavigationMenuAction(tuiController, getString(R.string.common_edit),
                        getContext().getResources().getDrawable(R.drawable.ic_edit),
                        new NavMenuRunnable() {
                            @Override
                            public void run(TakseeUIController tuiController) {
                                tuiController.getNavigationController().gotoEditBooking(b);
                            }
                        }
                ));
            }

            // Share is offered only when the local share body text is not empty. That text is the
            // fallback when the server gives no share text.
            if (ValidationUtils.isNoEmpty(this.getString(R.string.bookingdetails_share_body))) {
                navActions.add(new NavigationMenuAction(tuiController, getString(R.string.common_share),
                        getContext().getResources().getDrawable(R.drawable.ic_share3),
                        new NavMenuRunnable() {
                            @Override
                            public void run(TakseeUIController tuiController) {
                                _shareBooking(booking);
                            }
                        }
                ));
            }

        }

        return navActions;

    }

    /**
     * Asks for confirmation, then sends the call-from-driver request in the background under a
     * progress dialog. The result comes back through onRequestCallFromDriverOk or
     * onRequestCallFromDriverError.
     */
    private void _requestCallFromDriver(final Booking booking) {

        final RequestCallFromDriverCallback callback = this;
        tuiController.askForConfirmation(R.string.common_confirmationTitle, R.string.bookingdetails_requestCallFromDriverConfirmationMsg, new Runnable() {
            @Override
            public void run() {
                tuiController.trackUsageEvent("a-BookingDetail", "action", "requestCallFromDriver");
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getString(R.string.common_sendingRequest));
                progressDialog.show();
                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        tuiController.getAppController().getTransferBookingManager().processRequestCallFromDriver(getContext(), callback, booking);
                    }
                });
            }
        });
    }

    /**
     * After confirmation, starts a new booking copied from this one. The second argument is false
     * here and true in the reverse version. The scene goes home only if startNewBooking returns
     * true.
     */
    private void _repeatBooking(final Booking b) {
        tuiController.askForConfirmation(R.string.common_confirmationTitle, R.string.bookingdetails_repeatConfirmationMsg, new Runnable() {
            @Override
            public void run() {
                if (tuiController.startNewBooking(b, false)) {
                    tuiController.trackUsageEvent("a-BookingDetail", "action", "repeat");
                    tuiController.getNavigationController().gotoHome();
                }
            }
        });

    }

    /**
     * Same as _repeatBooking but passes true to startNewBooking. It logs the same "repeat" usage
     * event.
     */
    private void _repeatInverseBooking(final Booking b) {
        tuiController.askForConfirmation(R.string.common_confirmationTitle, R.string.bookingdetails_repeatinverseConfirmationMsg, new Runnable() {
            @Override
            public void run() {
                if (tuiController.startNewBooking(b, true)) {
                    tuiController.trackUsageEvent("a-BookingDetail", "action", "repeat");
                    tuiController.getNavigationController().gotoHome();
                }
            }
        });
    }

    /**
     * Shows a dialog with up to three buttons: request a call from the driver, dial the driver,
     * dial the base. Each button is hidden when its number or option is missing. Any choice
     * cancels the dialog before acting.
     */
    private void _showPhoneToCallChooser(final Booking booking, final String taxiPhoneToCall, final String basePhoneToCall, final boolean requestCallFromDriver) {
        AlertDialog.Builder builder = DialogUtils.getAlertBuilder(tuiController.getActivity());
        builder.setTitle(getString(R.string.bookingdetails_phonecall));
        builder.setView(tuiController.inflateView(R.layout.dlg_bookingdetails_phoneselector));
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // The buttons are looked up only after show(), once the dialog's content view exists.
        final AlertDialog alert = builder.create();
        alert.show();

        Button btnRequestCallFromDriver = (Button) alert.findViewById(R.id.dlgselectphone_requestCallFromDriver);
        if (requestCallFromDriver) {
            btnRequestCallFromDriver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.cancel();
                    _requestCallFromDriver(booking);
                }
            });
        } else {
            btnRequestCallFromDriver.setVisibility(View.GONE);
        }

        Button btn = (Button) alert.findViewById(R.id.dlgselectphone_driver);
        if (StringUtils.isNoEmpty(taxiPhoneToCall)) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.cancel();
                    tuiController.requestDialPhone(taxiPhoneToCall);
                }
            });
        } else {
            btn.setVisibility(View.GONE);
        }
        btn = (Button) alert.findViewById(R.id.dlgselectphone_base);
        if (StringUtils.isNoEmpty(basePhoneToCall)) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.cancel();
                    tuiController.requestDialPhone(basePhoneToCall);
                }
            });
        } else {
            btn.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches this scene's clicks. Menu either opens the nav menu or navigates up. The rating
     * panel's header closes it. The panel's send button validates and sends. The inline send
     * button sends a full 5-star rating with no reasons or comment.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bookingdetails2_btn_menu) {
            if (sceneActsAsHome)
                tuiController.openNavMenu();
            else
                onNavigateUp();

        } else if (v.getId() == R.id.bookingrating_actionbar) {
            _closeFullRatingView();
        } else if (v.getId() == R.id.bookingrating_btn_sendscore) {
            _processSendScoreAction();
        } else if (v.getId() == R.id.bookingdetails2_btn_sendscore) {
            // The button is hidden before sending so a second tap cannot send again while the
            // redraw is pending.
            btnSend.setVisibility(View.GONE);
            _sendRating(booking, 5, null, null);
        }
    }

    /**
     * Collects the full panel's score, the codes of the ticked problem boxes in a fixed order, and
     * the comment. It then hands them to _processBookingRatingUpdate in validate-and-send mode.
     */
    private void _processSendScoreAction() {
        RatingBar ratingEditor = (RatingBar) findViewById(R.id.bookingrating_editor);
        FormUtils._applyAndroid7RatingBarBugWorkaround(ratingEditor);
        // Capacity 7 covers all six possible codes.
        ArrayList<String> reasonCodes = new ArrayList<>(7);
        if (((CheckBox) findViewById(R.id.bookingrating_problem_routeStatus)).isChecked())
            reasonCodes.add("routeStatus");
        if (((CheckBox) findViewById(R.id.bookingrating_problem_carStatus)).isChecked())
            reasonCodes.add("carStatus");
        if (((CheckBox) findViewById(R.id.bookingrating_problem_driverStatus)).isChecked())
            reasonCodes.add("driverStatus");
        if (((CheckBox) findViewById(R.id.bookingrating_problem_other)).isChecked())
            reasonCodes.add("other");
        if (((CheckBox) findViewById(R.id.bookingrating_problem_price)).isChecked())
            reasonCodes.add("price");
        if (((CheckBox) findViewById(R.id.bookingrating_problem_timeStart)).isChecked())
            reasonCodes.add("timeStart");

        String comment = ((EditText) findViewById(R.id.bookingrating_txt_comment)).getText().toString();
        _processBookingRatingUpdate(booking, ratingEditor.getRating(), true, reasonCodes, comment, true);
    }

    /**
     * Builds a calendar entry at the server pickup time in the server's pickup timezone, titled
     * with the pickup description. Any failure, such as a booking with no pickup, is only logged.
     */
    private void _addToCalendar(Booking b) {
        try {
            Calendar calendar = GregorianCalendar.getInstance(b.getServerPickupTimezone());
            calendar.setTimeInMillis(b.getServerPickupTS());
            String pickupDesc = b.getPickup().getDesc();
            String title = getString(R.string.bookingdetails_calendarevent_title, pickupDesc);
            // 3600000L / 3 gives 1,200,000 ms (20 minutes), passed as the third argument.
            tuiController.addToCalendar(calendar, title, 3600000L / 3, pickupDesc);
            tuiController.getAppController().getIntercomManager().onEventAddBookingToCalendar(b);

        } catch (Exception e) {
            Debug.e("StdBookingDetailsScene._addToCalendar: ", e);
        }

    }

    /**
     * Opens a mail to the support address. The subject carries a state word and the booking id,
     * and the body carries the passenger, pickup time, pickup, destination and app name.
     */
    private void _contactSupport(final Booking b) {
        if (isSupportEmailAvailable()) {
            String email = getString(R.string.custom_email_support);
            // The state word is "active" for live bookings, "finished" for finished ones, and
            // "cancelled" in every other case.
            String bookingState = b.isAlive() ? getString(R.string.bookingdetails_reportproblem_bookingstate_active) : b.isFinished() ? getString(R.string.bookingdetails_reportproblem_bookingstate_finished) : getString(R.string.bookingdetails_reportproblem_bookingstate_cancelled);
            String subject = getString(R.string.bookingdetails_reportproblem_subject, bookingState, b.getId());
            String pickupDesc = b.getPickup().getDesc();
            String destDesc = getString(R.string.bookingstate_noDestination);
            if (b.getDestination() != null && b.getDestination().getDesc() != null) {
                destDesc = b.getDestination().getDesc();
            }
            // Missing values become empty strings, and a missing destination uses the
            // no-destination text, so the format arguments are never null.
            String pickupTime = booking.getFormattedPickupTime() != null ? booking.getFormattedPickupTime() : "";
            String passengerName = tuiController.getCurrentUser() != null ? tuiController.getCurrentUser().getName() : "";
            String body = getString(R.string.bookingdetails_reportproblem_body, passengerName, pickupTime, pickupDesc, destDesc, getString(R.string.app_name));
            MailUtils.sendMail(getContext(), email, subject, body, null);
        }
    }

    /**
     * Shares an in-route message. A destination description selects the longer text, otherwise a
     * text without a destination is used.
     */
    private void _shareInRoute(Booking b) {
        String subject = getString(R.string.bookingdetails_inroute_subject);
        String body;
        String passengerName = tuiController.getCurrentUser() != null ? tuiController.getCurrentUser().getName() : "";
        if (b.getDestination() != null && b.getDestination().getDesc() != null) {
            body = getString(R.string.bookingdetails_inroute_body_dest, b.getDestination().getDesc(), passengerName, getString(R.string.app_name));
        } else {
            body = getString(R.string.bookingdetails_inroute_body_nodest, passengerName, getString(R.string.app_name));
        }
        tuiController.getShareIntentBuilder(subject, body, null).startChooser();
    }

    /**
     * Asks the manager in the background for a share text. onShareBookingTextOK uses it, or falls
     * back to the locally built text when it is empty, and onShareBookingTextError always falls
     * back.
     */
    private void _shareBooking(final Booking b) {
        tuiController.getAppController().getIntercomManager().onEventBookingShared(b);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.common_sendingRequest));
        progressDialog.show();
        final ShareBookingTextRequestCallback callback = this;
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getTransferBookingManager().processGetBookingShareText(callback, getContext(), booking);
            }
        });
    }

    /**
     * The booking argument is not used. Only the server text and the fixed subject are shared.
     */
    private void _shareBookingWithRemoteText(Booking b, String shareText) {
        String subject = getString(R.string.bookingdetails_share_subject);
        _share(subject, shareText);
    }

    /**
     * Builds the share text locally from pickup, destination, pickup time, passenger and app name,
     * using the same fallbacks as the support mail.
     */
    private void _shareBookingWithLocalText(Booking b) {
        String subject = getString(R.string.bookingdetails_share_subject);
        String pickupDesc = b.getPickup().getDesc();
        String destDesc = getString(R.string.bookingstate_noDestination);
        if (b.getDestination() != null && b.getDestination().getDesc() != null) {
            destDesc = b.getDestination().getDesc();
        }
        String pickupTime = booking.getFormattedPickupTime() != null ? booking.getFormattedPickupTime() : "";
        String passengerName = tuiController.getCurrentUser() != null ? tuiController.getCurrentUser().getName() : "";
        String body = getString(R.string.bookingdetails_share_body, pickupDesc, destDesc, pickupTime, passengerName, getString(R.string.app_name));
        _share(subject, body);
    }

    /**
     * Opens the system share chooser with no extra attachment argument.
     */
    private void _share(String subject, String body) {
        tuiController.getShareIntentBuilder(subject, body, null).startChooser();
    }

    /**
     * First step of cancelling: a background pre-cancel request. Its callbacks open the
     * cancellation panel, with reasons on success and without on error.
     */
    private void _requestCancellation() {
        tuiController.trackUsageEvent("a-BookingDetail", "action", "cancel");

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.common_sendingRequest));
        progressDialog.show();
        final PreCancelBookingRequestCallback callback = this;
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getTransferBookingManager().processPreCancelBooking(callback, getContext(), booking);
            }
        });

    }

    /**
     * Opens the panel, then rebuilds the toolbar so the cancel action disappears while
     * cancellationRequested is true.
     */
    private void _requestCancellation(BookingCancelInfo cancelInfo) {
        _showCancellationPanel(cancelInfo);
        toolbarHelper.refreshToolbar();
    }

    /**
     * Fills and shows the inline cancellation panel and wires its confirm button. Every reason
     * from the server becomes a radio button tagged with its code, and an untagged "other" button
     * is appended.
     */
    private void _showCancellationPanel(final BookingCancelInfo cancelInfo) {
        cancellationRequested = true;
        panelCancellation.setVisibility(View.VISIBLE);
        // Tapping the panel's header hides it and clears cancellationRequested.
        panelCancellation.findViewById(R.id.dlgcancelconfirm_actionbar).setOnClickListener(v -> _hideCancellationPanel());

        View btnConfirm = panelCancellation.findViewById(R.id.dlgcancelconfirm_btn_confirm);
        ((EditText) panelCancellation.findViewById(R.id.dlgcancelconfirm_et_comments)).setText("");
        // The body text and radio group are rebuilt only when the server sent a message. Otherwise
        // they keep their current contents.
        if (cancelInfo != null && StringUtils.isNoEmpty(cancelInfo.getMessage())) {
            ((TextView) panelCancellation.findViewById(R.id.dlgcancelconfirm_txt_body)).setText(cancelInfo.getMessage());

            RadioGroup radioGroup = (RadioGroup) panelCancellation.findViewById(R.id.dlgcancelconfirm_radiogroup);
            radioGroup.removeAllViews();
            // If the message has an empty reasons list, the group stays empty, and confirm then
            // needs neither a reason nor a comment.
            if (cancelInfo.getReasons() != null && cancelInfo.getReasons().length > 0) {
                RadioButton rb;
                for (BookingCancellationReason reason : cancelInfo.getReasons()) {
                    rb = (RadioButton) tuiController.inflateView(R.layout.item_canceldialog_reason, radioGroup, false);
                    rb.setText(reason.getReasonDesc());
                    rb.setTag(reason.getReasonCode());
                    radioGroup.addView(rb);
                }

                // The added "other" button has no tag, so choosing it leaves reasonCode null on
                // confirm.
                rb = (RadioButton) tuiController.inflateView(R.layout.item_canceldialog_reason, radioGroup, false);
                rb.setText(R.string.bookingrating_problem_other);
                radioGroup.addView(rb);
            }

        }
        final BookingCancellationProcessCallback callback = this;
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm, scans every radio button. Any child means reasons are available, and
                // the tag of a checked button becomes the reason code.
                boolean reasonsAvailable = false;
                boolean reasonChecked = false;
                String reasonCode = null;
                String finalCancellationMsg = ((EditText) panelCancellation.findViewById(R.id.dlgcancelconfirm_et_comments))
                        .getText().toString();
                RadioGroup radioGroup = (RadioGroup) panelCancellation.findViewById(R.id.dlgcancelconfirm_radiogroup);
                if (radioGroup != null) {
                    RadioButton rb;
                    int i = 0, cnt = radioGroup.getChildCount();
                    while (i < cnt) {
                        reasonsAvailable = true;
                        rb = (RadioButton) radioGroup.getChildAt(i);
                        if (rb.isChecked()) {
                            reasonCode = (String) rb.getTag();
                            reasonChecked = true;
                        }
                        i++;
                    }
                }
                // With reasons shown, one must be checked. The untagged "other" needs a comment.
                // For example, "other" checked with an empty comment gives the warning, while a
                // tagged reason needs no comment.
                if (reasonsAvailable && !reasonChecked) {
                    tuiController.showToast(R.string.bookingdetails_cancellationConfirmation_selectreason, true, TakseeUIController.MSGTYPE_WARNING);
                } else if (reasonsAvailable && reasonCode == null && StringUtils.isEmpty(finalCancellationMsg)) {
                    // The untagged "other" reason requires a comment
                    tuiController.showToast(R.string.bookingdetails_cancellationConfirmation_msgrequiredforotherreason, true, TakseeUIController.MSGTYPE_WARNING);
                } else {
                    // The panel is hidden before the request, which clears cancellationRequested.
                    // onBookingCancellationError sets it to false again and rebuilds the toolbar.
                    _hideCancellationPanel();

                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.setMessage(getString(R.string.common_sendingRequest));
                    progressDialog.show();
                    // Copied into a final local so the background runnable can capture it.
                    final String finalCancellationReasonCode = reasonCode;
                    AsyncUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            tuiController.getAppController().getTransferBookingManager().processCancelBooking(callback, getContext(), booking, finalCancellationMsg, finalCancellationReasonCode);

                        }
                    });
                }
            }
        });

    }

    /**
     * Hides the panel, clears the flag and rebuilds the toolbar so the cancel action returns.
     */
    private void _hideCancellationPanel() {
        panelCancellation.setVisibility(View.GONE);
        cancellationRequested = false;
        toolbarHelper.refreshToolbar();
    }

    /**
     * Reports a map failure after the next layout pass, so the dialog or toast appears over a
     * built screen. If Play services is available only the no-map toast is shown. If not, the Play
     * services error dialog is shown with request code 3.
     */
    private void _processMapErrorOnSceneLoadCompleted() {
        ViewGroup root = (ViewGroup) findViewById(R.id.bookingdetails2_root);
        final ViewGroup finalRoot = root;
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the report happens once.
                finalRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                try {
                    tuiController.areGooglePlayServicesAvailable();
                    tuiController.showToast(R.string.bookingmap_errorNoMap, true, TakseeUIController.MSGTYPE_ERROR);
                } catch (GooglePlayServicesNotAvailableException e) {
                    Dialog errDialog = GooglePlayServicesUtil.getErrorDialog(e.errorCode, tuiController.getActivity(), 3);
                    errDialog.show();
                }
            }
        });
    }

    /**
     * Tears the scene down: location tracking, the taxi monitor, the map's location source and
     * my-location layer, and finally the map view. The closed flag makes a later resume go back
     * instead of resuming.
     */
    @Override
    public void close() {
        closed = true;
        tuiController.stopUILocationTracking();
        // false ends tracking for good and drops the monitor, unlike the pause path.
        _stopTaxiTracking(false);

        // My-location is turned off only when permission is held, matching the condition under
        // which it was turned on.
        if (map != null) {
            map.setLocationSource(null);
            if (tuiController.hasLocationPermission())
                map.setMyLocationEnabled(false);
            map = null;
        }

        // The map view is detached from the root before its onLowMemory and onDestroy calls, then
        // dropped.
        if (mapView != null) {
            ViewGroup root = (ViewGroup) findViewById(R.id.bookingdetails2_root);
            root.removeView(mapView);
            mapView.onLowMemory();
            mapView.onDestroy();
            mapView = null;
        }

        System.gc();
    }

    /**
     * Pauses location tracking, the taxi monitor and the map view. The monitor is kept so
     * resumeScene can start it again.
     */
    @Override
    public void pauseScene() {
        super.pauseScene();
        tuiController.stopUILocationTracking();
        _stopTaxiTracking(true);
        if (mapView != null)
            mapView.onPause();
    }

    /**
     * A closed scene goes back to the previous state. Otherwise, when the map view exists, it
     * resumes the map, location tracking and any kept monitor, starts a background sync and
     * redraws. Without a map view nothing is resumed.
     */
    @Override
    public void resumeScene() {
        if (closed)
            tuiController.backToPrevState();
        else {
            if (mapView != null) {
                mapView.onResume();
                tuiController._requestUILocationTracking();

                if (trackingMonitor != null)
                    trackingMonitor.start();
                final Runnable refreshBookingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            tuiController.getAppController().getTransferBookingManager().syncBooking(booking);
                        } catch (Exception e) {
                            Debug.e("Error refreshing booking", e);
                        }
                    }
                };
                // The sync runs off the UI thread, and its result comes back through
                // onBookingUpdated. The redraw below shows the cached booking in the meantime.
                AsyncUtils.execute(refreshBookingRunnable);

                _showDynamicBookingData();
            }
        }
    }

    /**
     * Forwards the low-memory signal to the map view when there is one.
     */
    @Override
    public void onLowMemory() {
        if (mapView != null)
            mapView.onLowMemory();
    }

    /**
     * Pushes a fix to the map's location layer when one is active. It is synchronized with
     * activate and deactivate so the listener cannot change during delivery. Null fixes are
     * dropped.
     */
    @Override
    public synchronized void locationChanged(Location location) {
        if (location != null && locationChangedListener != null) {
            locationChangedListener.onLocationChanged(location);
        }
    }

    /**
     * Moves or animates the camera to a point, doing nothing without a map. The first call always
     * uses a zoom-13 position and sets cameraInitialized. Later calls keep the zoom unless
     * changeZoom is true.
     */
    private void _moveCamera(double latitude, double longitude, boolean changeZoom, boolean animate) {
        if (map != null) {
            final LatLng pos = new LatLng(latitude, longitude);
            CameraUpdate cu;
            if (cameraInitialized) {
                if (changeZoom)
                    cu = CameraUpdateFactory.newCameraPosition
                            (new CameraPosition(pos, 13, 0, 0));
                else
                    cu = CameraUpdateFactory.newLatLng(pos);

                if (animate)
                    map.animateCamera(cu);
                else
                    map.moveCamera(cu);

            } else {
                // Flat view: zoom 13, tilt 0, bearing 0.
                cameraInitialized = true;
                cu = CameraUpdateFactory.newCameraPosition
                        (new CameraPosition(pos, 13, 0, 0));
                if (animate)
                    map.animateCamera(cu);
                else
                    map.moveCamera(cu);

            }
        }
    }

    /**
     * Called by the map when its location layer starts. The listener is stored for
     * locationChanged.
     */
    @Override
    public synchronized void activate(OnLocationChangedListener onLocationChangedListener) {
        locationChangedListener = onLocationChangedListener;
    }

    /**
     * Called by the map when its location layer stops. Later fixes are then dropped.
     */
    @Override
    public synchronized void deactivate() {
        locationChangedListener = null;
    }

    /**
     * Adds a marker and refits the camera to the markers. Returns null, and adds nothing, when
     * there is no map yet.
     */
    public Marker addMapMarker(MapMarker mapMarker) {
        Marker mRes = null;
        if (map != null) {
            mRes = _addMapMarker(mapMarker);
            _adjustZoomToShowAllItems();
        }
        return mRes;
    }

    /**
     * Builds the marker and anchors a custom icon at its bottom centre, so the icon's tip sits on
     * the point. The MapMarker type is stored as the tag for type filtering, and the marker is
     * recorded in markers.
     */
    private Marker _addMapMarker(MapMarker mapMarker) {
        MarkerOptions options = new MarkerOptions().position(new LatLng(mapMarker.getLatitude(), mapMarker.getLongitude()));
        if (mapMarker.getIcon() != null) {
            options = options.icon(mapMarker.getIcon()).anchor(0.5f, 1.0f);
        }
        Marker m = map.addMarker(options);
        m.setTag(mapMarker.getType());
        markers.add(m);
        return m;
    }

    /**
     * Chooses which marker types and whether the user's location to include in the camera fit,
     * based on the booking's phase. Cab at door and tracking available use the same set, and a
     * travelling customer uses another. With no booking or none of these phases, types is null and
     * every marker is included, without the location.
     */
    private void _adjustZoomToShowAllItems() {
        int[] types = null;
        boolean includeLocation = false;
        if (booking != null) {
            if (booking.isCabAtDoor()) {
                types = new int[]{1, 3};
                includeLocation = true;
            } else if (booking.isCustomerTravelling()) {
                types = new int[]{2, 3};
                includeLocation = true;
            } else if (booking.isTrackingAvailable()) {
                types = new int[]{1, 3};
                includeLocation = true;
            }
        }
        _adjustZoomToShowAllItems(types, includeLocation);

    }

    /**
     * Fits the camera to the chosen markers, plus the last location if asked. It needs at least
     * one marker and a map view. Types are sorted because binarySearch works only on a sorted
     * array, and a null types array accepts every marker.
     */
    private void _adjustZoomToShowAllItems(final int[] types, boolean includeCurrentLocation) {
        if (markers.size() > 0 && mapView != null) {
            if (types != null && types.length > 1)
                Arrays.sort(types);
            boolean itemsFound = false;
            // Set before any point is found, so even a call that finds no points stops _moveCamera
            // from treating its next call as the first.
            cameraInitialized = true;
            // The max values start at negative infinity and the min values at Double.MAX_VALUE, so
            // the first included point sets all four.
            double maxLat = Double.NEGATIVE_INFINITY;
            double minLat = Double.MAX_VALUE;
            double maxLon = Double.NEGATIVE_INFINITY;
            double minLon = Double.MAX_VALUE;
            for (Marker m : markers) {
                if (types == null || Arrays.binarySearch(types, _getMarkerType(m)) >= 0) {
                    double lat = m.getPosition().latitude;
                    double lon = m.getPosition().longitude;
                    maxLat = Math.max(lat, maxLat);
                    minLat = Math.min(lat, minLat);
                    maxLon = Math.max(lon, maxLon);
                    minLon = Math.min(lon, minLon);
                    itemsFound = true;
                }
            }

            // A last location of exactly (0, 0) is ignored.
            if (includeCurrentLocation) {
                Location loc = tuiController.getLastLocation();
                if (loc != null && (loc.getLatitude() != 0 || loc.getLongitude() != 0)) {
                    double lat = loc.getLatitude();
                    double lon = loc.getLongitude();
                    maxLat = Math.max(lat, maxLat);
                    minLat = Math.min(lat, minLat);
                    maxLon = Math.max(lon, maxLon);
                    minLon = Math.min(lon, minLon);
                    itemsFound = true;
                }
            }
            if (itemsFound) {
                // The bounds are widened by a margin in degrees, larger when there is only one
                // marker so a single point still gets a sensible zoom. For example, one marker at
                // (40.0, -3.0) gives bounds from (39.9965, -3.0035) to (40.0035, -2.9965).
                double cooOffset = markers.size() == 1 ? 0.0035 : 0.0005;
                LatLng southwest = new LatLng(minLat - cooOffset, minLon - cooOffset);
                LatLng northeast = new LatLng(maxLat + cooOffset, maxLon + cooOffset);
                final LatLngBounds bounds = new LatLngBounds(southwest, northeast);
                int width = mapView.getWidth();
                int height = mapView.getHeight();
                // Padding is a sixth of the shorter side, or 30 before the view has a size. A
                // 1080×1600 view gives 1080 / 6 = 180.
                int padding = (height > 0 && width > 0) ? Math.min(width, height) / 6 : 30;
                // Exceptions from the bounds update are swallowed, so a failed fit leaves the
                // camera as it was.
                try {
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                } catch (Exception ignore) {
                }
            }
        }

    }

    /**
     * Reads a marker's type from its tag, returning 0 when the tag is missing or not an Integer.
     */
    private int _getMarkerType(Marker m) {
        int mRes = 0;
        Object tagObj = m.getTag();
        if (tagObj != null && tagObj instanceof Integer)
            mRes = (Integer) tagObj;
        return mRes;
    }

    /**
     * Stops the taxi monitor. In pause mode the monitor is kept for resumeScene. Otherwise it is
     * dropped so _showDynamicBookingData can build a fresh one.
     */
    private void _stopTaxiTracking(boolean onPauseMode) {
        if (trackingMonitor != null) {
            trackingMonitor.stop(onPauseMode);
            if (!onPauseMode)
                trackingMonitor = null;
        }

    }


    /**
     * Accepts an update only for the same booking id, or any non-null update when no booking is
     * shown. The work is done on the UI thread because updates may come from sync threads.
     */
    @Override
    public void onBookingUpdated(final Booking updatedBooking, final String stateStr, final boolean realStateUpdate) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if ((booking == null && updatedBooking != null) || (booking != null && updatedBooking != null && booking.getId() == updatedBooking.getId())) {
                    booking = updatedBooking;

                    // After a successful rating, the first matching update sends the user home
                    // instead of redrawing.
                    if (gotoHomwOnBookingUpdate)
                        tuiController.getNavigationController().gotoHome(true);
                    else {
                        _updateActiveBookingsCount();

                        _showDynamicBookingData();
                        // The sound plays only for real state changes and only once more than 4 s
                        // have passed since the scene opened, so the syncs started on opening stay
                        // silent.
                        if (realStateUpdate && System.currentTimeMillis() > detailOpenTS + 4000)
                            tuiController.playSound_BookingUpdated();
                    }
                }
            }
        });
    }

    /**
     * A tracking-available signal is treated as a non-state update. The booking is redrawn and no
     * sound plays.
     */
    @Override
    public void onTaxiTrackingAvailable(Booking booking, String displayStateText) {
        this.onBookingUpdated(booking, displayStateText, false);
    }

    /**
     * Cancellation succeeded. The progress dialog is closed, a confirmation toast is shown, and
     * the scene goes home, all on the UI thread.
     */
    @Override
    public void onBookingCancelledOK() {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                tuiController.showToast(R.string.notifications_bookingStateUpdated_cancelled, false, TakseeUIController.MSGTYPE_INFO_OK);
                tuiController.getNavigationController().gotoHome();
            }
        });
    }

    /**
     * Cancellation failed. The error is shown, and the flag is cleared with a toolbar rebuild so
     * the cancel action comes back.
     */
    @Override
    public void onBookingCancellationError(final String msg) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                tuiController.showToast(msg, true, TakseeUIController.MSGTYPE_ERROR);
                cancellationRequested = false;
                toolbarHelper.refreshToolbar();
            }
        });
    }

    /**
     * Called by the tracking monitor with the cab position, ETA, distance and route. The cab
     * marker and route line appear only when the UI customization enables them. ETA and distance
     * are written to the pickup or destination fields of the given booking, and a redraw follows
     * only when at least one of them is non-null.
     */
    @Override
    public void onTrackingCabLocationUpdated(Booking booking, boolean pickupTracking, double latitude, double longitude, String etaMins, String distance, String waypoints) {
        if (tuiController.getUICustomization().isEnableShowIncomingCabInTracking()) {
            // The first fix creates the marker, and addMapMarker refits the camera. Later fixes
            // move it and refit explicitly.
            if (markerTaxi == null) {
                this.markerTaxi = addMapMarker(new MapMarker(latitude, longitude, BitmapDescriptorFactory.fromResource(R.drawable.ic_location_taxi2_inv),
                        MapMarker.TYPE_CAR));
            } else {
                markerTaxi.setPosition(new LatLng(latitude, longitude));
                _adjustZoomToShowAllItems();
            }

            _updateTrackingPolyline(waypoints);
        }
        if (etaMins != null || distance != null) {
            if (pickupTracking) {
                booking.setDisplayPickupETAMins(etaMins);
                booking.setDisplayPickupCabDist(distance);
            } else {
                booking.setDisplayDestinationETAMins(etaMins);
                booking.setDisplayDestinationCabDist(distance);
            }
            _showDynamicBookingData();
        }
    }

    /**
     * Replaces the route line with one built from the waypoint string. The old line is removed
     * even when there is no map or the new coordinates are invalid, so a bad update clears the
     * route.
     */
    private void _updateTrackingPolyline(final String waypointsStr) {
        if (trackingPolyline != null) {
            trackingPolyline.remove();
            trackingPolyline = null;
        }
        if (map != null) {
            final double[] coords = GeoUtils.getWaypointsCoords(waypointsStr);
            // Coordinates must form whole latitude/longitude pairs: an empty or odd-length array
            // draws nothing.
            if (coords != null && coords.length > 0 && coords.length % 2 == 0) {
                PolylineOptions polylineOptions = new PolylineOptions();
                // Coordinates come as consecutive latitude/longitude pairs
                for (int i = 0; i < coords.length; i++) {
                    // i advances twice per pass, so [40.1, -3.2, 40.2, -3.3] gives the points
                    // (40.1, -3.2) and (40.2, -3.3).
                    polylineOptions.add(new LatLng(coords[i], coords[++i]));
                }
                polylineOptions.width(10);
                polylineOptions.color(tuiController.getColor(R.color.text_dark));
                polylineOptions.geodesic(true);
                // A 10-width geodesic line in the dark text colour.
                trackingPolyline = map.addPolyline(polylineOptions);
            }
        }
    }

    /**
     * An ETA change only needs the panel redrawn.
     */
    @Override
    public void onTrackingETAUpdated(Booking booking, boolean pickupTracking) {
        _showDynamicBookingData();
    }

    /**
     * Back and up close the innermost layer first: the rating panel, then a showing popup, then
     * the cancellation panel. Only when none is open does the scene leave.
     */
    @Override
    public void onNavigateUp() {
        if (editingRating) {
            _closeFullRatingView();
        } else if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
        } else {
            if (panelCancellation.getVisibility() == View.VISIBLE) {
                _hideCancellationPanel();
            } else {
                // On leaving, the booking is dropped from the pending-rating list.
                tuiController.getAppController().getTransferBookingManager()._removePendingRatingBooking(booking);
                int prevState = tuiController.getPrevStateId();
                if (Debug.DEBUG)
                    Debug.d("StdBookingDetailsScene2.onNavigateUp: PREV=" + tuiController._getStateDebugName(prevState));
                // Coming from any of these booking-flow states clears the navigation stack and
                // goes home, so back does not return into a finished flow. Any other positive
                // previous state goes back to it. Otherwise the scene goes home.
                if (prevState == TakseeUIController.STATE_BOOKINGCONFIRMATION || prevState == TakseeUIController.STATE_STD_BOOKING_BREAKS ||
                        prevState == TakseeUIController.STATE_BOOKINGSUMMARY ||
                        prevState == TakseeUIController.STATE_PLANNER ||
                        prevState == TakseeUIController.STATE_TRANSFER_BOOKING_WALLET_SUMMARY) {
                    tuiController._clearNavStack();
                    tuiController.getNavigationController().gotoHome(true);
                } else if (prevState > 0) {
                    tuiController.backToPrevState();
                } else {
                    tuiController.getNavigationController().gotoHome(true);
                }
            }
        }
    }

    /**
     * The support mail feature depends only on whether the support address string is empty.
     */
    private boolean isSupportEmailAvailable() {
        return ValidationUtils.isNoEmpty(getString(R.string.custom_email_support));
    }

    /**
     * Back is handled like navigate up and always reports it as consumed.
     */
    @Override
    public boolean onBack() {
        onNavigateUp();
        return true;
    }

    /**
     * Closes the progress dialog and shares the server text. An empty text falls back to the local
     * one.
     */
    @Override
    public void onShareBookingTextOK(final Booking b, final String shareTextBody) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (ValidationUtils.isNoEmpty(shareTextBody))
                    _shareBookingWithRemoteText(b, shareTextBody);
                else
                    _shareBookingWithLocalText(b);

            }
        });
    }

    /**
     * On any error, the locally built share text is used, so sharing still happens.
     */
    @Override
    public void onShareBookingTextError(final Booking b, String msg) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                _shareBookingWithLocalText(b);
            }
        });

    }

    /**
     * Dismisses the dialog where it is called, then shows the cancellation panel with the server's
     * message and reasons, but only if the result is for the booking on screen.
     */
    @Override
    public void onPreCancelBookingOK(Booking booking, final BookingCancelInfo cancelInfo) {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        // Bookings are matched by id, so a result for another booking is ignored.
        if (booking != null && this.booking != null && booking.getId() == this.booking.getId()) {
            tuiController.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    _requestCancellation(cancelInfo);
                }
            });
        }

    }

    /**
     * On a pre-cancel error for the shown booking, the panel still opens, but without server info,
     * so the user can still cancel.
     */
    @Override
    public void onPreCancelBookingError(Booking booking, String err) {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }

        if (booking != null && this.booking != null && booking.getId() == this.booking.getId()) {
            tuiController.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    _requestCancellation(null);
                }
            });
        }

    }

    /**
     * Closes the progress dialog. A non-empty server message is shown in a dialog that needs
     * confirming. An empty one shows nothing.
     */
    @Override
    public void onRequestCallFromDriverOk(final String msg) {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }

        if (ValidationUtils.isNoEmpty(msg)) {
            tuiController.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = DialogUtils.getAlertBuilder(tuiController.getActivity());
                    builder.setCancelable(true);
                    builder.setMessage(msg);
                    builder.setPositiveButton(R.string.common_accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }
    }

    /**
     * Closes the progress dialog and shows a non-empty error as a toast.
     */
    @Override
    public void onRequestCallFromDriverError(final String errMsg) {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }

        if (ValidationUtils.isNoEmpty(errMsg)) {
            tuiController.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    tuiController.showToast(errMsg, true, TakseeUIController.MSGTYPE_ERROR);
                }
            });
        }

    }

    /**
     * Once location permission is granted for tracking, the my-location layer is turned on, if the
     * map exists. Only the first grant result is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == TakseeUIController.REQUEST_PERMISSION_LOCATION_STARTTRACKING && grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            tuiController.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (map != null && tuiController.hasLocationPermission())
                        map.setMyLocationEnabled(true);
                }
            });
    }

    /**
     * Closes the progress dialog, sets the go-home flag and syncs the booking in the background.
     * The redraw was already done in _sendRating, and the next matching update sends the user
     * home.
     */
    @Override
    public void onBookingRatingOK(Booking booking) {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        final Runnable refreshBookingRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag is set before the sync, so the update the sync produces already
                    // sees it.
                    gotoHomwOnBookingUpdate = true;
                    tuiController.getAppController().getTransferBookingManager().syncBooking(StdBookingDetailsScene2.this.booking);
                } catch (Exception e) {
                    Debug.e("Error refreshing booking", e);
                }
            }
        };
        AsyncUtils.execute(refreshBookingRunnable);

    }

    /**
     * Closes the progress dialog and shows a non-null error. The local rated state set in
     * _sendRating is kept.
     */
    @Override
    public void onBookingRatingError(final String error) {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        if (error != null) {
            tuiController.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
                }
            });
        }
    }
}
