/*
 * Shows the booking-break fields for a booking identified by a UUID, sends the entered values, and
 * then moves on to payment or a parking link. The constructor fetches the breaks in the background
 * and keeps the confirm button disabled until they arrive. Confirming validates the values and
 * sends them asynchronously. Every manager callback posts its view work to the UI thread. The
 * sendingBBs flag blocks repeated submits until a success or error callback clears it.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.parking.SendBokingBreaksByUUIDCallback;
import com.caldalio.umabase.controller.callbacks.user.GetBookingBreaksCallback;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.parkingbooking.util.OnStreetParkingRequestInfo;
import com.caldalio.umabase.ui.scenes.parkingbooking.util.ParkingBookingHelper;
import com.caldalio.umabase.util.AsyncUtils;

public class UUIDParkingBookingBreaksScene extends AbstractParkingBookingBreaksScene implements IBackCapableScene,
        View.OnClickListener, INavigateUpCapableScene, GetBookingBreaksCallback, SendBokingBreaksByUUIDCallback {

    private final long ppId;
    private final long tpId;
    private final String bookingUUID;
    private final double validatePaymentAmount;
    private final String offStreetLinkURL;
    private final OnStreetParkingRequestInfo onStreetReqInfo;

    private LinearLayout container;
    private Button btnConfirm;
    private ProgressBar progressBar;

    private boolean sendingBBs = false;

    /**
     * The two link arguments and the payment amount are only read after a successful send, to pick
     * the next step.
     */
    public UUIDParkingBookingBreaksScene(final TakseeUIController tuiController, long ppId,
            final long tpId, String bookingUUID, double validatePaymentAmount,
                                         String offStreetLinkURL, OnStreetParkingRequestInfo onStreetReqInfo) {
        super(tuiController, R.layout.scn_std_parkingbookingbreaks, R.string.bbreaks_title, 1);
        this.ppId = ppId;
        this.tpId = tpId;
        this.bookingUUID = bookingUUID;
        this.validatePaymentAmount = validatePaymentAmount;
        this.offStreetLinkURL = offStreetLinkURL;
        this.onStreetReqInfo = onStreetReqInfo;
        container = (LinearLayout) findViewById(R.id.parkinbookingbreaks_container);
        btnConfirm = (Button) findViewById(R.id.parkinbookingbreaks_btn_continue);
        btnConfirm.setOnClickListener(this);
        // Stays disabled until onGetBookingBreaksOk has built the fields, so the user cannot
        // confirm against an empty form.
        btnConfirm.setEnabled(false);

        progressBar = (ProgressBar) findViewById(R.id.parkinbookingbreaks_progress);
        _showProgress(progressBar);

        // Captured outside the Runnable because inside it "this" would be the Runnable, not the
        // scene.
        final GetBookingBreaksCallback callback = UUIDParkingBookingBreaksScene.this;

        AsyncUtils.execute(new Runnable() {

            @Override
            public void run() {
                tuiController.getAppController().getParkingBookingManager().getBookingBreaks(getContext(),
                        ppId, tpId, callback);
            }
        });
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
    public void onClick(View v) {
        if (v.getId() == R.id.parkinbookingbreaks_btn_continue) {
            _validateAndConfirmBooking();
        }
    }

    /**
     * A null result from _loadAndValidateValues is treated as a failed check: the flag and button
     * are reset so the user can correct and retry.
     */
    private void _validateAndConfirmBooking() {
        if (!sendingBBs) {
            sendingBBs = true;
            btnConfirm.setEnabled(false);
            final BookingBreak[] result = _loadAndValidateValues();
            if (result != null) {
                // An empty array skips the network call and goes straight to the success path,
                // which caches the empty array and continues.
                if (result.length > 0) {
                    _showProgress(progressBar);
                    final SendBokingBreaksByUUIDCallback callback = this;
                    AsyncUtils.execute(new Runnable() {

                        @Override
                        public void run() {
                            tuiController.getAppController().getParkingBookingManager().
                                    sendBookingBreaksByUUID(getContext(), bookingUUID, result, callback);
                        }
                    });
                } else {
                    onSendBookingBreaksByUUIDOk(result);
                }
            } else {
                sendingBBs = false;
                btnConfirm.setEnabled(true);
            }
        }
    }

    /**
     * When there are no breaks the form is skipped by calling the success path with null, so the
     * user moves on without confirming anything.
     */
    @Override
    public void onGetBookingBreaksOk(final BookingBreak[] bookingBreaks) {
        tuiController.runOnUIThread(new Runnable() {

            @Override
            public void run() {
                _hideProgress(progressBar);
                _initBBs(container, bookingBreaks, bookingUUID);
                btnConfirm.setEnabled(true);
                if (bookingBreaks == null || bookingBreaks.length == 0) {
                    onSendBookingBreaksByUUIDOk(null);
                }
            }
        });
    }

    /**
     * The scene cannot work without its break list, so a fetch error leaves it immediately and
     * shows the message on the previous state.
     */
    @Override
    public void onGetBookingBreaksError(final String error) {
        tuiController.runOnUIThread(new Runnable() {

            @Override
            public void run() {
                _hideProgress(progressBar);
                tuiController.backToPrevState();
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

    /**
     * Clears sendingBBs and caches the breaks by UUID, even when they are null. It then picks
     * exactly one next step in priority order. A positive payment amount starts payment
     * validation, which also receives both links. Otherwise it opens the off-street link, then the
     * on-street request's link. If none apply, nothing further happens here.
     */
    @Override
    public void onSendBookingBreaksByUUIDOk(final BookingBreak[] breaks) {
        tuiController.runOnUIThread(new Runnable() {

            @Override
            public void run() {
                sendingBBs = false;
                tuiController.getAppController().getParkingBookingManager().
                        putCachedBookingBreaksByUUID(bookingUUID, breaks);
                _hideProgress(progressBar);
                if (validatePaymentAmount > 0) {
                    ParkingBookingHelper.validatePaymentForBooking(tuiController, ppId,
                            validatePaymentAmount, progressBar, offStreetLinkURL, onStreetReqInfo);
                } else if (offStreetLinkURL != null) {
                    ParkingBookingHelper.openParkingLink(tuiController, offStreetLinkURL);
                } else if (onStreetReqInfo != null && onStreetReqInfo.getLinkURL() != null) {
                    ParkingBookingHelper.openParkingLink(tuiController, onStreetReqInfo.getLinkURL());
                }
            }
        });
    }

    /**
     * Re-enables confirm and clears the flag so the user can resubmit after reading the toast.
     */
    @Override
    public void onSendBookingBreaksByUUIDOkError(final String error) {
        tuiController.runOnUIThread(new Runnable() {

            @Override
            public void run() {
                sendingBBs = false;
                _hideProgress(progressBar);
                btnConfirm.setEnabled(true);
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

}
