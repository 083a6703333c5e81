/*
 * Shows a transfer booking's time, route, price and payment profile, and makes sure the wallet can
 * cover the product's amount before confirming. On construction it either processes the booking at
 * once, if the booking already carries a passed wallet validation, or asks the common booking
 * manager to validate the wallet. A failed validation with no card leads to payment profile
 * editing. Otherwise the wallet panel helper lets the user pick a recharge amount, and the
 * continue button loads the wallet, revalidates and then processes the booking. Manager calls run
 * through AsyncUtils.execute, and their callbacks return to the UI thread through runOnUIThread
 * before touching views.
 */
package com.caldalio.umabase.ui.scenes.transferbooking;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.carbookings.BookingProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.LoadWalletCallback;
import com.caldalio.umabase.controller.callbacks.user.ValidateWalletPaymentCallback;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.model.booking.ProductType;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.common.WalletPanelHelper;
import com.caldalio.umabase.ui.scenes.transferbooking.util.BookingStateHelper;
import com.caldalio.umabase.ui.util.IPaymentProfileEditor;
import com.caldalio.umabase.ui.util.IndeterminateProgressIndicator;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.FormatterUtils;
import com.caldalio.umabase.util.StringUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The scene is itself the BookingProcessCallback and LoadWalletCallback handed to the managers, so
 * results of both booking and wallet-load requests arrive in the on* methods below.
 */
