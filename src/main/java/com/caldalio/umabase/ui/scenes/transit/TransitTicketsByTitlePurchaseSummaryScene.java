/*
 * Shows the priced summary of a transit title-ticket order and then buys it. When the order has an
 * origin, the constructor starts an asynchronous validation. The success callback fills the panel
 * with one line per item plus a payment summary, and enables the confirm button. Confirm runs the
 * purchase in the background when the wallet check passed; otherwise it sends the user to edit the
 * payment profile or recharge the wallet, or shows a warning. Every manager callback posts its
 * work with runOnUIThread before touching views. A completed purchase opens the ticket list and
 * drops the earlier purchase-flow states from the navigation stack.
 */
package com.caldalio.umabase.ui.scenes.transit;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.transit.PurchaseTransitTitleTicketCallback;
import com.caldalio.umabase.controller.callbacks.transit.ValidateTitleTicketsCallback;
import com.caldalio.umabase.controller.callbacks.user.ValidateWalletPaymentCallback;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.model.transit.TransitTitleTicketPurchaseItem;
import com.caldalio.umabase.model.transit.TransitTitleTicketPurchaseSummary;
import com.caldalio.umabase.model.transit.TransitTitleTicketsOrder;
import com.caldalio.umabase.model.transit.ValidateTitleTicketsResult;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.PaymentProfileDetail;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.model.util.Currency;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.IPaymentProfileEditor;
import com.caldalio.umabase.ui.util.UIRunnable;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.StringUtils;

