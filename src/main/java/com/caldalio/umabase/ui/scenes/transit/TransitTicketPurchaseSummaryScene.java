/*
 * Shows what a scanned transit QR code would buy and pays for it from the wallet, either by
 * confirming when the wallet already covers the price or by recharging first. The constructor
 * fills the ticket fields and hands the payment validation to a WalletPanelHelper, which reports
 * through onRechargeActionAvailable whether the button can recharge. The single button calls
 * either processTicketPurchase or loadUserWallet on a background thread. A successful recharge,
 * directly or after a web validation step, re-runs processQRCode and opens a new summary scene
 * with the fresh result. Each wallet, QR and purchase callback is posted to the UI thread before
 * it touches views.
 */
package com.caldalio.umabase.ui.scenes.transit;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.transit.ProcessTransitQRCodeCallback;
import com.caldalio.umabase.controller.callbacks.transit.PurchaseTransitTicketCallback;
import com.caldalio.umabase.controller.callbacks.user.LoadWalletCallback;
import com.caldalio.umabase.controller.callbacks.user.ValidateWalletPaymentCallback;
import com.caldalio.umabase.model.transit.TransitTicket;
import com.caldalio.umabase.model.transit.TransitTicketPurchaseSummary;
import com.caldalio.umabase.model.transit.ValidateTicketQRResult;
import com.caldalio.umabase.model.user.BookingBreak;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.common.WalletPanelHelper;
import com.caldalio.umabase.util.AsyncUtils;

