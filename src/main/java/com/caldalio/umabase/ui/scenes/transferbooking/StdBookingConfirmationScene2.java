/*
 * Shows a booking confirmation screen: a grayscale map with pickup and destination pins, a
 * passenger info panel that follows the pickup pin, and a swipeable pager of product types. The
 * selected page decides the confirm button's text and enabled state and a coloured notice. The
 * constructor reads the current booking from the UI controller, wires the views, asks for the map
 * asynchronously and selects the stored product type; onMapReady then adds the markers, and each
 * added marker refits the camera. Confirming opens an external URL, moves to the booking-breaks
 * scene, or sends the booking on a background thread. The result comes back through the
 * BookingProcessCallback methods, which switch to the UI thread; for shared bookings, compatible
 * bookings are also fetched in the background and listed in a dialog.
 */
package com.caldalio.umabase.ui.scenes.transferbooking;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.graphics.ColorUtils;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.viewpager.widget.ViewPager;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.carbookings.BookingProcessCallback;
import com.caldalio.umabase.controller.callbacks.carbookings.SharedCompatibleBookingsCallback;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.booking.ProductType;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.transfer.ProductTypePagerAdapter;
import com.caldalio.umabase.ui.adapters.transfer.SharedBookingListAdapter;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.transferbooking.util.BookingStateHelper;
import com.caldalio.umabase.ui.util.DisplayUtils;
import com.caldalio.umabase.ui.util.FormUtils;
import com.caldalio.umabase.ui.util.MapMarker;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Acts as its own listener for clicks, map readiness, pager page changes, booking results and
 * shared-booking results, so all of these callbacks share the fields below.
 */
public class StdBookingConfirmationScene2 extends Scene implements android.view.View.OnClickListener, INavigateUpCapableScene, BookingProcessCallback, OnMapReadyCallback, SharedCompatibleBookingsCallback, ViewPager.OnPageChangeListener {

    /**
     * Set while a booking request is in flight, so repeated taps on confirm do not start a second
     * request.
     */
    private boolean processingBooking = false;

    /**
     * The booking being confirmed, taken from the UI controller when the scene is built; later
     * steps read it and change its selected product type.
     */
    private Booking booking;

    private Button btnConfirm;
    /**
     * Product types offered by the booking; a pager position is an index into this array.
     */
    private ProductType []productTypes;
    private TextView txtProductTypeMessage;
    private ViewPager pager;
    private ProductTypePagerAdapter adapter;
    /**
     * True when the controller says the booking needs its breaks filled in; confirming then goes
     * to the breaks scene instead of sending the booking.
     */
    private boolean enableBookingBreaks;

