/*
 * Shows the summary screen for the current transfer booking before it is sent. It draws a static
 * map with pickup and destination markers, the selected product type panel, and a confirm button
 * whose label depends on that product type and on whether booking breaks must be filled. Pressing
 * confirm runs _continueBookingFlow, which checks in a fixed order: terms requirement, flight
 * number, external booking URL, booking breaks, and finally _processBooking. _processBooking hands
 * the booking to the transfer booking manager on a background thread; the manager answers through
 * the BookingProcessCallback methods, which switch back to the UI thread to dismiss the progress
 * dialog and re-enable the buttons. A list of compatible shared bookings may also be fetched at
 * construction and shown in a dialog.
 */
package com.caldalio.umabase.ui.scenes.transferbooking;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.graphics.ColorUtils;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.carbookings.BookingProcessCallback;
import com.caldalio.umabase.controller.callbacks.carbookings.SharedCompatibleBookingsCallback;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.BookingAddress;
import com.caldalio.umabase.model.booking.BookingValidation;
import com.caldalio.umabase.model.booking.POIInfo;
import com.caldalio.umabase.model.booking.ProductType;
import com.caldalio.umabase.model.planner.TransferProductTypePlannerItem;
import com.caldalio.umabase.model.user.UserProfileRequirement;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.PaymentProfileHeaderAdapter;
import com.caldalio.umabase.ui.adapters.planner.TransferProdTypeViewHolder;
import com.caldalio.umabase.ui.adapters.transfer.SharedBookingListAdapter;
import com.caldalio.umabase.ui.ppselector.PPSelector;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.common.PlannerScene;
import com.caldalio.umabase.ui.scenes.transferbooking.util.BookingStateHelper;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqStep;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqWizard;
import com.caldalio.umabase.ui.util.DialogUtils;
import com.caldalio.umabase.ui.util.FormUtils;
import com.caldalio.umabase.ui.util.IndeterminateProgressIndicator;
import com.caldalio.umabase.ui.util.MapHelper;
import com.caldalio.umabase.ui.util.MapMarker;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MapStyleOptions;

import java.util.ArrayList;

/**
 * The scene registers itself as the click listener, the map helper callback, and the booking and
 * shared-bookings callback, so every asynchronous answer about this booking comes back into this
 * instance.
 */