public class TransitTicketPurchaseSummaryScene extends Scene implements View.OnClickListener, IBackCapableScene, INavigateUpCapableScene,
                                                            WalletPanelHelper.RechargeWalletHelperHandler, LoadWalletCallback,
                                                            ProcessTransitQRCodeCallback, PurchaseTransitTicketCallback{

    /**
     * ppId, tpId, qrCode, idStopOrigin and bbs are kept unchanged so the scene can re-run
     * processQRCode and rebuild itself with the same arguments.
     */
    private final  Long ppId, tpId;
    private final BookingBreak[] bbs;
    private final  String qrCode, idStopOrigin;
    private TransitTicketPurchaseSummary summary;
    private WalletPanelHelper walletHelper;
    /**
     * Set only when the wallet already validates the payment; onSceneLoadCompleted then presses
     * the button on the user's behalf.
     */
    private boolean autoContinue = false;
    private Button btnContinue;
    /**
     * Must be non-null: the constructor and onClick dereference it, and onClick chooses between
     * purchase and recharge from its payment validation.
     */
    private ValidateTicketQRResult validateQRResult;


    public TransitTicketPurchaseSummaryScene(TakseeUIController tuiController, Long ppId, Long tpId, ValidateTicketQRResult validateQRResult, String qrCode, String idStopOrigin, BookingBreak[] bbs) {
        super(tuiController, R.layout.scn_transitticketsummary, R.string.transitticketsummary_title, 1, R.menu.menu_help, true);
        this.ppId = ppId;
        this.tpId = tpId;
        this.validateQRResult = validateQRResult;
        this.qrCode = qrCode;
        this.idStopOrigin = idStopOrigin;
        this.bbs = bbs;
        this.btnContinue = (Button)findViewById(R.id.transitticketsummary_btn_recharge_and_pay);
        this.btnContinue.setOnClickListener(this);
        // Stays disabled until the wallet state shows there is something to do.
        this.btnContinue.setEnabled(false);
        this._setupTicketInfo(validateQRResult.getPurchaseSummary());
        this._setupWalletPaymentInfo(validateQRResult.getPaymentValidation());
    }

    private void  _setupWalletPaymentInfo(ValidateWalletPaymentCallback.WalletPaymentValidationResult validationInfo){
        LinearLayout panel = (LinearLayout)findViewById(R.id.transitticketsummary_panel_chargewallet);
        // A null validation hides the wallet panel and creates no helper, which leaves the button
        // disabled.
        if (validationInfo != null){
            // The wallet already covers the price, so the button becomes a plain confirm and fires
            // by itself once the scene has loaded.
            if (validationInfo.isValidated()){
                this.btnContinue.setText(R.string.transitticketsummary_confirm);
                this.btnContinue.setEnabled(true);
                this.autoContinue = true;
            }
            else if (validationInfo.getAmountOptions() != null && validationInfo.getAmountOptions().length > 0 ){
                this.btnContinue.setText(R.string.parkingbookingsummary_selectamounttoaddtowallet);
                this.btnContinue.setEnabled(false);
            }
            // The helper is created in both the validated and unvalidated cases, because onClick
            // and the wallet callbacks call its progress methods.
            this.walletHelper = new WalletPanelHelper(this.tuiController, this.ppId, panel, this);
            this.walletHelper.setRequestingMode();
            this.walletHelper.onValidateWalletPaymenyResult(validationInfo, null);
        }
        else{
            panel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSceneLoadCompleted() {
        super.onSceneLoadCompleted();
        // This completes the recharge flow: after a recharge, the new scene built from a fresh
        // processQRCode result is validated, so it buys the ticket without a second tap.
        if (this.autoContinue){
            this.btnContinue.callOnClick();
        }
    }

    private void _setupTicketInfo(TransitTicketPurchaseSummary summary){
        this.summary = summary;
        TextView txtDate, txtPpName, txtPpSubtitle, txtPrice, txtTime, txtPriceDesc;
        txtDate = (TextView)findViewById(R.id.transitticket_txt_date);
        txtPpName = (TextView)findViewById(R.id.transitticket_txt_ppname);
        txtPpSubtitle = (TextView)findViewById(R.id.transitticket_txt_ppsubtitle);
        txtPrice = (TextView)findViewById(R.id.transitticket_txt_price);
        txtPriceDesc = (TextView)findViewById(R.id.transitticket_txt_pricedesc);
        txtTime = (TextView)findViewById(R.id.transitticket_txt_time);
        // A null summary blanks every field instead of leaving the layout's text in place.
        if (summary != null){
            txtDate.setText(summary.getValidDateFrom());
            txtPpName.setText(summary.getPaymentName());
            txtPpSubtitle.setText(summary.getPaymentDescription());
            txtPrice.setText(summary.getAmount());
            txtPriceDesc.setText(summary.getAmountDescription());
            txtTime.setText(summary.getValidHourFrom());
        }
        else{
            txtDate.setText("");
            txtPpName.setText("");
            txtPpSubtitle.setText("");
            txtPrice.setText("");
            txtTime.setText("");
            txtPriceDesc.setText("");
        }
    }

    @Override
    public void onNavigateUp() {
        this.tuiController.backToPrevState();
    }

    @Override
    public boolean onBack() {
        this.onNavigateUp();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.transitticketsummary_btn_recharge_and_pay){
            // Validated means the wallet covers the price, so the ticket is bought directly using
            // the purchase summary's id.
            if (this.validateQRResult.getPaymentValidation().isValidated()){
                // The button is disabled and progress is shown before the background call, so a
                // second tap cannot start another purchase; the error callbacks re-enable it.
                this.btnContinue.setEnabled(false);
                this.walletHelper.showProgress();
                this.tuiController.getAppController().getUsageStatsManager().trackTransitTicketPurchaseButtonClick();
                final  PurchaseTransitTicketCallback callback = this;
                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        tuiController.getAppController().getTransitManager().processTicketPurchase(getContext(), validateQRResult.getPurchaseSummary().getId(), ppId , qrCode, callback);
                    }
                });
            }
            else if (this.walletHelper.getAmountToCharge() > 0.0){
                this.btnContinue.setEnabled(false);
                this.walletHelper.showProgress();
                final LoadWalletCallback callback = this;
                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        tuiController.getAppController().getCommonBookingManager().loadUserWallet(getContext(), walletHelper.getAmountToCharge(), ppId, callback);
                    }
                });
            }
        }
    }

    @Override
    public void onPaymentMethodEditionFinished(PaymentProfile pp) {
        this.tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Opens a fresh summary with the same arguments, then drops the payment-editing
                // and add-card screens from the stack so that back skips them.
                tuiController.getNavigationController().gotoTransitTicketPurchaseSummary(ppId, tpId, validateQRResult, qrCode, idStopOrigin, bbs);
                tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_EDITPAYMENTPROFILE);
                tuiController.removeStateFromNavStack(TakseeUIController.STATE_STD_ADDCARD);
            }
        });
    }

    @Override
    public void onRechargeActionAvailable(boolean show, String amount) {
        // show is the helper's signal that an amount has been chosen, and amount is inserted into
        // the button label.
        if (show){
            this.btnContinue.setText(this.getString(R.string.parkingbookingsummary_addtowalletandconfirm, amount));
            this.btnContinue.setEnabled(true);
        }
        else{
            this.btnContinue.setText(R.string.parkingbookingsummary_selectamounttoaddtowallet);
            this.btnContinue.setEnabled(false);
        }
    }

    @Override
    public void onLoadWalletOk() {
        this.tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                tuiController.showToast(R.string.parkingbookingsummary_walletLoadedOK, false,  TakseeUIController.MSGTYPE_INFO_OK);
                // The wallet balance has changed, so the QR code is validated again;
                // onProcessTransitQRCodeOk then opens a new summary that confirms automatically if
                // it is now validated.
                _requestValidatePaymentAsync();
            }
        });
    }


    private void _requestValidatePaymentAsync(){
        this.walletHelper.showProgress();
        this.walletHelper.setRequestingMode();
        final ProcessTransitQRCodeCallback callback = this;
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getTransitManager().processQRCode(getContext(), ppId, qrCode, idStopOrigin, bbs, callback);
            }
        });
    }

    @Override
    public void onLoadWalletError(final String error) {
        this.tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                walletHelper.hideProgress();
                // Re-enabled so the user can retry the recharge.
                btnContinue.setEnabled(true);
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR );
            }
        });
    }

    @Override
    public void onLoadWalletPaymentValidationRequired(final String urlValidate) {
        this.tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                walletHelper.hideProgress();
                // The same runnable is passed as both runnable arguments of gotoWebAuthentication,
                // so the same follow-up runs whichever of the two that navigation calls.
                final Runnable waitForUserReturnRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Leaves the web validation screen first, then validates the QR code
                        // again.
                        tuiController.backToPrevState();
                        // Unlike this scene's own QR callbacks, this one does not touch
                        // walletHelper and sends errors to a separate error screen instead of a
                        // toast.
                        final ProcessTransitQRCodeCallback callback = new ProcessTransitQRCodeCallback() {
                            @Override
                            public void onProcessTransitQRCodeOk(final ValidateTicketQRResult validateTicketQRResult, final String strQRCode) {
                                tuiController.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tuiController.getNavigationController().gotoTransitTicketPurchaseSummary(ppId, tpId, validateTicketQRResult, strQRCode, idStopOrigin, bbs);
                                    }
                                });
                            }

                            @Override
                            public void onProcessTransitQRCodeError(final String error) {
                                tuiController.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tuiController.getNavigationController().gotoTransitErrorMessage(error);
                                    }
                                });
                            }
                        };
                        AsyncUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                tuiController.getAppController().getTransitManager().processQRCode(getContext(), ppId, qrCode, idStopOrigin, bbs, callback);
                            }
                        });
                    }
                };
                tuiController.getNavigationController().gotoWebAuthentication(urlValidate, waitForUserReturnRunnable, waitForUserReturnRunnable, false);
            }
        });
    }

    //ProcessTransitQRCodeCallback
    @Override
    public void onProcessTransitQRCodeOk(final ValidateTicketQRResult validateTicketQRResult, final String strQRCode) {
        // Reached after a recharge; the result opens a new scene rather than updating this one in
        // place.
        this.tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                walletHelper.hideProgress();
                tuiController.getNavigationController().gotoTransitTicketPurchaseSummary(ppId, tpId, validateTicketQRResult, strQRCode, idStopOrigin, bbs);
            }
        });
    }

    @Override
    public void onProcessTransitQRCodeError(final String error) {
        this.tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                walletHelper.hideProgress();
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR );
            }
        });
    }

    @Override
    public void onProcessTransitTicketPurchaseOk(final TransitTicket ticket, final String strQRCode) {
        this.tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                walletHelper.hideProgress();
                if (ticket != null){
                    // Marks the ticket for the list screen, which is opened with only this ticket.
                    ticket.setJustPurchased(true);
                    tuiController.playSound_ScanQROk();
                    tuiController.getNavigationController().gotoTransitTicketsList(new TransitTicket[]{ticket}, true);
                    // Removing the scanner and summary states means back from the ticket list
                    // returns to neither the paid summary nor the scanner.
                    tuiController.removeStateFromNavStack(TakseeUIController.STATE_TRANSIT_QR_SCANNER);
                    tuiController.removeStateFromNavStack(TakseeUIController.STATE_TRANSIT_PURCHASESUMMARY);
                }
                else{
                    // A successful call that returns no ticket falls back to the transit home map
                    // with the stored ppId and tpId.
                    tuiController.getNavigationController().gotoTransitHomeMap(ppId, tpId, null, null, null, false);
                }
            }
        });

    }

    @Override
    public void onProcessTransitTicketPurchaseError(final String error, final boolean thereIsAlreadyActiveTicket) {
        this.tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                walletHelper.hideProgress();
                btnContinue.setEnabled(true);
                // When a ticket is already active, the navigation stack is reset to its base and
                // the ticket list is opened; the error toast shows in either case.
                if (thereIsAlreadyActiveTicket){
                    tuiController._setBaseNavStack();
                    tuiController.getNavigationController().gotoTransitTicketsList(null, true);
                }
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR );
            }
        });

    }
}
