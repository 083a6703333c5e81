/*
 * Drives a wallet recharge panel inside a given layout from the result of a wallet payment
 * validation. onValidateWalletPaymenyResult sets the currency and, on the UI thread, fills the
 * status text, balance, bank card row and up to five amount toggle buttons, or opens the payment
 * profile editor when no card is selected. Checking a toggle stores its amount and tells
 * RechargeWalletHelperHandler that a recharge can be made; unchecking withdraws that.
 * setRequestingMode clears the amount and hides the panels while a request is sent, and edits made
 * in the payment profile editor come back through onEditionFinished.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.ValidateWalletPaymentCallback;
import com.caldalio.umabase.model.user.CreditCard;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.model.util.Currency;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.util.IPaymentProfileEditor;
import com.caldalio.umabase.ui.util.IndeterminateProgressIndicator;
import com.caldalio.umabase.util.StringUtils;

public class WalletPanelHelper implements CompoundButton.OnCheckedChangeListener, IPaymentProfileEditor, View.OnClickListener, IndeterminateProgressIndicator {

    /**
     * Number of amount toggle buttons in the layout; options beyond the fifth are never shown.
     */
    private static final int NUM_BUTTONS=5;

    /**
     * Id of the payment profile looked up on the current user for the balance panel and the
     * editor.
     */
    private final long ppId;

    private final TakseeUIController tuiController;
    /**
     * Null until the first successful validation result; the balance and charge option setup do
     * nothing while it is null.
     */
    private Currency currency;

    private final LinearLayout paymentPanelRoot;
    private ToggleButton addToWalletButtons[];
    private TextView txtPaymentStatus;

    private LinearLayout panelWalletBalance;
    private LinearLayout panelChargeRow0;
    private View panelBankCard;
    private TextView txtBankCard;
    private ProgressBar progressBar;

    /**
     * The chosen amount. It is set from a button's tag or by _setAmountToCharge, and reset to 0 by
     * setRequestingMode.
     */
    private volatile double amountToCharge;

    private final RechargeWalletHelperHandler helperCallback;

    /**
     * Only looks up views and wires the bank card tap; no panel is shown until a validation result
     * arrives.
     */
    public WalletPanelHelper(TakseeUIController tuiController, long ppId, LinearLayout paymentPanelRoot, RechargeWalletHelperHandler helperCallback){
        this.tuiController =tuiController;
        this.ppId=ppId;
        this.paymentPanelRoot=paymentPanelRoot;

        txtPaymentStatus=(TextView)paymentPanelRoot.findViewById(R.id.rechargewallet_txt_warning);
        panelWalletBalance =(LinearLayout)paymentPanelRoot.findViewById(R.id.rechargewallet_panel_walletbalance);
        panelChargeRow0 =(LinearLayout)paymentPanelRoot.findViewById(R.id.rechargewallet_panel_addrow0);
        panelBankCard=paymentPanelRoot.findViewById(R.id.rechargewallet_panel_bankcard);
        txtBankCard=(TextView)paymentPanelRoot.findViewById(R.id.rechargewallet_txt_bankcard);
        progressBar=(ProgressBar)paymentPanelRoot.findViewById(R.id.rechargewallet_progressbar);

        this.helperCallback=helperCallback;
        txtBankCard.setOnClickListener(this);
    }

    /**
     * Binds up to five amounts to the toggle buttons and blanks and disables the rest. One text
     * size is chosen for all buttons from the longest formatted amount: more than 5 characters
     * gives 12, 5 gives 13, 4 gives 15, otherwise 20. For amounts formatted as 5, 10 and 100, the
     * longest has 3 characters and the size stays 20.
     */
    private void _setupChargeOptions(final double amountOptions[]){
        if (this.currency != null){
            panelChargeRow0.setVisibility(View.VISIBLE);

            addToWalletButtons=new ToggleButton[NUM_BUTTONS];
            addToWalletButtons[0]=(ToggleButton) paymentPanelRoot.findViewById(R.id.rechargewallet_btn_addamount0);
            addToWalletButtons[1]=(ToggleButton) paymentPanelRoot.findViewById(R.id.rechargewallet_btn_addamount1);
            addToWalletButtons[2]=(ToggleButton) paymentPanelRoot.findViewById(R.id.rechargewallet_btn_addamount2);
            addToWalletButtons[3]=(ToggleButton) paymentPanelRoot.findViewById(R.id.rechargewallet_btn_addamount3);
            addToWalletButtons[4]=(ToggleButton) paymentPanelRoot.findViewById(R.id.rechargewallet_btn_addamount4);

            // find longest string amount
            String longest= null;
            for(int i = 0; i< NUM_BUTTONS; i++){
                if(amountOptions.length>i) {
                    String s = this.currency.formatAsSimplifiedNumber(amountOptions[i]);
                    if(longest==null || (s!=null && s.length()> longest.length())) {
                        longest = s;
                    }
                }
            }
            //textSize
            int textSize=20;
            if (longest!=null){
                if(longest.length()>5){
                    textSize=12;
                } else if(longest.length()>4) {
                    textSize=13;
                } else if(longest.length()>3) {
                    textSize=15;
                }
            }
            for(int i = 0; i< NUM_BUTTONS; i++){
                ToggleButton button= addToWalletButtons[i];
                // The listener is removed before setChecked(false) so resetting a button does not
                // fire onCheckedChanged and report to the handler. It is set again only on buttons
                // that carry an amount.
                button.setOnCheckedChangeListener(null);
                if(amountOptions.length>i) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                    button.setEnabled(true);
                    button.setChecked(false);
                    // The amount is stored as a boxed Double in the tag and read back when the
                    // button is checked.
                    button.setTag(amountOptions[i]);
                    button.setOnCheckedChangeListener(this);
                    String amountTxt = this.currency.formatAsSimplifiedNumber(amountOptions[i]);
                    button.setText(amountTxt);
                    button.setTextOn(amountTxt);
                    button.setTextOff(amountTxt);
                } else {
                    // Unused slots get no text, no tag and no listener, and cannot be pressed.
                    button.setTextOn("");
                    button.setTextOff("");
                    button.setChecked(false);
                    button.setEnabled(false);
                    button.setTag(null);
                }
            }
        }
    }

    /**
     * Shows the balance only when the currency is known and the current user has the profile for
     * ppId; otherwise the panel keeps its visibility.
     */
    private void _setupBalancePanel(final double balance){
        PaymentProfile pp= this._getSelectedPaymentProfile();
        if (this.currency != null && pp != null){
            panelWalletBalance.setVisibility(View.VISIBLE);

            TextView txt= (TextView) paymentPanelRoot.findViewById(R.id.rechargewallet_txt_currentwallet);
            TextView txtCurr=(TextView)paymentPanelRoot.findViewById(R.id.rechargewallet_txt_currentwalletcurrency);
            txt.setText(this.currency.formatAsSimplifiedNumber(balance));
            txtCurr.setText(this.currency.getName());
        }
    }

    /**
     * Returns null when there is no current user or the user has no profile with ppId.
     */
    private PaymentProfile _getSelectedPaymentProfile(){
        PaymentProfile pp=null;
        User u= tuiController.getCurrentUser();
        if(u!=null) {
            pp = u.getPaymentProfile(this.ppId);
        }
        return pp;
    }

    /**
     * Makes the buttons behave as a radio group. Checking one first unchecks any other checked
     * button, and each of those fires this listener with false and reports no action. The report
     * for the new button comes last, so the handler ends up with the new amount's formatted text
     * followed by the currency symbol. Unchecking the only checked button reports that no recharge
     * is available.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked){
            for(int i = 0; i< NUM_BUTTONS; i++){
                ToggleButton button= addToWalletButtons[i];
                // Buttons are told apart by view id, so each button needs its own id.
                if(button.getId()!= buttonView.getId()){
                    button.setChecked(false);
                }
            }
            this.amountToCharge =(Double)buttonView.getTag();
            this.helperCallback.onRechargeActionAvailable(true, this.currency.formatAsSimplifiedNumber(this.amountToCharge )+this.currency.getSymbol());
        } else {
            this.helperCallback.onRechargeActionAvailable(false, null);
        }
    }


    // API
    public void setRequestingMode(){
        this.amountToCharge =0D;
        updateStatusText(true, this.tuiController.getString(R.string.common_sendingRequest),true);
        this.panelWalletBalance.setVisibility(View.GONE);
        this.panelChargeRow0.setVisibility(View.GONE);
        this.panelBankCard.setVisibility(View.GONE);


    }


    @Override
    public void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBar.setIndeterminate(true);
    }

    @Override
    public void hideProgress() {
        this.progressBar.setIndeterminate(false);
        this.progressBar.setVisibility(View.GONE);
    }


    @Override
    public void _editPaymentProfile(PaymentProfile pp) {

    }

    public double getAmountToCharge(){
        return amountToCharge;
    }

    /**
     * Sets an amount without a button and reports it as available. The currency must already be
     * set by a validation result, because it formats the text.
     */
    public void _setAmountToCharge(double amount){
        this.amountToCharge =amount;
        this.helperCallback.onRechargeActionAvailable(true, this.currency.formatAsSimplifiedNumber(this.amountToCharge )+this.currency.getSymbol());
    }


    /**
     * View changes are posted to the UI thread. A non-null error or a null result shows the error,
     * falling back to a string resource when error is null. Otherwise the currency is set (EURO
     * when the name is unknown), the card row is hidden, and the first matching branch applies. A
     * validated result shows the balance and a green status, or hides an empty status. No selected
     * card (id 0 or less) opens the payment profile editor. Amount options show card, status,
     * balance and buttons. Anything else shows status and balance.
     */
    public void onValidateWalletPaymenyResult(final ValidateWalletPaymentCallback.WalletPaymentValidationResult validationResult, final String error){
        if (error!=null || validationResult==null){
            final String errorToShow= error==null? this.tuiController.getString(R.string.tbooking_error_errorValidatingWalletPayment) : error;
            this.tuiController.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setIndeterminate(false);
                    progressBar.setVisibility(View.GONE);
                    updateStatusText(true, errorToShow, true);
                }
            });
        } else {
            // The helper itself, passed as the editor and click listener from inside the runnable.
            final WalletPanelHelper thisObject=this;
            this.tuiController.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setIndeterminate(false);
                    progressBar.setVisibility(View.GONE);
                    currency= Currency.getCurrencyByName(validationResult.getCurrency());
                    if(currency ==null){
                        currency=Currency.EURO;
                    }

                    panelBankCard.setVisibility(View.GONE);
                    if(validationResult.isValidated()){// good validation
                        _setupBalancePanel(validationResult.getBalanceAmount());
                        if(StringUtils.isEmpty(validationResult.getStatusText())){
                            updateStatusText(false,null,true);
                        } else {
                            updateStatusText(true,validationResult.getStatusText(),false);
                        }
                    } else if(validationResult.getSelectedIdCard()<=0){
                        // The editor reports back through onEditionFinished, which forwards the
                        // edited profile to the handler.
                        tuiController.getNavigationController().gotoEditPaymentProfile(tuiController.getCurrentUser().getPaymentProfile(WalletPanelHelper.this.ppId),
                                thisObject,true);
                    } else if(validationResult.getAmountOptions()!=null && validationResult.getAmountOptions().length>0){
                        if(validationResult.getSelectedIdCard()>0){
                            CreditCard card= tuiController.getCurrentUser().getCard(validationResult.getSelectedIdCard());
                            if(card!=null){
                                panelBankCard.setVisibility(View.VISIBLE);
                                txtBankCard.setText(card.getDisplayName());
                                txtBankCard.setOnClickListener(thisObject);
                            }
                        }
                        // The status is shown with the warning background before the amount
                        // options are set up.
                        updateStatusText(true,validationResult.getStatusText(),true);
                        _setupBalancePanel(validationResult.getBalanceAmount());
                        _setupChargeOptions(validationResult.getAmountOptions());
                    } else {
                        updateStatusText(true,validationResult.getStatusText(),true);
                        _setupBalancePanel(validationResult.getBalanceAmount());
                    }
                }
            });
        }
    }

    @Override
    public void onEditionFinished(final PaymentProfile finalPP) {
        this.helperCallback.onPaymentMethodEditionFinished(finalPP);
    }



    /**
     * Only the bank card text reacts. It opens the payment profile editor for ppId with this
     * helper as the editor.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.rechargewallet_txt_bankcard) {
            tuiController.getNavigationController().gotoEditPaymentProfile(tuiController.getCurrentUser().getPaymentProfile(WalletPanelHelper.this.ppId),
                    this,true);
        }
    }

    /**
     * Shows the text with the warning background when isColorRed is true, or with the dark green
     * color resource otherwise. When shouldShow is false the view is hidden and the text is
     * ignored.
     */
    private void updateStatusText(final boolean shouldShow, final String text, final boolean isColorRed){
        if (shouldShow){
            txtPaymentStatus.setVisibility(View.VISIBLE);
            txtPaymentStatus.setText(text);
            if(isColorRed){
                txtPaymentStatus.setBackgroundColor(0xffe8a22f);
            } else {
                txtPaymentStatus.setBackgroundColor(this.tuiController.getColor(R.color.booking_darkgreen));
            }
        } else {
            txtPaymentStatus.setVisibility(View.GONE);
        }
    }


    /**
     * Callbacks to the screen that owns the panel. onRechargeActionAvailable gets true with the
     * formatted amount and symbol when an amount is chosen, or false with null when none is;
     * onPaymentMethodEditionFinished gets the profile from the editor.
     */
    public interface RechargeWalletHelperHandler{
        void onRechargeActionAvailable(boolean available, final String amountToChargeAsFormattedText);

        void onPaymentMethodEditionFinished(final PaymentProfile finalPP);
    }


}