public class TransferBookingWalletSummaryScene extends Scene implements View.OnClickListener,
        WalletPanelHelper.RechargeWalletHelperHandler, INavigateUpCapableScene, IBackCapableScene,
        BookingProcessCallback, LoadWalletCallback {
    private final Booking booking;
    private Button btnContinue;
    private ProgressBar auxProgress;
    /**
     * Written inside the validation callback before it hops to the UI thread, and read later in
     * click handling and panel setup; volatile so those reads see the latest result.
     */
    private volatile ValidateWalletPaymentCallback.WalletPaymentValidationResult paymentValidation;
    /**
     * One-shot switch: cleared the first time a zero-balance auto recharge fires or when the user
     * starts a load by hand, so an automatic click happens at most once per scene instance.
     */
    private volatile boolean allowAutoLoadWithBalance0 = true;
    /**
     * In-flight guards: the first blocks a second wallet load until a load callback arrives, the
     * second blocks a second booking request until a booking callback resets it.
     */
    private boolean processingLoadingWallet, processingBooking;
    /**
     * True from a successful wallet load until the follow-up validation result arrives; onClick
     * ignores taps while it is set.
     */
    private volatile boolean revalidatingAfterWalletLoad;
    /**
     * Created lazily in _setupWalletPaymentInfo and then reused; while it is null, progress falls
     * back to auxProgress.
     */
    private WalletPanelHelper walletHelper;
    /**
     * Resolved once from the booking's selected product type id; null when there is no current
     * booking.
     */
    private final ProductType pType;

    public TransferBookingWalletSummaryScene(TakseeUIController _tuiController) {
        super(_tuiController, R.layout.scn_transferbookingwalletsummary, R.string.transferbookingwalletsummary_title, 1);
        auxProgress = (ProgressBar) findViewById(R.id.wallettransferbookingsummary_progress);
        auxProgress.setVisibility(View.INVISIBLE);
        btnContinue = (Button) findViewById(R.id.wallettransferbookingsummary_btn_recharge_and_pay);
        btnContinue.setOnClickListener(this);
        // Stays disabled until a validation result or the wallet helper's selection enables it.
        btnContinue.setEnabled(false);
        booking = tuiController.getCurrentBooking();
        pType = booking == null ? null : booking.getProductType(booking.getSelectedProductTypeId());
        // Reuses a validation stored on the booking, such as when the scene is opened again after
        // a wallet load or a payment profile edit.
        paymentValidation = (booking == null ? null : booking.getSelectedWalletPaymentValidation());
        _showBookingInfo(booking, paymentValidation);
        ((LinearLayout) findViewById(R.id.wallettransferbookingsummary_panel_chargewallet)).setVisibility(View.INVISIBLE);
        // walletHelper is still null at this point, so the validation started below shows no
        // progress indicator of its own.
        if (paymentValidation != null && paymentValidation.isValidated()) {
            _processBooking();
        } else if (booking != null) {
            _validateWalletBookingPayment(tuiController, booking, walletHelper);
        }
    }

    @Override
    public void onPaymentMethodEditionFinished(PaymentProfile pp) {
        if (pp.getIdCard() > 0 && paymentValidation != null) {
            paymentValidation.setSelectedIdCard(pp.getIdCard());
        }

        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                tuiController.getNavigationController().gotoTransferBookingWalletSummary();
                tuiController.removeStateFromNavStack(R.id.tui_parking_scn_ticketwalletsummary);
                tuiController.removeStateFromNavStack(R.id.tui_transferbooking_scn_datetime);
            }
        });
    }

    private void _showBookingInfo(Booking booking, ValidateWalletPaymentCallback.WalletPaymentValidationResult paymentValidation) {
        TextView txtTime = (TextView) findViewById(R.id.transferbookingwalletsummary_txt_time);
        TextView txtDate = (TextView) findViewById(R.id.transferbookingwalletsummary_txt_date);
        TextView txtFrom = (TextView) findViewById(R.id.transferbookingwalletsummary_txt_from);
        TextView txtTo = (TextView) findViewById(R.id.transferbookingwalletsummary_txt_to);
        TextView txtPrice = (TextView) findViewById(R.id.transferbookingwalletsummary_txt_price);
        TextView txtPPName = (TextView) findViewById(R.id.transferbookingwalletsummary_txt_ppname);
        TextView txtPPSubtitle = (TextView) findViewById(R.id.transferbookingwalletsummary_txt_ppsubtitle);
        TextView txtPriceDesc = (TextView) findViewById(R.id.transferbookingwalletsummary_txt_pricedesc);
        // All fields are blanked first so anything missing from the booking shows empty rather
        // than leftover layout text.
        txtTime.setText("");
        txtDate.setText("");
        txtFrom.setText("");
        txtTo.setText("");
        txtPrice.setText("");
        txtPPName.setText("");
        txtPPSubtitle.setText("");
        txtPriceDesc.setText("");
        if (booking != null) {
            // A pickup timestamp of 0 means an as-soon-as-possible booking: the time field gets
            // the ASAP subtitle and the date stays empty.
            if (booking.getPickupTS() == 0) {
                txtTime.setText(R.string.bookingmap_actionNext_asapSubtitle);
            } else {
                // The timestamp is read into a calendar in the default time zone, then formatted
                // separately into the date and the hours-and-minutes text.
                Calendar c = new GregorianCalendar();
                c.setTimeInMillis(booking.getPickupTS());
                String dow = FormatterUtils.formatPickupDate(getContext(), c);
                String time = FormatterUtils.formatDateTimeHHMM(c);
                txtTime.setText(time);
                txtDate.setText(dow);
            }
            if (booking.getPickup() != null) {
                txtFrom.setText(booking.getPickup().getDesc());
            }
            if (booking.getDestination() != null) {
                txtTo.setText(booking.getDestination().getDesc());
            }

            // Uses the pType field resolved in the constructor, not anything from the
            // paymentValidation parameter.
            if (pType != null) {
                txtPrice.setText(pType.getPrice());
                txtPriceDesc.setText(pType.getPriceDescription());
            }
            User u = tuiController.getCurrentUser();
            if (u != null) {
                PaymentProfile paymentProfile = u.getPaymentProfile(booking.getPaymentProfileId());
                if (paymentProfile != null) {
                    txtPPName.setText(paymentProfile.getName());
                    // The subtitle prefers the validation's payment description when it is
                    // non-empty and falls back to the profile's own subtitle.
                    if (paymentValidation != null && StringUtils.isNoEmpty(paymentValidation.getPaymentDescription())) {
                        txtPPSubtitle.setText(paymentValidation.getPaymentDescription());
                    } else {
                        txtPPSubtitle.setText(paymentProfile.getSubtitle());
                    }
                }
            }
        }
    }

    /**
     * Shows the charge panel and sets the button from the current validation; with no booking or
     * no validation the panel is removed from layout instead.
     */
    private void _setupWalletPaymentInfo(Booking booking, double priceToValidate) {
        LinearLayout panelChargeWallet = (LinearLayout) findViewById(R.id.wallettransferbookingsummary_panel_chargewallet);
        if (booking == null) {
            panelChargeWallet.setVisibility(View.GONE);
        } else {
            panelChargeWallet.setVisibility(View.VISIBLE);
            if (paymentValidation != null) {
                // Validated means the wallet already covers the amount, so the button becomes a
                // direct confirm; with amount options the user must pick one first, and
                // onRechargeActionAvailable re-enables the button. With neither, the button is
                // left as it was.
                if (paymentValidation.isValidated()) {
                    btnContinue.setText(R.string.transitticketsummary_confirm);
                    btnContinue.setEnabled(true);
                } else if (paymentValidation.getAmountOptions() != null && paymentValidation.getAmountOptions().length > 0) {
                    btnContinue.setText(R.string.parkingbookingsummary_selectamounttoaddtowallet);
                    btnContinue.setEnabled(false);
                }
                // Created once and kept, so later revalidations after a wallet load reuse the same
                // panel and selection.
                if (walletHelper == null) {
                    walletHelper = new WalletPanelHelper(tuiController, booking.getPaymentProfileId(), panelChargeWallet, this);
                }
                walletHelper.setRequestingMode();
                walletHelper.onValidateWalletPaymenyResult(paymentValidation, null);
                // Auto recharge when the balance is exactly 0.0: for example, with a price to
                // validate of 12.5 the helper's amount becomes 12.5 and performClick runs onClick
                // synchronously, which starts a wallet load for that 12.5.
                if (!paymentValidation.isValidated() && paymentValidation.getBalanceAmount() == 0.0 && allowAutoLoadWithBalance0) {
                    allowAutoLoadWithBalance0 = false;
                    walletHelper._setAmountToCharge(priceToValidate);
                    btnContinue.performClick();
                }
            } else {
                panelChargeWallet.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public synchronized void onClick(View v) {
        if (v.getId() == R.id.wallettransferbookingsummary_btn_recharge_and_pay) {
            // Taps do nothing before any validation exists or while a post-load revalidation is
            // pending.
            if (!revalidatingAfterWalletLoad && paymentValidation != null) {
                if (paymentValidation.isValidated()) {
                    _processBooking();
                } else if (walletHelper.getAmountToCharge() > 0 && !processingLoadingWallet) {
                    processingLoadingWallet = true;
                    allowAutoLoadWithBalance0 = false;
                    btnContinue.setEnabled(false);
                    _showProgress();
                    // The scene receives the outcome through onLoadWalletOk, onLoadWalletError or
                    // onLoadWalletPaymentValidationRequired.
                    final LoadWalletCallback callback = this;
                    AsyncUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            tuiController.getAppController().getCommonBookingManager().loadUserWallet(getContext(), walletHelper.getAmountToCharge(), booking.getPaymentProfileId(), callback);
                        }
                    });
                }
            }
        }
    }

    /**
     * Starts at most one booking request at a time; the manager gets only the callback and
     * context, not the booking field, and setProcessingBooking also disables the button until a
     * callback resets it.
     */
    private void _processBooking() {
        if (!processingBooking) {
            setProcessingBooking(true);
            _showProgress();
            final BookingProcessCallback callback = this;
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    tuiController.getAppController().getTransferBookingManager().processBooking(callback, getContext());
                }
            });
        }
    }

    @Override
    public void onRechargeActionAvailable(boolean itemsAvail, String totalText) {
        if (itemsAvail) {
            btnContinue.setText(getString(R.string.parkingbookingsummary_addtowalletandconfirm, totalText));
            btnContinue.setEnabled(true);
        } else {
            btnContinue.setText(R.string.parkingbookingsummary_selectamounttoaddtowallet);
            btnContinue.setEnabled(false);
        }
    }

    @Override
    public void onNavigateUp() {
        tuiController.backToPrevState();
    }

    @Override
    public boolean onBack() {
        onNavigateUp();
        return true;
    }

    @Override
    public void onBookingOK() {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress();
                tuiController.onNewBookingConfirmedOK(booking);
            }
        });
    }

    /**
     * Progress goes to the wallet panel once the helper exists, otherwise to the scene's own
     * indeterminate bar.
     */
    private void _showProgress() {
        if (walletHelper != null) {
            walletHelper.showProgress();
        } else {
            auxProgress.setVisibility(View.VISIBLE);
            auxProgress.setIndeterminate(true);
        }
    }

    private void _hideProgress() {
        if (walletHelper != null) {
            walletHelper.hideProgress();
        } else {
            auxProgress.setIndeterminate(false);
            auxProgress.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onBookingError(final String error, final boolean isPaymentDebtError, final boolean isProfileIncompleteError, final boolean isLowBalanceWalletError, final long _paymentProfileId) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress();
                setProcessingBooking(false);
                if (isPaymentDebtError) {
                    tuiController.showPaymentDebtError(error);
                } else if (isProfileIncompleteError) {
                    BookingStateHelper.processBookingIsProfileIncompleteError(tuiController, error, _paymentProfileId);
                } else if (isLowBalanceWalletError) {
                    BookingStateHelper.processBookingIsLowBalanceWalletError(tuiController, error, _paymentProfileId);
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
                _hideProgress();
                setProcessingBooking(false);
                BookingStateHelper.processOnBookingPaymentValidationRequired(tuiController, paymentValidationURL, paymentValidationBookingId);
            }
        });
    }

    /**
     * Keeps the button's enabled state the inverse of the in-flight flag.
     */
    private void setProcessingBooking(boolean _processingBooking) {
        processingBooking = _processingBooking;
        btnContinue.setEnabled(!_processingBooking);
    }

    @Override
    public void onLoadWalletOk() {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                tuiController.showToast(R.string.parkingbookingsummary_walletLoadedOK, false, TakseeUIController.MSGTYPE_INFO_OK);
                revalidatingAfterWalletLoad = true;
                processingLoadingWallet = false;
                _validateWalletBookingPayment(tuiController, booking, walletHelper);
            }
        });
    }

    @Override
    public void onLoadWalletError(final String error) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress();
                processingLoadingWallet = false;
                btnContinue.setEnabled(true);
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

    @Override
    public void onLoadWalletPaymentValidationRequired(final String paymentValidationURL) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress();
                processingLoadingWallet = false;
                final Runnable returnAction = new Runnable() {
                    @Override
                    public void run() {
                        // Steps back once unless the previous state is the web authentication
                        // screen, then opens this summary again.
                        if (tuiController.getPrevStateId() != R.id.tui_scn_webauth) {
                            tuiController.backToPrevState();
                        }
                        tuiController.getNavigationController().gotoTransferBookingWalletSummary();
                    }
                };
                tuiController.getNavigationController().gotoWebAuthentication(paymentValidationURL, returnAction, returnAction, false);
            }
        });
    }

    /**
     * The tuiController and booking parameters shadow the fields of the same names. When the price
     * to validate is not positive, including when there is no booking, nothing is requested and
     * the button stays as it was.
     */
    private void _validateWalletBookingPayment(final TakseeUIController tuiController, final Booking booking, final IndeterminateProgressIndicator progress) {
        double priceToValidate = booking != null ? booking.getProductType(booking.getSelectedProductTypeId()).getAmountToValidate() : 0;
        if (priceToValidate > 0) {
            if (progress != null) {
                progress.showProgress();
            }
            final double finalPriceToValidate = priceToValidate;
            final ValidateWalletPaymentCallback callback = new ValidateWalletPaymentCallback() {
                @Override
                public void onValidateWalletPaymenyResult(final ValidateWalletPaymentCallback.WalletPaymentValidationResult result, String errorMsg) {
                    // The result is stored on the booking so a reopened scene picks it up in its
                    // constructor; the revalidation flag is cleared here, before the UI hop, so
                    // clicks are accepted again.
                    booking.setSelectedWalletPaymentValidation(result);
                    paymentValidation = result;
                    revalidatingAfterWalletLoad = false;
                    // A missing result or any error message counts as failure: the error is shown
                    // and the scene is left through onBack.
                    if (errorMsg != null || result == null) {
                        final String errorText = errorMsg != null ? errorMsg : tuiController.getString(R.string.tbooking_error_errorValidatingWalletPayment);
                        tuiController.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progress != null) {
                                    progress.hideProgress();
                                }
                                tuiController.showToast(errorText, true, TakseeUIController.MSGTYPE_ERROR);
                                onBack();
                            }
                        });
                    } else {
                        tuiController.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progress != null) {
                                    progress.hideProgress();
                                }
                                // Validated goes straight to booking; a card id of zero or less
                                // sends the user to edit the payment profile; anything else shows
                                // the wallet recharge panel.
                                if (result.isValidated()) {
                                    _processBooking();
                                } else if (result.getSelectedIdCard() <= 0) {
                                    tuiController.getNavigationController().gotoEditPaymentProfile(tuiController.getCurrentUser().getPaymentProfile(booking.getPaymentProfileId()), new IPaymentProfileEditor() {
                                        @Override
                                        public void onEditionFinished(PaymentProfile paymentProfile) {
                                            // If the edit produced a card, the summary reopens
                                            // without the parking ticket wallet summary and
                                            // date-time states; otherwise the navigation stack is
                                            // reset and the user goes home.
                                            if (paymentProfile.getIdCard() > 0) {
                                                tuiController.getNavigationController().gotoTransferBookingWalletSummary();
                                                tuiController.removeStateFromNavStack(R.id.tui_parking_scn_ticketwalletsummary);
                                                tuiController.removeStateFromNavStack(R.id.tui_transferbooking_scn_datetime);
                                            } else {
                                                tuiController._setBaseNavStack();
                                                tuiController.getNavigationController().gotoHome(true);
                                            }
                                        }

                                        @Override
                                        public void _editPaymentProfile(PaymentProfile profile) {
                                        }
                                    }, true);
                                } else {
                                    _setupWalletPaymentInfo(booking, finalPriceToValidate);
                                }
                            }
                        });
                    }
                }
            };
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread; the callback above handles both success and failure.
                    tuiController.getAppController().getCommonBookingManager().validateWalletPayment(tuiController.getContext(), finalPriceToValidate, booking.getPaymentProfileId(), 1, callback);
                }
            });
        }
    }
}