    /**
     * Constructor de la pantalla (constructor de la superclase y algunas inicializaciones).
     *
     * @param tuiController referencia al TakseeUIController
     */
    public StdBookingConfirmationScene2(final TakseeUIController tuiController) {
        super(tuiController, R.layout.scn_bookingconfirm2,  R.string.bookingconfirm_title, 1, 0, false);

        // Markers is created before the early return so the map code can always call size() and
        // add() on it.
        booking = tuiController.getCurrentBooking();
        markers = new ArrayList<Marker>(2);

        // With no booking or no product types, only the confirm button is disabled and the
        // constructor stops. The map, pager and listeners are then never set up.
        if (booking == null || booking.getProductTypes() == null || booking.getProductTypes().length <= 0) {
            findViewById(R.id.bookingconfirm2_btn_confirm).setEnabled(false);
            return;
        }
        productTypes = booking.getProductTypes();

        mapView = ((MapView) findViewById(R.id.bookingconfirm2_map));
        // A MapView must be given the host lifecycle calls; it gets onCreate with no saved state
        // and then onResume at once, so it can start drawing while the scene is on screen.
        mapView.onCreate(null);
        mapView.onResume();

        panelMarkerInfo = findViewById(R.id.bookingconfirm2_panel_markerinfo);

        ((TextView)findViewById(R.id.bookingconfirm2_txt_markerinfo_title)).setText(booking.getPassengerName());
        ((TextView)findViewById(R.id.bookingconfirm2_txt_markerinfo_subtitle)).setText(booking.getPhoneNumberPassenger());
        ((TextView)findViewById(R.id.bookingconfirm2_txt_markerinfo_comments)).setText(ValidationUtils.isEmpty(booking.getComments()) ?
                getString(R.string.bookingconfirm_noComments) :
                StringUtils.wrapLines(booking.getComments(), 30, 2));

        findViewById(R.id.bookingconfirm2_btn_markerinfo_edit).setOnClickListener(this);

        // Starting background only; once the camera has been fitted, _updateMarkerInfoLocation
        // switches to a dark variant that points toward the pickup pin.
        panelMarkerInfo.setBackgroundResource(R.drawable.bg_markerinfo);
        panelMarkerInfo.invalidate();

        // Initializes the Maps SDK early. A failure is only logged and the map is still requested;
        // onMapReady initializes again and handles the error there.
        try {
            MapsInitializer.initialize(getContext());
        } catch (Exception e) {
            Debug.e("Error initializing map 1", e);
        }
        mapView.getMapAsync(this);

        btnConfirm = (Button)findViewById(R.id.bookingconfirm2_btn_confirm);
        btnConfirm.setOnClickListener(this);
        findViewById(R.id.bookingconfirm2_btn_back).setOnClickListener(this);

        txtProductTypeMessage = (TextView) findViewById(R.id.bookingconfirm2_txt_ptypeinfo);
        pager = (ViewPager)findViewById(R.id.bookingconfirm2_pager_ptype);
        // The adapter gets the same array, so pager positions match indices in productTypes.
        adapter = new ProductTypePagerAdapter(tuiController, productTypes);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        // Scales and fades pages by their distance from position 0.5. At position 0.5, value is 0,
        // giving alpha 1 and scale 1. At 0 or 1, value is 0.5, giving alpha 0.4 + 0.5 * 0.6 = 0.7
        // and scale 0.7 + 0.5 * 0.3 = 0.85. From a distance of 1 on (position -0.5 or 1.5), the
        // minimums 0.4 and 0.7 are used.
        pager.setPageTransformer(true, new ViewPager.PageTransformer() {

            private static final float MIN_SCALE = 0.7f, MIN_ALPHA = 0.4f;

            @Override
            public void transformPage(View page, float position) {
                float value = (float) Math.abs(0.5 - position);

                if (value < 0) value = -value;

                if (value >= 1) {
                    page.setAlpha(MIN_ALPHA);
                    page.setScaleX(MIN_SCALE);
                    page.setScaleY(MIN_SCALE);
                } else {
                    page.setAlpha(MIN_ALPHA + (1-value) * (1-MIN_ALPHA));
                    page.setScaleX(MIN_SCALE + (1-value) * (1-MIN_SCALE));
                    page.setScaleY(MIN_SCALE + (1-value) * (1-MIN_SCALE));
                }
            }
        });

        // Assigned before onPageSelected runs, since it reads this field to build the button text.
        enableBookingBreaks = tuiController.hasToFillBookingBreaks(booking);

        // setCurrentItem only notifies listeners when the item changes, so onPageSelected is
        // called explicitly. That covers position 0, and the handler can safely run twice. If the
        // stored id matches no type, the first type is selected.
        if (booking.getSelectedProductTypeId() != null) {
            int pos = _getSelectedPTypePos(productTypes, booking.getSelectedProductTypeId());
            if (pos >= 0) {
                pager.setCurrentItem(pos, true);
                onPageSelected(pos);
            } else {
                onPageSelected(0);
            }
        } else {
            onPageSelected(0);
        }


        // Shared bookings are looked up only when the app customization allows them and this
        // booking is shared. The lookup runs off the UI thread and reports back through
        // onSharedBookingsFound.
        if (tuiController.getAppCustomization().enableSharedBookings() && booking.isShared()) {
            final StdBookingConfirmationScene2 callback = this;

            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    tuiController.getAppController().getTransferBookingManager().requestSharedCompatibleBookings(callback, booking);
                }
            });
        }

        // Runs after the page selection above. When breaks are required and the current page has
        // no external label, the button gets the continue title with the pickup date subtitle.
        if (enableBookingBreaks && !StringUtils.isNoEmpty(productTypes[pager.getCurrentItem()].getExternalBookingLabelTitle())) {
            String pickpDateSubtitle = BookingStateHelper.getPickpDateSubtitle(booking, getContext());
            btnConfirm.setText(FormUtils.buildTitleAndSubtitle(getString(R.string.bookingconfirm_continue), pickpDateSubtitle));
        }
    }

    /**
     * Linear search that returns the first index whose id equals selectedProductTypeId, or -1 when
     * none does; the pos < 0 test ends the loop at the first match.
     */
    private int _getSelectedPTypePos(ProductType []productTypes, long selectedProductTypeId) {
        int pos = -1;
        for (int i=0; pos<0 && i<productTypes.length; i++) {
            if (selectedProductTypeId == productTypes[i].getId()) pos = i;
        }
        return pos;
    }

    /* GESTION DEL MAPA */
    private volatile ArrayList<Marker> markers;
    private MapView mapView;
    private View panelMarkerInfo;
    /**
     * Set in onMapReady. It stays null until then, so addMapMarker does nothing before the map
     * arrives.
     */
    private GoogleMap map;

    /**
     * Adds the marker and refits the camera so that every marker is in view. It returns null, and
     * changes nothing, while the map is not ready.
     */
    public Marker addMapMarker(MapMarker mapMarker) {
        Marker newMarker = null;
        if (map != null) {
            newMarker = _addMapMarker(mapMarker);
            _adjustZoomToShowAllItems();
        }
        return newMarker;
    }

    private Marker _addMapMarker(MapMarker mapMarker) {
        // Initialize default marker properties
        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(mapMarker.getLatitude(), mapMarker.getLongitude()));

        // Override default properties with the marker icon
        if (mapMarker.getIcon() != null) {
            // Anchor (0.5, 1) puts the bottom centre of the icon on the coordinate, so a pin's tip
            // sits on the location.
            options = options.icon(mapMarker.getIcon());
            options = options.anchor(0.5f, 1f);
        }

        // Create new marker
        Marker newMarker = map.addMarker(options);
        // The tag holds the marker's type, so a marker can later be told apart as pickup or
        // destination.
        newMarker.setTag(mapMarker.getType());
        markers.add(newMarker);
        return newMarker;
    }

    /**
     * Builds the bounding box of all markers, pads it, and animates the camera to it. Nothing
     * happens when there are no markers or no map view.
     */
    private void _adjustZoomToShowAllItems() {
        if (markers.size() > 0 && mapView != null) {
            // Set before animating, so camera moves from this fit reposition the info panel
            // through onCameraMove.
            cameraInitialized = true;
            double minLat, minLng, maxLat, maxLng;
            LatLng bottomLeft, topRight;
            minLat = Double.MAX_VALUE;
            minLng = Double.MAX_VALUE;
            maxLat = Double.NEGATIVE_INFINITY;
            maxLng = Double.NEGATIVE_INFINITY;

            for (Marker marker: markers) {
                double lat = marker.getPosition().latitude;
                double lng = marker.getPosition().longitude;
                maxLat = Math.max(lat, maxLat);
                minLat = Math.min(lat, minLat);
                maxLng = Math.max(lng, maxLng);
                minLng = Math.min(lng, minLng);
            }

            // A single marker gives a zero-size box, so it is widened by 0.003 degrees on each
            // side; two or more markers only get 0.0005. For example, one pickup at latitude 40.0
            // gives bounds from 39.997 to 40.003.
            double increment = (markers.size() == 1) ? 0.003 : 0.0005;
            bottomLeft = new LatLng(minLat-increment, minLng-increment);
            topRight = new LatLng(maxLat+increment, maxLng+increment);
            LatLngBounds bounds = new LatLngBounds(bottomLeft, topRight);

            int mapWidth = mapView.getWidth();
            int mapHeight = mapView.getHeight();
            int paddingPix = 30;
            // Padding is one sixth of the shorter map side, for example 600 x 900 px gives 100 px.
            // It falls back to 30 px while the view has no size yet.
            if (mapHeight > 0 && mapWidth > 0) paddingPix = Math.min(mapWidth, mapHeight) / 6;
            try {
                // newLatLngBounds with padding throws if the map has not been laid out yet. In
                // that case the fit is tried again after the next layout.
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, paddingPix));
            } catch (Exception e) {
                // Clears the flag because the camera was not fitted. The listener removes itself
                // after one layout pass and tries the fit again.
                cameraInitialized = false;
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        _adjustZoomToShowAllItems();
                    }
                });
            }
        }
    }

    /**
     * Called by the map once it is ready: styles it, turns off zoom, rotate and tilt controls,
     * places the pickup and destination markers, and starts moving the info panel with the camera.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before the null check, so a null map leaves map null and addMapMarker stays
        // inactive.
        this.map = googleMap;
        boolean mapServicesAvailable;
        // Both failure paths show the map error only after the next layout of the scene root.
        if (googleMap == null) {
            mapServicesAvailable = false;
            _processMapErrorOnSceneLoadCompleted();
        } else {
            try {
                MapsInitializer.initialize(getContext());
                mapServicesAvailable = true;
            } catch (Exception e) {
                Debug.e("GooglePlayServicesNotAvailable", e);
                _processMapErrorOnSceneLoadCompleted();
                mapServicesAvailable = false;
            }
        }

        if (mapServicesAvailable) {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                    getContext(), R.raw.map_style_grayscale));

            UiSettings mapSettings;
            mapSettings = map.getUiSettings();
            mapSettings.setZoomControlsEnabled(false);
            mapSettings.setRotateGesturesEnabled(false);
            mapSettings.setTiltGesturesEnabled(false);
            mapSettings.setZoomGesturesEnabled(false);

            // Pickup is added first and destination second. Each call refits the camera, so the
            // last fit covers both points when both have coordinates.
            BookingAddress pickup = booking.getPickup();
            if (pickup != null && pickup.hasCoords()) {
                MapMarker mapMarker = new MapMarker(pickup.getLatitude(), pickup.getLongitude(),
                        BitmapDescriptorFactory.fromResource(R.drawable.ic_location_pickup2_inv), MapMarker.TYPE_PICKUP);
                addMapMarker(mapMarker);
            }

            BookingAddress destination = booking.getDestination();
            if (destination != null && destination.hasCoords()) {
                MapMarker mapMarker = new MapMarker(destination.getLatitude(), destination.getLongitude(),
                        BitmapDescriptorFactory.fromResource(R.drawable.ic_location_dest2_inv), MapMarker.TYPE_DEST);
                addMapMarker(mapMarker);
            }

            map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    // Camera moves before the first fit are ignored, so the panel does not jump
                    // while the camera is still unfitted.
                    if (cameraInitialized) {
                        _updateMarkerInfoLocation();
                    }
                }
            });
        }
    }

    /**
     * Places the info panel next to the pickup pin's screen position. If the pin is right of the
     * screen's middle, the panel goes to its left; otherwise it goes to its right. The panel is 25
     * dp away from the pin horizontally and centred 35 dp above it. For example, on a 1080 px wide
     * screen, a pin at x = 700 is past 540, so the panel's left edge is 700 minus its width minus
     * 25 dp.
     */
    private void _updateMarkerInfoLocation() {
        BookingAddress pickup = booking.getPickup();
        if (pickup != null && pickup.hasCoords()) {
            Point pixel = map.getProjection().toScreenLocation(
                    new LatLng(pickup.getLatitude(), pickup.getLongitude()));

            // The half-width test uses the display size, not the map view size.
            Point screenSize = DisplayUtils.getDisplaySize(getContext());
            if (pixel.x > (screenSize.x / 2)) {
                panelMarkerInfo.setBackgroundResource(R.drawable.bg_markerinfo_dark);
                panelMarkerInfo.setX(pixel.x - panelMarkerInfo.getWidth() - DisplayUtils.dp2px(getContext().getResources(), 25));
                panelMarkerInfo.setY(pixel.y - panelMarkerInfo.getHeight()/2 - DisplayUtils.dp2px(getContext().getResources(), 35));
            } else {
                panelMarkerInfo.setBackgroundResource(R.drawable.bg_markerinfo_right_dark);
                panelMarkerInfo.setX(pixel.x + DisplayUtils.dp2px(getContext().getResources(), 25));
                panelMarkerInfo.setY(pixel.y - panelMarkerInfo.getHeight()/2 - DisplayUtils.dp2px(getContext().getResources(), 35));
            }
        }
    }

    /**
     * Volatile, like markers. It is written by _adjustZoomToShowAllItems and read by the camera
     * move listener.
     */
    private volatile boolean cameraInitialized;

    /**
     * Waits for the next layout of the scene root and then reports the map failure. It shows an
     * error toast when areGooglePlayServicesAvailable does not throw, and the Play services error
     * dialog, with request code 3, when it does.
     */
    private void _processMapErrorOnSceneLoadCompleted() {
        final ViewGroup root = (ViewGroup)findViewById(R.id.bookingconfirm2_root);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the report appears only once.
                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                try {
                    tuiController.areGooglePlayServicesAvailable();
                    tuiController.showToast(R.string.bookingmap_errorNoMap, true, TakseeUIController.MSGTYPE_ERROR);
                } catch(GooglePlayServicesNotAvailableException e) {
                    GooglePlayServicesUtil.getErrorDialog(e.errorCode, tuiController.getActivity(), 3).show();
                }
            }
        });
    }

    /**
     * Gestion del evento click sobre un componente (View) de la vista.
     *
     * @param v componente (View) que ha generado el evento.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bookingconfirm2_btn_back) {
            tuiController.backToPrevState();

        } else if (v.getId() == R.id.bookingconfirm2_btn_markerinfo_edit) {
            tuiController.getNavigationController().gotoEditPreBooking(false);

        } else if (v.getId() == R.id.bookingconfirm2_btn_confirm) {
            // If the controller has dropped its current booking, this scene's copy is put back
            // before continuing.
            if (tuiController.getCurrentBooking() == null) {
                tuiController.getAppController().getTransferBookingManager()._restoreCurrentBooking(booking);
            }

            ProductType selectedProductType = null;
            // The selected type is found again by id, not by pager position; onPageSelected keeps
            // that id up to date.
            if (booking.getSelectedProductTypeId() != null) {
                int pos = _getSelectedPTypePos(productTypes, booking.getSelectedProductTypeId());
                if (pos >= 0) {
                    selectedProductType = productTypes[pos];
                }
            }

            // Order of choice: an external booking URL on the selected type wins, then the
            // booking-breaks scene, then sending the booking directly.
            if (selectedProductType != null &&
                    ValidationUtils.isNoEmpty(selectedProductType.getExternalBookingUrl())) {

                tuiController.openProductTypeExternalURL(selectedProductType.getExternalBookingUrlType(),
                        selectedProductType.getExternalBookingUrl());

            } else {
                if (enableBookingBreaks) {
                    tuiController.getNavigationController().gotoBookingBreaksScene();
                } else {
                    this._processBooking();
                }
            }
        }
    }

    /**
     * Guarded by processingBooking, so only one request runs at a time. Validation errors
     * re-enable the button and show a toast. Otherwise a progress dialog stays up until a callback
     * on the UI thread closes it.
     */
    private void _processBooking() {
        if (!processingBooking) {

            // Disables the confirm button right away, before any validation or network work.
            setProcessingBooking(true);

            String errorMessage = validateBooking();
            if (errorMessage != null) {
                setProcessingBooking(false);
                tuiController.showToast(errorMessage, true, TakseeUIController.MSGTYPE_ERROR);

            } else {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getString(R.string.common_sendingRequest));
                progressDialog.show();

                final StdBookingConfirmationScene2 callback = this;

                // PROCESS BOOKING
                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread; the manager reports back through onBookingOK,
                        // onBookingError or onBookingPaymentValidationRequired with this scene as
                        // callback.
                        tuiController.getAppController().getTransferBookingManager().processBooking(callback, getContext());
                    }
                });
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        // NOP
    }

    /**
     * Called by the pager and also directly from the constructor. It records the chosen product
     * type on the booking, then updates the button text, the button's enabled state and the notice
     * text.
     */
    @Override
    public void onPageSelected(int selsectedProductTypePos) {
        ProductType pt = productTypes[selsectedProductTypePos];
        booking.setSelectedProductTypeId(pt.getId());

        // External label first, then a request title when breaks are not needed, and a continue
        // title otherwise. The request title uses the ASAP string when pickupTS is 0 and the
        // scheduled string otherwise, followed by the type name.
        if (StringUtils.isNoEmpty(pt.getExternalBookingLabelTitle())) {
            // Caso especial de proveedor externo...
            btnConfirm.setText(FormUtils.buildTitleAndSubtitle(pt.getExternalBookingLabelTitle(), pt.getExternalBookingLabelSubtitle()));

        } else if (!enableBookingBreaks) {
            String title = getString(booking.getPickupTS() == 0 ? R.string.bookingconfirm_request_asap : R.string.bookingconfirm_request_prog) + " " + pt.getName();
            String pickpDateSubtitle = BookingStateHelper.getPickpDateSubtitle(booking, getContext());
            btnConfirm.setText(FormUtils.buildTitleAndSubtitle(title, pickpDateSubtitle));

        } else {
            String pickpDateSubtitle = BookingStateHelper.getPickpDateSubtitle(booking, getContext());
            btnConfirm.setText(FormUtils.buildTitleAndSubtitle(getString(R.string.bookingconfirm_continue), pickpDateSubtitle));
        }

        // An unavailable product type leaves the confirm button disabled until another page is
        // picked.
        btnConfirm.setEnabled(pt.isAvailable());

        if (pt.getNotification() == null ||
                !ValidationUtils.isNoEmpty(pt.getNotification().getMessage())) {

            // INVISIBLE keeps the notice's space in the layout, so the panel does not resize when
            // there is no message.
            txtProductTypeMessage.setVisibility(View.INVISIBLE);

        } else {
            txtProductTypeMessage.setVisibility(View.VISIBLE);

            if (ValidationUtils.isNoEmpty(pt.getNotification().getColor())) {
                try {
                    int bgColor = Color.parseColor(pt.getNotification().getColor());
                    txtProductTypeMessage.setBackgroundColor(bgColor);
                    // Chooses dark or white text by background brightness: a luminance above 0.5,
                    // as with white or yellow, gets near-black text.
                    txtProductTypeMessage.setTextColor(ColorUtils.calculateLuminance(bgColor) > 0.5 ? 0xFF0A0A0A : 0xFFFFFFFF);
                } catch (IllegalArgumentException e) {
                    txtProductTypeMessage.setBackgroundColor(Color.TRANSPARENT);
                    txtProductTypeMessage.setTextColor(tuiController.getColor(R.color.text_normal));
                }
            } else {
                txtProductTypeMessage.setBackgroundColor(Color.TRANSPARENT);
                txtProductTypeMessage.setTextColor(tuiController.getColor(R.color.text_normal));
            }

            // ChangeBounds transitions exist from API 21. The transition is begun before the text
            // changes, so the info panel animates to its new size over 300 ms.
            if (Build.VERSION.SDK_INT >= 21) {
                // Looked up on first use and kept in the field at the end of the class.
                if (infoPanel == null) {
                    infoPanel = (ViewGroup)findViewById(R.id.bookingconfirm2_infopanel);
                }
                Transition changeBounds = new ChangeBounds();
                changeBounds.setDuration(300);
                changeBounds.setInterpolator(new FastOutSlowInInterpolator());
                TransitionManager.beginDelayedTransition(infoPanel, changeBounds);
            }

            txtProductTypeMessage.setText(pt.getNotification().getMessage());
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // NOP
    }

    private String validateBooking() {
        // TODO: Validate booking

        return null;
    }

    private ProgressDialog progressDialog;

    /**
     * Método que indica si se va a proceder a la realización de la reserva
     *
     * @param processingBooking cierto si se esta procesando la reserva
     *                          falso e.o.c.
     */
    private void setProcessingBooking(boolean processingBooking) {
        // Keeps the flag and the confirm button in step: the button is enabled only when no
        // booking is being processed.
        this.processingBooking = processingBooking;
        btnConfirm.setEnabled(!processingBooking);
    }

    /**
     * Success callback from the booking manager, possibly on another thread; it dismisses the
     * progress dialog on the UI thread and hands the booking to the controller.
     */
    @Override
    public void onBookingOK() {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                tuiController.onNewBookingConfirmedOK(booking);
            }
        });
    }

    /**
     * Failure callback. It dismisses the progress dialog and re-enables confirm, then picks one
     * handler in order: payment debt, incomplete profile, low wallet balance, and a plain error
     * toast for anything else.
     */
    @Override
    public void onBookingError(final String errorMessage, final boolean isPaymentDebtError, final boolean isProfileIncompleteError, final boolean isLowBalanceWalletError, final long paymentProfileId) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                setProcessingBooking(false);

                if (isPaymentDebtError) {
                    tuiController.showPaymentDebtError(errorMessage);
                } else if (isProfileIncompleteError) {
                    BookingStateHelper.processBookingIsProfileIncompleteError(tuiController, errorMessage, paymentProfileId);
                } else if (isLowBalanceWalletError) {
                    BookingStateHelper.processBookingIsLowBalanceWalletError(tuiController, errorMessage, paymentProfileId);
                } else {
                    tuiController.showToast(errorMessage, true, TakseeUIController.MSGTYPE_ERROR);
                }
            }
        });
    }

    /**
     * The booking needs payment validation; the dialog is closed, confirm is re-enabled, and the
     * URL and booking id go to BookingStateHelper.
     */
    @Override
    public void onBookingPaymentValidationRequired(final String paymentValidationURL, final long paymentValidationBookingId) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                setProcessingBooking(false);
                BookingStateHelper.
                        processOnBookingPaymentValidationRequired(tuiController, paymentValidationURL, paymentValidationBookingId);
            }
        });
    }

    /**
     * Opens a dialog listing compatible shared bookings, on the UI thread; a null or empty list
     * shows nothing.
     */
    @Override
    public void onSharedBookingsFound(final ArrayList<Booking> sharedBookings) {
        if (sharedBookings != null && sharedBookings.size() > 0) {
            tuiController.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Any failure while building or showing the dialog is caught and ignored, so
                    // the scene carries on without it.
                    try {
                        final AppCompatDialog dialog = new AppCompatDialog(getContext(), R.style.TTheme);

                        dialog.setContentView(R.layout.dlg_sharedbookingslist);
                        dialog.setTitle(R.string.sharedbookingslist_dialogtitle);
                        dialog.findViewById(R.id.sharedbookingslist_btn_close).setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });

                        ListView listView = (ListView) dialog.findViewById(R.id.sharedbookingslist_list);
                        // The list is copied into an array sized to its length for the adapter.
                        listView.setAdapter(new SharedBookingListAdapter(tuiController, sharedBookings.toArray(new Booking[sharedBookings.size()])));

                        dialog.setCancelable(true);
                        dialog.show();
                    } catch (Throwable t) {
                        // Nada que hacer
                    }
                }
            });
        }
    }

    /**
     * Gestion del evento Navigate Up.
     */
    @Override
    public void onNavigateUp() {
        // Navigate Up has the same effect as the back button: it returns to the previous state.
        this.tuiController.backToPrevState();
    }

    /**
     * Container whose bound changes are animated when the product-type notice text changes; it is
     * filled in lazily by onPageSelected.
     */
    private ViewGroup infoPanel;
}
