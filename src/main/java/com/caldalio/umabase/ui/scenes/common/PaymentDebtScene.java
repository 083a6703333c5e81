/*
 * Shows a payment profile's outstanding debt and lets the user pay it with the profile's card, or
 * pick a card first. The constructor binds the views once; paying calls payDebt on a background
 * thread with this scene as the callback. Each PayDebtCallback method moves to the UI thread
 * before touching views. When the payment needs web validation, the web authentication screen is
 * opened, and when it finishes the user data is refreshed remotely and onUserDataRefreshed returns
 * home. Choosing a card opens the profile editor, whose result opens a fresh debt scene.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.PayDebtCallback;
import com.caldalio.umabase.controller.callbacks.user.RefreshUserDataCallback;
import com.caldalio.umabase.model.user.CreditCard;
import com.caldalio.umabase.model.user.PaymentDebt;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.model.util.Currency;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.IPaymentProfileEditor;
import com.caldalio.umabase.util.AsyncUtils;

public class PaymentDebtScene extends Scene implements View.OnClickListener, IBackCapableScene, IPaymentProfileEditor, PayDebtCallback, RefreshUserDataCallback {

    private Button btnPay;
    private ProgressBar progressBar;
    private PaymentProfile pp;

    public PaymentDebtScene(TakseeUIController tuiController, PaymentProfile pp) {
        super(tuiController, R.layout.scn_paymentdebt, 0, -1, 0, false);

        this.pp = pp;
        // With no profile or no debt the scene navigates home and binds nothing, so btnPay and
        // progressBar stay null.
        if (pp == null || pp.getPaymentDebt() == null) {
            tuiController.getNavigationController().gotoHome(true);
        } else {

            PaymentDebt debt = pp.getPaymentDebt();

            ((TextView)findViewById(R.id.paymentdebt_txt_header)).setText(debt.getStatusText());
            TextView txtAmount = (TextView)findViewById(R.id.paymentdebt_txt_amount);
            // An unknown currency name falls back to EURO only for number formatting; the raw
            // currency string from the debt is still shown in the label and the button text.
            Currency currency = Currency.getCurrencyByName(debt.getCurrency());
            if (currency == null) {
                currency = Currency.EURO;
            }
            // The sign is dropped for display, so a balance of -12.5 is shown as 12.5.
            double amount = debt.getAmountBalance();
            if (amount < 0) {
                amount = -amount;
            }
            txtAmount.setText(currency.formatAsSimplifiedNumber(amount));
            ((TextView)findViewById(R.id.paymentdebt_txt_amountcurrency)).setText(debt.getCurrency());
            progressBar = (ProgressBar)findViewById(R.id.paymentdebt_progress);
            progressBar.setVisibility(View.INVISIBLE);

            btnPay = (Button)findViewById(R.id.paymentdebt_btn_retry);
            btnPay.setText(getString(R.string.paymentdebt_pay,
                    currency.formatAsSimplifiedNumber(amount),
                    debt.getCurrency()));

            btnPay.setOnClickListener(this);


            View panelPaymentProfile = findViewById(R.id.paymentdebt_panel_bankcard);
            TextView txtBankCard = (TextView)findViewById(R.id.paymentdebt_txt_bankcard);
            ImageView imgBankCard = (ImageView)findViewById(R.id.paymentdebt_img_bankcard);

            // A card is looked up only when the profile's card id is positive; if there is none,
            // or the user has no card with that id, a red prompt is shown and paying stays
            // disabled until a card is chosen.
            CreditCard usedCard = null;
            long idCard = pp == null ? 0 : pp.getIdCard();
            if (idCard > 0) {
                User currentUser = tuiController.getCurrentUser();
                usedCard = currentUser.getCard(idCard);
            }
            if (usedCard != null) {
                txtBankCard.setText(usedCard.getDisplayName());
                imgBankCard.setImageResource(usedCard.getColorIconId());
            } else {
                txtBankCard.setText(R.string.paymentdebt_selectBankCard);
                txtBankCard.setTextColor(tuiController.getColor(R.color.booking_red));
                btnPay.setEnabled(false);
            }

            panelPaymentProfile.setOnClickListener(this);

            findViewById(R.id.paymentdebt_btn_close).setOnClickListener(this);
        }
    }

    /**
     * Back always leaves for home and reports the press as handled.
     */
    public boolean onBack() {
        tuiController.getNavigationController().gotoHome(true);
        return true;
    }


    @Override
    public void _editPaymentProfile(PaymentProfile pp) {

    }


    public void onClick(View clickedView) {
        if (clickedView.getId() == R.id.paymentdebt_btn_retry) {
            _payDebt();
        } else if (clickedView.getId() == R.id.paymentdebt_panel_bankcard) {
            // This scene is passed as the editor target, so onEditionFinished receives the edited
            // profile.
            tuiController.getNavigationController().gotoEditPaymentProfile(pp, this, true);
        } else if (clickedView.getId() == R.id.paymentdebt_btn_close) {
            onBack();
        }
    }


    private void _payDebt() {

        // The button is disabled and the spinner shown before the request starts, so a second tap
        // cannot start another payment; only the error callback enables it again.
        btnPay.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);

        // Kept in a local because inside the anonymous Runnable, this would refer to the Runnable.
        final PaymentDebtScene callback = this;

        // payDebt runs off the UI thread, and its outcome comes back through onDebtPaymentOK,
        // onDebtPaymentError or onDebtPaymentValidationWebRequired.
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getCommonBookingManager().payDebt(getContext(), pp, callback);
            }
        });

    }


    @Override
    public void onEditionFinished(PaymentProfile profile) {
        // A new debt scene is opened rather than updating this one, so the constructor reads the
        // card and the amount again from the edited profile.
        tuiController.getNavigationController().gotoPaymentDebt(profile);
    }


    @Override
    public void onDebtPaymentOK() {

        // payDebt was started on a background thread, so view changes are posted to the UI thread.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {

                // Null check covers the case where the constructor went home without binding
                // views.
                if (progressBar != null) {
                    progressBar.setIndeterminate(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                tuiController.getNavigationController().gotoHome(true);
                tuiController.showToast(R.string.paymentdebt_payment_ok, true, TakseeUIController.MSGTYPE_INFO_OK);
            }
        });
    }





    @Override
    public void onDebtPaymentError(final String error) {

        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {

                if (progressBar != null) {
                    progressBar.setIndeterminate(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                // Re-enabled so the user can retry; the error text from the callback is shown as
                // it is.
                btnPay.setEnabled(true);

                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }





    @Override
    public void onDebtPaymentValidationWebRequired(final String paymentValidationURL) {

        final PaymentDebtScene callback = this;

        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setIndeterminate(false);
                    progressBar.setVisibility(View.INVISIBLE);
                }

                // Runs when web authentication finishes. It refreshes the user data on a
                // background thread, and onUserDataRefreshed then goes home. The pay button stays
                // disabled on this path.
                Runnable onFinishCompleted = new Runnable() {
                    @Override
                    public void run() {
                        AsyncUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                tuiController.getAppController().getCommonBookingManager().refreshRemoteUserData(callback);
                            }
                        });
                    }
                };

                tuiController.getNavigationController().gotoWebAuthentication(paymentValidationURL, onFinishCompleted, null, false);
            }
        });

    }


    /**
     * Neither the JSON nor the user is used; the refresh only serves as the signal to return home.
     */
    @Override
    public void onUserDataRefreshed(String jsonResponse, final User user) {

        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                tuiController.getNavigationController().gotoHome(true);
            }
        });

    }



}