public class TransitTicketsByTitlePurchaseSummaryScene
        extends Scene
        implements View.OnClickListener,
                   INavigateUpCapableScene,
                   IBackCapableScene,
                   ValidateTitleTicketsCallback,
                   PurchaseTransitTitleTicketCallback {

    /**
     * Outlives this scene: redirects reopen a new summary scene with the same object, so its
     * auto-purchase flag carries over to that scene.
     */
    private final TransitTitleTicketsOrder order;
    /**
     * Set only from a validation result; its unborn ticket ids are what the purchase request
     * sends.
     */
    private TransitTitleTicketPurchaseSummary purchaseSummary;
    /**
     * Stays null until a validation result arrives, and while it is null a confirm click does
     * nothing.
     */
    private ValidateWalletPaymentCallback.WalletPaymentValidationResult validation;
    /**
     * Stops double submission, since a click is accepted only while this is false. Only the
     * purchase error callback sets it back to false; the redirect and warning branches leave it
     * set.
     */
    private volatile boolean inPurchase;
    private Button btnConfirm;
    private ViewGroup panelContent;
    private ProgressBar progress;

    public TransitTicketsByTitlePurchaseSummaryScene(
            final TakseeUIController tuiController,
            final TransitTitleTicketsOrder ticketsOrder) {
        super(tuiController, R.layout.scn_transitticketbytitlesummary, R.string.transitticketbytitlesummary_title, 1);
        order = ticketsOrder;
        // Needed because inside the anonymous Runnable below, this would be the Runnable and not
        // the scene.
        final TransitTicketsByTitlePurchaseSummaryScene callback = this;
        btnConfirm = (Button) findViewById(R.id.transitticketbytitlesummary_btn_confirm);
        btnConfirm.setOnClickListener(this);
        // Stays disabled until a validation result is shown, so a purchase cannot start without a
        // summary.
        btnConfirm.setEnabled(false);
        panelContent = (ViewGroup) findViewById(R.id.transitticketbytitlesummary_panel_content);
        progress = (ProgressBar) findViewById(R.id.transitticketbytitlesummary_progress);
        // Without an origin no validation runs, so the panel stays empty and confirm stays
        // disabled.
        if (ticketsOrder.getOrigin() != null) {
            progress.setVisibility(View.VISIBLE);
            progress.setIndeterminate(true);
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // The manager replies through onTitleTicketValidationOk or
                    // onTitleTicketValidationError on this scene.
                    tuiController.getAppController().getTransitManager().validateTitleTickets(getContext(), ticketsOrder.getPpId(), ticketsOrder.getOrigin().getIdSupplier(), ticketsOrder.getItems(), ticketsOrder.getOrigin().getIdStop(), ticketsOrder.getDestinationStopId(), ticketsOrder.getBookingBreaks(), callback);
                }
            });
        }
    }

    /**
     * A null result leaves the panel and button as they were.
     */
    private void _showValidationResult(final ValidateTitleTicketsResult result) {
        if (result != null) {
            // Clearing first lets a repeated result replace the lines instead of appending; three
            // items give four children, three item lines and then the summary.
            panelContent.removeAllViews();
            purchaseSummary = result.getPurchaseSummary();
            final TransitTitleTicketPurchaseItem[] items = purchaseSummary.getItems();
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++) {
                    _addItem(items[i], i == 0);
                }
            }
            _addSummary(purchaseSummary);
            validation = result.getValidationResult();
            btnConfirm.setEnabled(true);
            // The flag is cleared before the click so the automatic purchase fires once. If
            // validation has not passed, the flag stays set for a later result.
            if (order.isAutopurchaseIfValidated()) {
                if (validation != null && validation.isValidated()) {
                    order.setAutopurchaseIfValidated(false);
                    // performClick goes through onClick, so the inPurchase guard still applies.
                    btnConfirm.performClick();
                }
            }
        }
    }

    private void _addItem(final TransitTitleTicketPurchaseItem item, boolean first) {
        // Inflated without attaching so the view can be filled in before addView at the end.
        View line = tuiController.inflateView(R.layout.item_transittitleticket_line, panelContent, false);
        TextView txtTitle = (TextView) line.findViewById(R.id.itemtransittitleticket_txt_title);
        TextView txtDesc = (TextView) line.findViewById(R.id.itemtransittitleticket_txt_desc);
        TextView txtPrice = (TextView) line.findViewById(R.id.itemtransittitleticket_txt_price);
        TextView txtNotif = (TextView) line.findViewById(R.id.itemtransittitleticket_txt_notif);
        View separator = line.findViewById(R.id.itemtransittitleticket_v_sep);
        // The first line hides its separator so the list does not open with a divider.
        if (first) {
            separator.setVisibility(View.GONE);
        }
        txtTitle.setText(item.getTitle());
        txtDesc.setText(item.getDescription());
        txtPrice.setText(item.getDisplayPrice());
        // The notification is hidden when it is absent or its long text is empty.
        if (item.getNotification() == null || StringUtils.isEmpty(item.getNotification().getLongText())) {
            txtNotif.setVisibility(View.GONE);
        } else {
            txtNotif.setText(item.getNotification().getLongText());
            try {
                int notifColor = Color.parseColor(item.getNotification().getColor());
                txtNotif.setBackgroundColor(notifColor);
                // Dark text on light backgrounds, white text otherwise
                txtNotif.setTextColor(ColorUtils.calculateLuminance(notifColor) > 0.5? 0xFF101010 : 0xFFFFFFFF);
            } catch (IllegalArgumentException | NullPointerException ex) {
                // A missing or unparsable colour keeps the layout's default colours
            }
        }
        panelContent.addView(line);
    }

    private void _addSummary(final TransitTitleTicketPurchaseSummary summary) {
        // The summary panel is always added after the items; a null summary shows blank fields,
        // and the price description is always blank.
        View line = tuiController.inflateView(R.layout.panel_transittitleticketsummary, panelContent, false);
        TextView txtPPName = (TextView) line.findViewById(R.id.transittitleticketsummary_txt_ppname);
        TextView txtPPSubtitle = (TextView) line.findViewById(R.id.transittitleticketsummary_txt_ppsubtitle);
        TextView txtPrice = (TextView) line.findViewById(R.id.transittitleticketsummary_txt_price);
        TextView txtPriceDesc = (TextView) line.findViewById(R.id.transittitleticketsummary_txt_pricedesc);
        if (summary == null) {
            txtPPName.setText("");
            txtPPSubtitle.setText("");
            txtPrice.setText("");
            txtPriceDesc.setText("");
        } else {
            txtPPName.setText(summary.getPaymentName());
            txtPPSubtitle.setText(summary.getPaymentDescription());
            txtPrice.setText(summary.getDisplayTotalPrice());
            txtPriceDesc.setText("");
        }
        panelContent.addView(line);
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button is handled here.
        if (view.getId() == R.id.transitticketbytitlesummary_btn_confirm) {
            if (!inPurchase) {
                inPurchase = true;
                _processPurchase();
            }
        }
    }

    /**
     * When validation failed there are three routes: no selected card (id zero or below) goes to
     * profile editing, offered amount options go to wallet recharge, and anything else shows a
     * warning. Null validation does nothing.
     */
    private void _processPurchase() {
        if (validation != null) {
            if (validation.isValidated()) {
                progress.setVisibility(View.VISIBLE);
                progress.setIndeterminate(true);
                tuiController.getAppController().getUsageStatsManager().trackTransitTicketPurchaseButtonClick();
                final TransitTicketsByTitlePurchaseSummaryScene callback = this;
                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // getOrigin is not null here, because validation, and with it a non-null
                        // validation, happens only when the order has an origin.
                        tuiController.getAppController().getTransitManager().processTitleTicketsPurchase(getContext(), order.getPpId(), order.getOrigin().getIdSupplier(), purchaseSummary.getUnbornTicketIds(), callback);
                    }
                });
            } else {
                if (validation.getSelectedIdCard() <= 0) {
                    // When editing finishes, a new summary scene opens for the same order, and the
                    // edit and add-card states are removed so back does not return to them. This
                    // path does not set the auto-purchase flag.
                    tuiController.getNavigationController().gotoEditPaymentProfile(tuiController.getCurrentUser().getPaymentProfile(order.getPpId()), new IPaymentProfileEditor() {
                        @Override
                        public void _editPaymentProfile(PaymentProfile editedPPDetail) {}
                        @Override
                        public void onEditionFinished(PaymentProfile editedPP) {
                            tuiController.getNavigationController().gotoTransitTicketsByTitlePurchaseSummary(order);
                            tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_EDITPAYMENTPROFILE);
                            tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDCARD);
                        }
                    }, true);
                } else if (validation.getAmountOptions() != null && validation.getAmountOptions().length > 0) {
                    User currentUser = tuiController.getCurrentUser();
                    if (currentUser != null) {
                        // With no current user or no matching profile nothing opens, and
                        // inPurchase stays set on this scene.
                        PaymentProfile pp = currentUser.getPaymentProfile(order.getPpId());
                        if (pp != null) {
                            // Builds a rechargeable wallet view from the profile, with the amount
                            // options and currency name from validation.
                            PaymentProfileDetail ppDetail = PaymentProfileDetail.buildFromPP(pp);
                            ppDetail.setWalletRechargeable(true);
                            ppDetail.setWalletAmountOptions(validation.getAmountOptions());
                            ppDetail.setWalletCurrency(validation.getCurrency());
                            Currency currency = null;
                            try {
                                currency = Currency.getCurrencyByName(validation.getCurrency());
                            } catch (Exception ex) {
                                // Just skip
                            }
                            // An unknown or failing currency name falls back to Euro, which is
                            // used here only to format the balance.
                            if (currency == null) {
                                currency = Currency.EURO;
                            }
                            ppDetail.setWalletBalance(currency.formatAsSimplifiedNumber(validation.getBalanceAmount()));
                            // The validation status text goes to the recharge screen; the runnable
                            // runs when recharge completes.
                            tuiController.getNavigationController().gotoRechargeWallet(
                                    ppDetail,
                                    validation.getStatusText(),
                                    new UIRunnable() {
                                        @Override
                                        public void run(TakseeUIController tuiController) {
                                            // Set before navigating so the new summary scene buys
                                            // automatically once its validation reports validated.
                                            order.setAutopurchaseIfValidated(true);
                                            tuiController.getNavigationController().gotoTransitTicketsByTitlePurchaseSummary(order);
                                            tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_EDITPAYMENTPROFILE);
                                            tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDCARD);
                                            tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_RECHARGE_WALLET);
                                        }
                                    });
                        }
                    }
                } else {
                    // No route forward is offered, so the button is disabled as well as warning
                    // the user.
                    tuiController.showToast(validation.getStatusText(), true, TakseeUIController.MSGTYPE_WARNING);
                    btnConfirm.setEnabled(false);
                }
            }
        }
    }

    @Override
    public boolean onBack() {
        // Back behaves like navigate up and always reports that it was handled.
        onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {
        tuiController.backToPrevState();
    }

    @Override
    public void onTitleTicketValidationOk(final ValidateTitleTicketsResult result) {
        // The progress indicator is stopped before the result is rendered.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progress.setIndeterminate(false);
                progress.setVisibility(View.INVISIBLE);
                _showValidationResult(result);
            }
        });
    }

    @Override
    public void onTitleTicketValidationError(final String error) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progress.setIndeterminate(false);
                progress.setVisibility(View.INVISIBLE);
                // After an error the confirm button stays disabled, so the scene can only be left.
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

    @Override
    public void onTransitTitleTicketsPurchaseOk(final TransitTicket[] tickets) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progress.setIndeterminate(false);
                progress.setVisibility(View.INVISIBLE);
                // Non-null tickets are flagged as just purchased, null entries are skipped, and a
                // null array is passed on unchanged.
                if (tickets != null) {
                    for (TransitTicket ticket : tickets) {
                        if (ticket != null) {
                            ticket.setJustPurchased(true);
                        }
                    }
                }
                // The list opens first, then the selection states and this summary's state are
                // removed so back from the list skips the finished purchase flow.
                tuiController.getNavigationController().gotoTransitTicketsList(tickets, true);
                tuiController.removeStateFromNavStack(TakseeUIController.STATE_TRANSIT_SELECT_DESTSTOP_BEFORE_BUY_TITLES);
                tuiController.removeStateFromNavStack(TakseeUIController.STATE_TRANSIT_SELECT_TITLES);
                tuiController.removeStateFromNavStack(TakseeUIController.STATE_TRANSIT_SELECT_TITLESERVICES);
                tuiController.removeStateFromNavStack(TakseeUIController.STATE_TRANSIT_BYTITLE_PURCHASE_SUMMARY);
            }
        });
    }

    @Override
    public void onTransitTitleTicketsPurchaseError(final String error, final boolean thereIsAlreadyActiveTicket) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Cleared so the user can press confirm again after the error.
                inPurchase = false;
                progress.setIndeterminate(false);
                progress.setVisibility(View.INVISIBLE);
                // When a ticket is already active, the navigation stack is reset to its base and
                // the ticket list opens with no new tickets. The error toast is shown in both
                // cases.
                if (thereIsAlreadyActiveTicket) {
                    tuiController._setBaseNavStack();
                    tuiController.getNavigationController().gotoTransitTicketsList(null, true);

                }
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }
}
