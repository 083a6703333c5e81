/*
 * Onboarding step that collects an authorization code and then moves on to the terms screen,
 * passing the deeplink data along. The field is prefilled from the deeplink when it carries a
 * code, otherwise from the current user's stored temporary code. For a signup deeplink with a
 * code, the field is hidden and onSceneLoadCompleted continues on its own; otherwise it focuses
 * the field and opens the keyboard. Continuing stores the trimmed code on the current user and
 * saves the user in the background.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.DeeplinkData;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.StringUtils;

public class ImbOnboardingAuthCodeScene extends Scene implements IBackCapableScene, View.OnClickListener {
    private TextView etAuthCode;
    private final DeeplinkData deeplinkData;
    /**
     * Set only when the deeplink both carries a non-empty code and is a signup action.
     */
    private boolean autoContinue;

    public ImbOnboardingAuthCodeScene(TakseeUIController tuiController, final DeeplinkData deeplinkData) {
        super(tuiController, R.layout.scn_imbonboard_authcode, 0, -1, 0, false, 16);

        this.deeplinkData = deeplinkData;

        Button btnNext =(Button) findViewById(R.id.imbonboard_authcode_btn_next);
        btnNext.setOnClickListener(this);

        View back = findViewById(R.id.imbonboard_authcode_img_back);
        back.setOnClickListener(this);

        TextView tvLblTitle = (TextView) findViewById(R.id.imbonboard_authcode_lbl_title);
        tvLblTitle.setText(getString(R.string.imb_onboard_authcode_title, getString(R.string.app_name)));

        etAuthCode = (TextView) findViewById(R.id.imbonboard_authcode_et_authcode);

        this.autoContinue = false;
        User currentUser = tuiController.getCurrentUser();
        // A deeplink code takes precedence over the user's stored temporary code.
        if (deeplinkData != null && StringUtils.isNoEmpty(deeplinkData.getAuthorizationCode())){
            etAuthCode.setText(deeplinkData.getAuthorizationCode());
            if (deeplinkData.isSignupAction()) {
                etAuthCode.setVisibility(View.INVISIBLE);
                this.autoContinue = true;
            }
        }
        else if (currentUser != null){
            etAuthCode.setText(currentUser.getTempAuthCode());
        }
    }

    @Override
    public  void onSceneLoadCompleted() {
        if (autoContinue){
            _validateAndContinue();
            // Runs after navigating onward, so the auth-code state is removed from the navigation
            // stack once the next screen has been requested.
            tuiController.removeStateFromNavStack(TakseeUIController.STATE_IMB_ONBOARD_AUTHCODE);
        }
        else {
            etAuthCode.requestFocus();
            tuiController.showSWKeyboard(etAuthCode, true);
        }
    }

    @Override
    public boolean onBack() {
        tuiController.hideSWKeyboard();
        tuiController.backToPrevState();
        return true;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, before dispatching on the view id.
        tuiController.hideSWKeyboard();
        if (v.getId() == R.id.imbonboard_authcode_btn_next) {
            this._trackEvent("Onboarding_button_promocode_clic");
            _validateAndContinue();
        }
        else if (v.getId() == R.id.imbonboard_authcode_img_back) {
            onBack();
        }
    }

    private void _validateAndContinue() {
        if (validateFields()) {
            _storeUserData();
            tuiController.getNavigationController()._gotoImbOnboardingTOS(deeplinkData);
        }
    }

    private void _storeUserData() {
        // The code is set on the in-memory user before the background save starts. With no current
        // user nothing is stored, but _validateAndContinue still navigates.
        final User finalUser = tuiController.getCurrentUser();
        if (finalUser != null) {
            finalUser.setTempAuthCode(etAuthCode.getText().toString().trim());

            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        tuiController.getAppController().updateCurrentUserData(finalUser);
                    }
                    catch (Throwable t) {
                    }
                }
            });
        }
    }

    /**
     *
     * @return boolean OK ?
     */
    private boolean validateFields() {
        return true;
    }
}