public class TransferBookingSummaryScene extends AbstractBookingMapScene implements INavigateUpCapableScene, IBackCapableScene,
        View.OnClickListener, BookingProcessCallback, SharedCompatibleBookingsCallback, MapHelper.MapHelperCallback {
    /**
     * Shown only when the scene is built with pricesChanged set; onNavigateUp closes it before it
     * allows leaving the scene.
     */
    private final ViewGroup pricesChangedOverlay;
    private PPSelector ppSelector;

    private MapView mapView;
    private ViewGroup infoPanel;

    /**
     * Captured once from the UI controller at construction and kept even if the controller's
     * current booking is later cleared; _continueBookingFlow uses it to restore that booking.
     */
    private Booking booking;
    /**
     * Set only when the booking has a non-empty product type array; otherwise it stays null, and
     * the confirm button is disabled so the flow that reads it cannot start.
     */
    private ProductType[] productTypes;

    private ProgressDialog progressDialog;
    /**
     * Guards _processBooking against double submission; it is set before validation and cleared on
     * validation errors and in the error callbacks.
     */
    private boolean processingBooking = false;

    private Button btnEditTime, btnConfirm;
    private TextView txtProductTypeMessage;
    private View ptPanel;
    private MapHelper mapHelper;
    private volatile GoogleMap map;

    /**
     * When true, confirming leads to the booking-breaks scene instead of sending the booking, and
     * the confirm label becomes the "continue" text.
     */
    private boolean enableBookingBreaks;

    public TransferBookingSummaryScene(TakseeUIController _ui, boolean pricesChanged) {
        super(_ui, R.layout.scn_bookingsummary, 0, 1, 0, false);

        pricesChangedOverlay = (ViewGroup) findViewById(R.id.tbookingsummary_frame_priceschanged);
        // Hidden first so that the overlay is visible only when pricesChanged asks for it at the
        // end of the constructor.
        _closePricesChangedOverlay();
        findViewById(R.id.tbookingsummary_btn_closepricechangedoverlay).setOnClickListener(v -> _closePricesChangedOverlay());
        booking = _ui.getCurrentBooking();

        ViewGroup headerContainer = (ViewGroup) findViewById(R.id.tbookingsummary_panel_ppheadercontainer);
        PaymentProfileHeaderAdapter ppHeaderAdapter = new PaymentProfileHeaderAdapter(_ui, headerContainer);
        // The payment profile header is bound only when the UI customization enables it and a
        // booking exists.
        if (_ui.getUICustomization().enablePPHeader() && booking != null) {
            ppHeaderAdapter.bind(booking.getPaymentProfileId());
        }

        // All button fields, listeners and the map helper are created only in this branch. In the
        // else branch they stay null, and only the layout buttons are disabled, so none of the
        // handlers that use those fields can be reached.
        if (booking != null && booking.getProductTypes() != null && booking.getProductTypes().length > 0) {
            productTypes = booking.getProductTypes();

            mapView = (MapView) findViewById(R.id.tbookingsummary_map);
            mapHelper = new MapHelper(_ui, mapView, this);

            btnEditTime = (Button) findViewById(R.id.tbookingsummary_btn_edittime);
            btnEditTime.setOnClickListener(this);
            btnConfirm = (Button) findViewById(R.id.tbookingsummary_btn_confirm);
            btnConfirm.setOnClickListener(this);
            findViewById(R.id.tbookingsummary_btn_back).setOnClickListener(this);
            txtProductTypeMessage = (TextView) findViewById(R.id.tbookingsummary_txt_ptypeinfo);
            findViewById(R.id.tbookingsummary_txt_comments).setOnClickListener(this);

            ptPanel = findViewById(R.id.tbookingsummary_panel_ptype);

            // The panel is made INVISIBLE, keeping its layout space, both when no product type id
            // is selected and when the id matches none of the booking's product types.
            if (booking.getSelectedProductTypeId() != null) {
                ProductType selectedProdType = _getSelectedPType(productTypes, booking.getSelectedProductTypeId());
                if (selectedProdType != null) {
                    _updateProductType(selectedProdType);
                } else {
                    ptPanel.setVisibility(View.INVISIBLE);
                }
            } else {
                ptPanel.setVisibility(View.INVISIBLE);
            }

            enableBookingBreaks = _ui.hasToFillBookingBreaks(booking);

            // The shared-bookings request runs off the UI thread; any result arrives later through
            // onSharedBookingsFound.
            if (_ui.getAppCustomization().enableSharedBookings() && booking.isShared()) {
                // Held in a local because inside the anonymous Runnable, this would refer to the
                // Runnable rather than the scene.
                TransferBookingSummaryScene callback = this;
                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        _ui.getAppController().getTransferBookingManager().requestSharedCompatibleBookings((SharedCompatibleBookingsCallback) callback, booking);
                    }
                });
            }

            // This runs after _updateProductType, so in booking-breaks mode it replaces any label
            // that method set, including an external booking label. It also labels the button when
            // no product type is selected.
            if (enableBookingBreaks) {
                String subtitle = BookingStateHelper.getPickpDateSubtitle(booking, getContext());
                CharSequence title = FormUtils.buildTitleAndSubtitle(getString(R.string.bookingconfirm_continue), subtitle);
                btnConfirm.setText(title);
            }
        } else {
            findViewById(R.id.tbookingsummary_btn_confirm).setEnabled(false);
            findViewById(R.id.tbookingsummary_btn_edittime).setEnabled(false);
        }

        if (pricesChanged) {
            _showPricesChangedOverlay();
        }
    }

    private void _showPricesChangedOverlay() {
        pricesChangedOverlay.setVisibility(View.VISIBLE);
    }

    private void _closePricesChangedOverlay() {
        pricesChangedOverlay.setVisibility(View.INVISIBLE);
    }

    /**
     * Linear search that stops at the first matching id and returns null when none matches. For
     * example, with ids [3, 7, 7] and id 7, the element at index 1 is returned. Callers check for
     * a null selected id first, because that id is unboxed into the long parameter.
     */
    private ProductType _getSelectedPType(ProductType[] prodTypes, long selectedProductTypeId) {
        ProductType selectedPT = null;
        for (int i = 0; i < prodTypes.length && selectedPT == null; i++) {
            if (selectedProductTypeId == prodTypes[i].getId()) {
                selectedPT = prodTypes[i];
            }
        }
        return selectedPT;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tbookingsummary_btn_back) {
            tuiController.backToPrevState();
        } else if (v.getId() == R.id.tbookingsummary_txt_comments) {
            tuiController.getNavigationController().gotoEditPreBooking(false);
        } else if (v.getId() == R.id.tbookingsummary_btn_edittime) {
            // The static flag is set before navigating so that the planner opens its time selector
            // directly.
            PlannerScene.setAutoOpenTimeSelector(true);
            tuiController.getNavigationController().gotoPlanner();
        } else if (v.getId() == R.id.tbookingsummary_btn_confirm) {
            _continueBookingFlow();
        }
    }

    /**
     * Each check below ends the flow when it applies, so the order decides precedence: terms
     * requirement, missing flight number, external booking URL, booking breaks, then normal
     * processing.
     */
    private void _continueBookingFlow() {
        /* Restore the current booking if it was cleared in the meantime */
        if (tuiController.getCurrentBooking() == null) {
            tuiController.getAppController().getTransferBookingManager()._restoreCurrentBooking(booking);
        }

        ProductType selectedPT = null;
        if (booking.getSelectedProductTypeId() != null) {
            selectedPT = _getSelectedPType(productTypes, booking.getSelectedProductTypeId());
        }

        // The terms wizard runs first. Its completion callback clears the requirement on the
        // product type object and re-enters this method, so the second pass skips this branch and
        // goes on to the remaining checks. Without the clearing step, the flow would return to the
        // wizard every time.
        if (selectedPT != null && selectedPT.getUserRequirement() != null &&
                "terms".equals(selectedPT.getUserRequirement().getType())) {
            final ProductType selectedProdType = selectedPT;
            Runnable afterTerms = new Runnable() {
                @Override
                public void run() {
                    selectedProdType.setUserRequirement(null);
                    _continueBookingFlow();
                }
            };
            UserProfileReqStep[] reqSteps = UserProfileReqWizard.buildReqSteps(tuiController, new UserProfileRequirement[]{selectedPT.getUserRequirement()}, booking.getPaymentProfileId());
            UserProfileReqWizard reqWizard = new UserProfileReqWizard(tuiController, reqSteps, afterTerms);
            tuiController.startUPRWizard(reqWizard);
        } else if (selectedPT != null && !_validateFlightNumber(selectedPT, booking)) {
            showFlightNumberRequiredAlert();
        } else if (selectedPT != null && ValidationUtils.isNoEmpty(selectedPT.getExternalBookingUrl())) {
            tuiController.openProductTypeExternalURL(selectedPT.getExternalBookingUrlType(), selectedPT.getExternalBookingUrl());
        } else if (enableBookingBreaks) {
            String webAuthUrl = _getWebAuthURL(booking);
            if (webAuthUrl != null) {
                tuiController.getNavigationController().gotoWebAuthentication(webAuthUrl, null, null, false);
            } else {
                BookingValidation bookingValidation = validateBooking(booking, true);
                String bookingError = bookingValidation.getError();
                if (bookingError != null) {
                    setProcessingBooking(false);
                    if (bookingValidation.isProfileIncompleteError()) {
                        BookingStateHelper.showProfileIncompleteBookingError(tuiController, bookingValidation.getError(), booking.getPaymentProfileId());
                    } else {
                        tuiController.showToast(bookingError, true, TakseeUIController.MSGTYPE_ERROR);
                    }
                } else {
                    tuiController.getNavigationController().gotoBookingBreaksScene();
                }
            }
        } else {
            _processBooking();
        }
    }

    /**
     * Returns false only when the booking has no flight number, the pickup is a POI (id above 0),
     * and the selected product type's entry for that POI asks for a flight number. For example,
     * with pickup POI 12 and infos [{5, ask}, {12, no ask}] the result is true; it becomes false
     * if the entry for POI 12 asks. A missing entry or empty list gives true.
     */
    private boolean _validateFlightNumber(ProductType selectedPT, Booking booking) {
        boolean flightNumOk = true;
        if (StringUtils.isEmpty(booking.getFlightNumber()) && booking.getPickup() != null && booking.getPickup().getIdPoi() > 0) {
            long idPickupPOI = booking.getPickup().getIdPoi();
            POIInfo[] poiInfos = selectedPT.getPOIInfos();
            if (poiInfos != null && poiInfos.length > 0) {
                boolean poiFound = false;
                for (int i = 0; !poiFound && i < poiInfos.length; i++) {
                    POIInfo ipoi = poiInfos[i];
                    if (ipoi.getId() == idPickupPOI) {
                        poiFound = true;
                        flightNumOk = !ipoi.getAskFlightNumber();
                    }
                }
            }
        }

        return flightNumOk;
    }


    /**
     * The alert cannot be cancelled. Its only button leads to the pre-booking edit screen, where
     * the flight number can be entered.
     */
    private void showFlightNumberRequiredAlert() {

        AlertDialog.Builder builder = DialogUtils.getCompatAlertBuilder(tuiController.getMainActivity());
        builder.setTitle(null);
        builder.setMessage(R.string.bookingconfirm_flightNumberRequired);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.common_continue, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
                tuiController.getNavigationController().gotoEditPreBooking(true);
            }
        });

        builder.create().show();
    }

    private void _processBooking() {
        // A web authentication URL takes precedence over everything else: the user is sent to
        // authenticate, and the booking is not validated or sent.
        String webAuthUrl = _getWebAuthURL(booking);
        if (webAuthUrl != null) {
            tuiController.getNavigationController().gotoWebAuthentication(webAuthUrl, null, null, false);
        } else {

            if (!processingBooking) {
                // Buttons are disabled before validation so that repeated taps are ignored. They
                // are re-enabled right away if validation fails.
                setProcessingBooking(true);

                BookingValidation bookingValidation = validateBooking(booking, true);
                String bookingError = bookingValidation.getError();
                if (bookingError != null) {
                    setProcessingBooking(false);
                    if (bookingValidation.isProfileIncompleteError()) {
                        BookingStateHelper.showProfileIncompleteBookingError(tuiController, bookingValidation.getError(), booking.getPaymentProfileId());
                    } else {
                        tuiController.showToast(bookingError, true, TakseeUIController.MSGTYPE_ERROR);
                    }
                } else {
                    new IndeterminateProgressIndicator() {
                        @Override
                        public void hideProgress() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }

                        @Override
                        public void showProgress() {
                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.setMessage(getString(R.string.common_sendingRequest));
                            progressDialog.show();
                        }
                    };

                    // Bookings that need wallet payment validation go to the wallet summary scene
                    // instead of being sent from here. The processing flag stays set on this path.
                    if (BookingStateHelper.needsValidateWalletBookingPayment(booking)) {
                        tuiController.getNavigationController().gotoTransferBookingWalletSummary();
                    } else {
                        TransferBookingSummaryScene callback = this;
                        // The manager processes the booking in the background and reports through
                        // onBookingOK, onBookingError or onBookingPaymentValidationRequired on
                        // this scene.
                        AsyncUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                tuiController.getAppController().getTransferBookingManager().processBooking((BookingProcessCallback) callback, getContext());
                            }
                        });
                    }

                }
            }
        }

    }

    /**
     * Keeps the flag and both buttons in step; callers reach it only when the buttons exist.
     */
    private void setProcessingBooking(boolean processing) {
        processingBooking = processing;
        btnConfirm.setEnabled(!processing);
        btnEditTime.setEnabled(!processing);
    }


    /**
     * Callbacks may arrive off the UI thread, so the dialog and navigation work is posted to it.
     * On success the processing flag is left set, and the controller takes over with the confirmed
     * booking.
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

    @Override
    public void onBookingError(final String error, final boolean isPaymentDebtError, final boolean isProfileIncompleteError, boolean isLowBalanceWalletError, final long ppId) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                setProcessingBooking(false);
                if (isPaymentDebtError) {
                    tuiController.showPaymentDebtError(error);
                } else if (isProfileIncompleteError) {
                    BookingStateHelper.processBookingIsProfileIncompleteError(tuiController, error, ppId);
                } else if (isLowBalanceWalletError) {
                    BookingStateHelper.processBookingIsLowBalanceWalletError(tuiController, error, ppId);
                } else {
                    tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
                }
            }
        });

    }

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
                BookingStateHelper.processOnBookingPaymentValidationRequired(tuiController, paymentValidationURL, paymentValidationBookingId);
            }
        });

    }

    @Override
    public void onSharedBookingsFound(ArrayList<Booking> sharedBookings) {
        // A null or empty list shows nothing. Otherwise a dialog listing the bookings is built on
        // the UI thread.
        if (sharedBookings != null && sharedBookings.size() > 0) {
            tuiController.runOnUIThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        final AppCompatDialog dialog = new AppCompatDialog(getContext(), R.style.TTheme);
                        dialog.setContentView(R.layout.dlg_sharedbookingslist);
                        dialog.setTitle(R.string.sharedbookingslist_dialogtitle);
                        dialog.findViewById(R.id.sharedbookingslist_btn_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    dialog.cancel();
                                } catch (Throwable e) {
                                }
                            }
                        });

                        ListView sharedBookingsListView = dialog.findViewById(R.id.sharedbookingslist_list);
                        SharedBookingListAdapter adapter = new SharedBookingListAdapter(tuiController, sharedBookings.toArray(new Booking[sharedBookings.size()]));
                        sharedBookingsListView.setAdapter(adapter);

                        dialog.setCancelable(true);
                        dialog.show();

                    } catch (Throwable t) {
                        Debug.e("TransferBookingSummaryScene.onSharedBookingsFound: ", t);
                    }
                }
            });

        }
    }

    /**
     * Binds the product type panel and picks the confirm label in priority order: external booking
     * label, then (outside booking-breaks mode) the ASAP or scheduled prefix plus the product
     * name, else the "continue" text. A pickup timestamp of 0 selects the ASAP text; for example,
     * with a product named X the title is the ASAP string, a space, then X.
     */
    public void _updateProductType(ProductType productType) {
        TransferProdTypeViewHolder holder = new TransferProdTypeViewHolder(ptPanel, tuiController, RemoteFilesCache.getInstance(getContext()), true);
        TransferProductTypePlannerItem item = new TransferProductTypePlannerItem(productType);
        holder.bind(item, 0, null, booking.getPickupTS() == 0);

        if (StringUtils.isNoEmpty(productType.getExternalBookingLabelTitle())) {
            CharSequence title = FormUtils.buildTitleAndSubtitle(productType.getExternalBookingLabelTitle(), productType.getExternalBookingLabelSubtitle());
            btnConfirm.setText(title);
        } else if (!enableBookingBreaks) {
            String subtitle = booking.getPickupTS() == 0 ? getString(R.string.bookingconfirm_request_asap) : getString(R.string.bookingconfirm_request_prog);
            String title = subtitle + " " + productType.getName();
            subtitle = BookingStateHelper.getPickpDateSubtitle(booking, getContext());
            btnConfirm.setText(FormUtils.buildTitleAndSubtitle(title, subtitle));
        } else {
            String subtitle = BookingStateHelper.getPickpDateSubtitle(booking, getContext());
            CharSequence title = FormUtils.buildTitleAndSubtitle(getString(R.string.bookingconfirm_continue), subtitle);
            btnConfirm.setText(title);
        }

        // Confirming is possible only while the selected product type reports itself as available.
        btnConfirm.setEnabled(productType.isAvailable());
        if (productType.getNotification() != null && ValidationUtils.isNoEmpty(productType.getNotification().getMessage())) {
            txtProductTypeMessage.setVisibility(View.VISIBLE);
            if (ValidationUtils.isNoEmpty(productType.getNotification().getColor())) {
                try {
                    // Color.parseColor throws IllegalArgumentException for strings it cannot
                    // parse; the catch below then falls back to the default look.
                    int intColor = Color.parseColor(productType.getNotification().getColor());
                    txtProductTypeMessage.setBackgroundColor(intColor);
                    double luminance = ColorUtils.calculateLuminance(intColor);
                    // Text contrast follows background luminance. A bright yellow such as #FFEB3B
                    // is above 0.5 and gets near-black text, while a dark blue such as #1565C0 is
                    // well below 0.5 and gets white text.
                    txtProductTypeMessage.setTextColor(luminance > 0.5 ? 0xFF0A0A0A : Color.WHITE);
                } catch (IllegalArgumentException e) {
                    txtProductTypeMessage.setBackgroundColor(Color.TRANSPARENT);
                    txtProductTypeMessage.setTextColor(tuiController.getColor(R.color.text_normal));
                }
            } else {
                txtProductTypeMessage.setBackgroundColor(Color.TRANSPARENT);
                txtProductTypeMessage.setTextColor(tuiController.getColor(R.color.text_normal));
            }

            txtProductTypeMessage.setText(productType.getNotification().getMessage());
        } else {
            // GONE, unlike INVISIBLE, frees the message's layout space when there is no
            // notification text.
            txtProductTypeMessage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void _onResolvedAddress(BookingAddress address) {
    }

    /**
     * Always reports the back press as handled, so back behaves exactly like navigate-up.
     */
    @Override
    public boolean onBack() {
        onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {
        // The first back press only closes the prices-changed overlay; the next one leaves the
        // scene.
        if (pricesChangedOverlay.getVisibility() == View.VISIBLE) {
            _closePricesChangedOverlay();
        } else {
            tuiController.backToPrevState();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap, boolean enableChangeHandling) {
        map = googleMap;
        if (enableChangeHandling) {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style_grayscale));
            UiSettings uiSettings = map.getUiSettings();
            // All gestures and zoom controls are turned off, so the map is a fixed preview framing
            // the route.
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setZoomGesturesEnabled(false);

            BookingAddress bookingPickup = booking.getPickup();
            // A marker is added only for an address that has coordinates, so the map may show one
            // marker or none.
            if (bookingPickup != null && bookingPickup.hasCoords()) {
                mapHelper.addMapMarker(new MapMarker(bookingPickup.getLatitude(), bookingPickup.getLongitude(),
                        BitmapDescriptorFactory.fromResource(R.drawable.ic_location_pickup2_inv), MapMarker.TYPE_PICKUP));
            }

            BookingAddress bookingDestination = booking.getDestination();
            if (bookingDestination != null && bookingDestination.hasCoords()) {
                mapHelper.addMapMarker(new MapMarker(bookingDestination.getLatitude(), bookingDestination.getLongitude(),
                        BitmapDescriptorFactory.fromResource(R.drawable.ic_location_dest2_inv), MapMarker.TYPE_DEST));
            }

            // Runs after the markers are added so that the zoom fits whichever markers exist.
            mapHelper.adjustZoomToShowAllItems(new int[]{1, 2});
        }
    }

    @Override
    public void pauseScene() {
        // mapHelper is null when the scene was built without a usable booking, so the pause and
        // resume steps are skipped in that case.
        if (mapHelper != null) {
            mapHelper.onPause();
        }
    }

    @Override
    public void resumeScene() {
        if (mapHelper != null) {
            // Resuming forwards to the helper's onStart.
            mapHelper.onStart();
        }
    }

}
