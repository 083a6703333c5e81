/*
 * Lists the promos of payment profile ppId and lets the user redeem a promo code. The constructor
 * fills the list and the referral panel from cached promo info, and opens the code entry frame
 * right away when a code is passed in; otherwise the enter-code button opens it. Redeeming runs on
 * a background thread. On success the frame is hidden and the promo info is fetched again from the
 * server, and onGetPromosInfoOk then rebuilds the list. onUserUpdated reloads both panels from the
 * cache, and inRedeem keeps redeem requests to one at a time.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.GetPromosCallback;
import com.caldalio.umabase.controller.callbacks.user.RedeemPromoCodeCallback;
import com.caldalio.umabase.model.user.Promo;
import com.caldalio.umabase.model.user.PromoReferralInfo;
import com.caldalio.umabase.model.user.PromosInfo;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.promos.PromosAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.IUserUpdateListenerScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.StringUtils;

public class PromosScene extends Scene implements View.OnClickListener, IBackCapableScene, INavigateUpCapableScene, IUserUpdateListenerScene, RedeemPromoCodeCallback, GetPromosCallback {

    /**
     * Used both for the cache lookup and for the server fetch after a redeem.
     */
    private final long ppId;
    private final String promoCodeToApply;

    private PromoReferralInfo referralInfo;
    private TextView txtPromoCode;
    private ViewGroup framePromoCode;
    private Button btnRedeemPromoCode;
    private ProgressBar progressPromoCode;
    /**
     * Set when a redeem starts and cleared in onRedeemPromoCodeOk or onRedeemPromoCodeError.
     */
    private volatile boolean inRedeem;

    public PromosScene(TakseeUIController tuiController, long ppId, String promoCodeToApply) {
        super(tuiController, R.layout.scn_promos, R.string.promos_title, 1);

        this.ppId = ppId;
        this.promoCodeToApply = promoCodeToApply;

        PromosInfo promosInfo = tuiController.getAppController().getCommonBookingManager().getCachedPromosInfo(ppId);
        // With nothing cached, the referral panel is hidden and the adapter gets null promos.
        _updateReferralInfo(promosInfo == null ? null : promosInfo.getReferralInfo());
        _updatePromoList(promosInfo == null ? null : promosInfo.getPromos());

        findViewById(R.id.promos_btn_entercode).setOnClickListener(this);

        framePromoCode = (ViewGroup)findViewById(R.id.promos_frame_promocode);
        progressPromoCode = (ProgressBar)findViewById(R.id.promocode_progress);
        progressPromoCode.setVisibility(View.GONE);
        txtPromoCode = (TextView)findViewById(R.id.promocode_txt_code);
        btnRedeemPromoCode = (Button)findViewById(R.id.promocode_btn_redeem);


        // A non-empty code opens the entry frame already filled in; otherwise the frame stays
        // hidden.
        if (StringUtils.isEmpty(promoCodeToApply)) {
            framePromoCode.setVisibility(View.GONE);
        } else {
            _askForPromoCode(promoCodeToApply);
        }


    }

    /**
     * Each call builds a new adapter and layout manager on the same RecyclerView, replacing the
     * shown list.
     */
    private void _updatePromoList(Promo[] promos) {
        RecyclerView view = (RecyclerView)findViewById(R.id.promos_list);
        view.setVisibility(View.VISIBLE);

        RecyclerView.Adapter adapter = new PromosAdapter(tuiController, promos);
        view.setLayoutManager(new LinearLayoutManager(getContext()));
        view.setItemAnimator(new DefaultItemAnimator());
        view.setAdapter(adapter);

        // The view survives refreshes, so the divider is added only once; without this check every
        // refresh would stack another divider.
        if (view.getItemDecorationCount() == 0) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            view.addItemDecoration(dividerItemDecoration);
        }
    }






    private void _updateReferralInfo(PromoReferralInfo referralInfo) {
        this.referralInfo = referralInfo;
        View viewSetEmail = findViewById(R.id.promos_panel_invite);
        if (referralInfo == null) {
            viewSetEmail.setVisibility(View.GONE);
        } else {
            viewSetEmail.setVisibility(View.VISIBLE);
            findViewById(R.id.promos_panel_invite).setOnClickListener(this);
        }
    }



    public void onClick(View clickedView) {
        if (clickedView.getId() == R.id.promos_panel_invite) {
            if (referralInfo != null) {
                tuiController.getNavigationController().gotoPromoInvite(referralInfo);
            }
        } else if (clickedView.getId() == R.id.promos_btn_entercode) {
            // Manual entry opens the frame without filling the field.
            _askForPromoCode(null);
        }
    }


    private void _askForPromoCode(String promoCodeToApply) {


        framePromoCode.setVisibility(View.VISIBLE);

        // Setting the click listener replaces the one from any earlier call.
        btnRedeemPromoCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps do not queue more requests; the error callback
                // enables it again.
                btnRedeemPromoCode.setEnabled(false);
                String promoCode = txtPromoCode.getText().toString();

                _processRedeemCode(promoCode);
            }
        });

        // Starts disabled, and the watcher enables it only for non-empty text. Because the watcher
        // is added before the code is filled in, a passed code such as WELCOME enables the button
        // immediately.
        btnRedeemPromoCode.setEnabled(false);

        txtPromoCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                btnRedeemPromoCode.setEnabled(s != null && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        if (promoCodeToApply != null) {
            txtPromoCode.setText(promoCodeToApply);
        }

        txtPromoCode.requestFocus();
        tuiController.showSWKeyboard(txtPromoCode);
    }


    /**
     * synchronized together with inRedeem keeps redeem requests to one at a time. A call made
     * while one is pending only hides the keyboard. The flag is cleared in both redeem callbacks.
     */
    private synchronized void _processRedeemCode(String promoCode) {
        tuiController.hideSWKeyboard();

        if (inRedeem) {
            return;
        }
        inRedeem = true;

        final String code = promoCode;

        _showRedeemProgress();

        final PromosScene callback = this;

        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The result arrives through onRedeemPromoCodeOk or onRedeemPromoCodeError.
                tuiController.getAppController().getCommonBookingManager().processRedeemPromoCode(getContext(), code, callback);
            }
        });
    }






    private void _showRedeemProgress() {
        progressPromoCode.setVisibility(View.VISIBLE);
        progressPromoCode.setIndeterminate(true);
    }
    private void _hideRedeemProgress() {
        progressPromoCode.setIndeterminate(false);
        // GONE rather than INVISIBLE, so the hidden spinner takes no space in the frame.
        progressPromoCode.setVisibility(View.GONE);
    }




    @Override
    public void onRedeemPromoCodeOk() {

        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideRedeemProgress();

                // Cleared after the progress is hidden, which allows the next redeem.
                inRedeem = false;
                tuiController.showToast(R.string.promos_promocodeapplied, true, TakseeUIController.MSGTYPE_INFO_OK);

                framePromoCode.setVisibility(View.GONE);

                // A successful redeem changes the promo set, so the list is fetched again from the
                // server instead of being read from the cache.
                _refreshPromos();
            }
        });

    }


    @Override
    public void onRedeemPromoCodeError(final String error) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideRedeemProgress();

                inRedeem = false;
                // The field keeps the entered code, so the user can correct it and retry.
                btnRedeemPromoCode.setEnabled(true);
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }


    private void _refreshPromos() {
        final PromosScene callback = this;
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The result arrives through onGetPromosInfoOk or onGetPromosInfoError.
                tuiController.getAppController().getCommonBookingManager().getPromosInfoFromServer(getContext(), ppId, callback);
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
        // When the code frame is open, the first back press only closes it and hides the keyboard,
        // and a second press goes home.
        if (framePromoCode.getVisibility() == View.VISIBLE) {
            framePromoCode.setVisibility(View.GONE);
            tuiController.hideSWKeyboard();
        } else {
            tuiController.getNavigationController().gotoHome(true);
        }
    }

    @Override
    public void onUserUpdated() {
        PromosInfo promosInfo = tuiController.getAppController().getCommonBookingManager().getCachedPromosInfo(ppId);
        _updateReferralInfo(promosInfo == null ? null : promosInfo.getReferralInfo());
        _updatePromoList(promosInfo == null ? null : promosInfo.getPromos());
    }



    @Override
    public void onGetPromosInfoOk(long ppId, final PromosInfo promosInfo) {

        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (promosInfo != null) {
                    _updatePromoList(promosInfo.getPromos());
                }
            }
        });

    }



    @Override
    public void onGetPromosInfoError(long ppId, final String error) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // On failure the current list stays as it is and only the error is shown.
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }
}
