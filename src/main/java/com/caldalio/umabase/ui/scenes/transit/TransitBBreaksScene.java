/*
 * Collects booking-break values through AbstractBBreaksScene and then continues in one of two
 * modes, chosen by the constructor that was used. In stop mode it opens the QR scanner, sends the
 * scanned code and the validated breaks to the transit manager on a background thread, and moves
 * to the ticket purchase summary or the error screen. In title mode it stores the breaks on an
 * existing tickets order and opens that order's purchase summary. Every path that moves forward
 * removes STATE_TRANSIT_BBREAKS from the navigation stack, so back does not return to this form.
 */
package com.caldalio.umabase.ui.scenes.transit;

import com.caldalio.umabase.controller.callbacks.transit.ProcessTransitQRCodeCallback;
import com.caldalio.umabase.model.transit.TransitBusStop;
import com.caldalio.umabase.model.transit.TransitTitleTicketsOrder;
import com.caldalio.umabase.model.transit.ValidateTicketQRResult;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.common.AbstractBBreaksScene;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.StringUtils;

public class TransitBBreaksScene extends AbstractBBreaksScene implements INavigateUpCapableScene, IBackCapableScene {
    private final long ppId;
    private final long tpId;
    private final TransitBusStop busStop;
    private final String helpURL;
    // titles
    private final TransitTitleTicketsOrder order;
    /**
     * True only when the scene is built from an order; it decides which path _validateAndConfirm
     * takes.
     */
    private final boolean isValidateTitles;

    public TransitBBreaksScene(TakseeUIController tuiController, long ppId, long tpId, TransitBusStop busStop, String helpURL, BookingBreak[] bookingBreaks) {
        super(tuiController, bookingBreaks);
        this.ppId = ppId;
        this.tpId = tpId;
        this.busStop = busStop;
        this.helpURL = helpURL;
        this.isValidateTitles = false;
        this.order = null;
    }

    public TransitBBreaksScene(TakseeUIController tuiController, TransitTitleTicketsOrder order) {
        // The order must not be null, because its booking breaks are read while calling super.
        // ppId, tpId, busStop and helpURL are filled with placeholders because only the QR path
        // reads them.
        super(tuiController, order.getBookingBreaks());
        this.order = order;
        this.isValidateTitles = true;
        this.ppId = -1;                 // these are not used by _continueByTitles
        this.tpId = -1;
        this.busStop = null;
        this.helpURL = null;
    }

    @Override
    protected void _validateAndConfirm() {
        // A null result means validation failed, and the scene stays put with nothing sent.
        BookingBreak[] bbs = _loadAndValidateValues();
        if (bbs != null) {
            if (this.isValidateTitles) {
                _continueByTitles(bbs);
            } else {
                _continueByQR(bbs);
            }
        }

    }

    private void _continueByTitles(BookingBreak[] bookingBreaks) {
        // The breaks the order arrived with are replaced by the values the user has just entered.
        order.setBookingBreaks(bookingBreaks);
        tuiController.getNavigationController().gotoTransitTicketsByTitlePurchaseSummary(order);
        tuiController.removeStateFromNavStack(TakseeUIController.STATE_TRANSIT_BBREAKS);
    }

    /**
     * The result callback is built first and captured by the scanner listener. The flow is
     * scanner, then code, then spinner, then processQRCode on a background thread, then the
     * callback back on the UI thread.
     */
    private void _continueByQR(final BookingBreak[] result) {
        ProcessTransitQRCodeCallback callback = new ProcessTransitQRCodeCallback() {
            @Override
            public void onProcessTransitQRCodeOk(final ValidateTicketQRResult purchaseSummary, final String qrCode) {
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        _hideProgress();
                        tuiController.getNavigationController().gotoTransitTicketPurchaseSummary(ppId, tpId, purchaseSummary, qrCode, busStop == null ? null : busStop.getIdStop(), result);
                        // The state is removed only after the new screen is requested, so the
                        // stack stays valid while the switch happens.
                        tuiController.removeStateFromNavStack(TakseeUIController.STATE_TRANSIT_BBREAKS);
                    }
                });
            }

            @Override
            public void onProcessTransitQRCodeError(final String errMsg) {
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        _hideProgress();
                        tuiController.getNavigationController().gotoTransitErrorMessage(errMsg);
                        tuiController.removeStateFromNavStack(TakseeUIController.STATE_TRANSIT_BBREAKS);
                    }
                });
            }
        };
        tuiController.getNavigationController().gotoTransitQRScanner(new OnQRScanResultListener() {
            @Override
            public void onQRScannerResult(final String code) {
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty scan result is ignored: no spinner is shown and no
                        // request is made.
                        if (StringUtils.isNoEmpty(code)) {
                            _showProgress();
                            AsyncUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The validated breaks travel with the code, and a missing bus
                                    // stop is sent as a null stop id.
                                    tuiController.getAppController().getTransitManager().processQRCode(getContext(), ppId, code, busStop == null ? null : busStop.getIdStop(), result, callback);
                                }
                            });

                        }
                    }
                });
            }
        }, ppId, tpId, busStop, helpURL);
    }

    @Override
    public void onNavigateUp() {
        tuiController.backToPrevState();
    }
}
