/*
 * Shows one payment profile's name and payment method, then loads its live details in the
 * background and reveals wallet balance, movements and a recharge button once they arrive. The
 * constructor hides all wallet views, shows an indeterminate progress bar and asks the booking
 * manager for details, passing this scene as the callback. The result is posted to the UI thread
 * and stored in detail. Recharging a profile with no linked card first sends the user to the
 * profile editor. onEditionFinished then copies the edited card and method fields back and resumes
 * the recharge when that request flag is set.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.GetPaymentProfileDetailsCallback;
import com.caldalio.umabase.model.user.CreditCard;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.PaymentProfileDetail;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.DialogUtils;
import com.caldalio.umabase.ui.util.IPaymentProfileEditor;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.StringUtils;

public class StdPaymentProfileDetailsScene extends Scene implements View.OnClickListener, IBackCapableScene, INavigateUpCapableScene, IPaymentProfileEditor, GetPaymentProfileDetailsCallback {
    private PaymentProfile pp;
    /**
     * Null until the detail request succeeds. The recharge button gets its click listener only
     * after this is set, so the direct recharge path always has it.
     */
    private PaymentProfileDetail detail;
    private TextView lblBalance;
    private View panelBalance;
    private Button btnRecharge;
    private View panelMovs;
    private View sepMovs;
    private ProgressBar progress;
    /**
     * Set only in the no-card alert's accept handler, then read and cleared in onEditionFinished.
     */
    private volatile boolean isRechargeRequest;

    /**
     * Constructor
     */
    public StdPaymentProfileDetailsScene(TakseeUIController tuiController, PaymentProfile pp) {
        super(tuiController, R.layout.scn_std_paymentprofiledetails, R.string.paymentprofiledetails_title, 1);
        // Captured so the anonymous Runnable below can pass this scene as the details callback.
        final IPaymentProfileEditor callback = this;

        this.pp = pp;

        ((TextView) findViewById(R.id.ppdetails_txt_name)).setText(pp.getName());

        final View pmPanel = findViewById(R.id.ppdetails_panel_pm);
        // Non-editable profiles get no click handler on the method panel, and its next arrow is
        // hidden instead.
        if (pp.isEditable()) pmPanel.setOnClickListener(this);
        else findViewById(R.id.ppdetails_img_pm_next).setVisibility(View.INVISIBLE);
        _updatePaymentMethodDesc(pp,(TextView) findViewById(R.id.ppdetails_txt_pm));

        lblBalance = (TextView) findViewById(R.id.ppdetails_lbl_balance);
        // All wallet views start hidden; _updateProfileDynamicData shows them only when the
        // details carry a balance.
        lblBalance.setVisibility(View.GONE);

        panelBalance = findViewById(R.id.ppdetails_panel_balance);
        panelBalance.setVisibility(View.GONE);

        btnRecharge = ((Button) findViewById(R.id.ppdetails_btn_recharge));
        btnRecharge.setVisibility(View.GONE);

        panelMovs = findViewById(R.id.ppdetails_panel_movs);
        panelMovs.setVisibility(View.GONE);

        sepMovs = findViewById(R.id.ppdetails_sep_movs);
        sepMovs.setVisibility(View.GONE);

        progress = (ProgressBar) findViewById(R.id.ppdetails_progress);
        progress.setIndeterminate(true);

        // The fetch runs through AsyncUtils off the constructor's thread; this is why the result
        // handler posts its UI work to the UI thread.
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getCommonBookingManager().getPaymentProfileDetails(tuiController.getContext(), pp.getId(), (GetPaymentProfileDetailsCallback) callback);
            }
        });
    }

    /**
     * Prefers the display name and icon of the user's stored card whose id matches the profile's
     * idCard. With idCard 0, no logged-in user, or no matching card, it falls back to the profile
     * subtitle and drawable 0, which clears the left icon. It is called with the initial profile
     * and again with the loaded details, so the label can change once they arrive.
     */
    private void _updatePaymentMethodDesc(PaymentProfile pp, TextView txtDesc) {
        String pmString = null;
        int pmDrawable = 0;
        long idCard = pp.getIdCard();
        if (idCard > 0) {
            User currentUser = tuiController.getCurrentUser();
            if (null != currentUser) {
                CreditCard pmCard = currentUser.getCard(idCard);
                if (null != pmCard) {
                    pmString = pmCard.getDisplayName();
                    pmDrawable = pmCard.getDefaultIconId();
                }
            }
        }
        txtDesc.setText(null == pmString ? pp.getSubtitle() : pmString);
        txtDesc.setCompoundDrawablesWithIntrinsicBounds(pmDrawable, 0, 0, 0);
    }

    @Override
    public void _editPaymentProfile(PaymentProfile pp) {
        //do nothing
    }

    @Override
    public void onClick(View view) {
        int resourceId = view.getId();
        if (resourceId == R.id.ppdetails_btn_recharge) {
            // A card id of 0 means no card is linked. Instead of recharging, an alert is shown,
            // and accepting it opens the profile editor with the recharge flag set so the recharge
            // continues after editing.
            if (null != pp && pp.getIdCard()==0) {
                AlertDialog.Builder alert = DialogUtils.getCompatAlertBuilder(tuiController.getActivity());
                alert.setCustomTitle(null);
                alert.setMessage(R.string.rechargewallet_error_nocard);
                final IPaymentProfileEditor callback = this;
                alert.setPositiveButton(R.string.common_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        isRechargeRequest = true;
                        tuiController.getNavigationController().gotoEditPaymentProfile(pp, callback); //go edit so that the user puts a card
                    }
                });
                alert.create().show();
            } else {
                // Reached only from a button wired after detail was loaded, so detail here is the
                // fetched profile detail.
                tuiController.getNavigationController().gotoRechargeWallet(detail, null, null);
            }
        } else if (resourceId == R.id.ppdetails_panel_pm) {
            tuiController.getNavigationController().gotoEditPaymentProfile(pp, this);
        } else if (resourceId == R.id.ppdetails_panel_movs) {
            tuiController.getNavigationController().gotoWalletMovements(pp);
        }
    }

    @Override
    public boolean onBack() {
        onNavigateUp();
        // Returning true marks the back press as handled after the scene is popped.
        return true;
    }

    @Override
    public void onNavigateUp() {
        tuiController.backToPrevState();
    }


    @Override
    public void onEditionFinished(PaymentProfile pp) {
        // Only the card id, method id, method list and debt are copied into the shown profile;
        // other fields of the edited profile are not taken.
        this.pp.setIdCard(pp.getIdCard());
        this.pp.setPaymentMethodId(pp.getPaymentMethodId());
        this.pp.setProfilePaymentMethods(pp.getProfilePaymentMethods());
        this.pp.setPaymentDebt(pp.getPaymentDebt());
        // Goes back one state before the optional recharge navigation below.
        tuiController.backToPrevState();

        //continue recharge if needed
        boolean doRecharge = isRechargeRequest;
        // The flag is cleared before the check, so a later edit started from the method panel does
        // not trigger a recharge unless the alert has set it again.
        isRechargeRequest = false;
        // Recharge resumes only if details were loaded, the request came from the alert, and the
        // edit left a card id above 0. The loaded detail gets the same four fields so the recharge
        // scene sees the new card.
        if (null!=detail && doRecharge && this.pp.getIdCard()>0) {
            detail.setIdCard(pp.getIdCard());
            detail.setPaymentMethodId(pp.getPaymentMethodId());
            detail.setProfilePaymentMethods(pp.getProfilePaymentMethods());
            detail.setPaymentDebt(pp.getPaymentDebt());
            tuiController.getNavigationController().gotoRechargeWallet(detail, null, null);
        }
    }

    @Override
    public void onGetPaymentProfileDetailsResult(final PaymentProfileDetail result, final String error) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Only a non-null result hides the progress bar; on an error, or when both values
                // are null, it keeps spinning.
                if (result != null) _updateProfileDynamicData(result);
                else if (null != error) tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

    private void _updateProfileDynamicData(PaymentProfileDetail result) {
        detail = result;

        if (null != progress) {
            progress.setIndeterminate(false);
            progress.setVisibility(View.GONE);
        }

        //actualizar informacion de tarjeta de credito
        _updatePaymentMethodDesc(result, (TextView) findViewById(R.id.ppdetails_txt_pm));

        // The balance and movements sections appear only for a non-empty available balance. The
        // recharge button additionally needs the details to report the wallet as rechargeable.
        if (StringUtils.isNoEmpty(result.getWalletAvailableBalance())) {
            lblBalance.setVisibility(View.VISIBLE);
            panelBalance.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.ppdetails_txt_balance)).setText(result.getWalletAvailableBalance());
            ((TextView)findViewById(R.id.ppdetails_txt_currency)).setText(result.getWalletCurrency());

            sepMovs.setVisibility(View.VISIBLE);
            panelMovs.setVisibility(View.VISIBLE);
            // Click handlers are attached only here, so the hidden panels are not interactive
            // before details arrive.
            panelMovs.setOnClickListener(this);

            if (result.isWalletRechargeable()) {
                btnRecharge.setVisibility(View.VISIBLE);
                btnRecharge.setOnClickListener(this);
            }
        }
    }
}
