/*
 * Terms screen where the terms and privacy switches must both be on before continue is enabled;
 * the ads switch is optional. Continue validates the switches, saves the ads choice, shows
 * progress and starts signup on a background thread with this scene as the callback. The callbacks
 * post their UI work to the UI thread. Success leads home after an alert, or to the
 * confirmation-code step if the user is not validated. An error shows a toast and re-enables
 * continue, and an already-used account leads to login. processingSignup blocks repeat submits
 * while signup is running.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.SignUpProcessCallback;
import com.caldalio.umabase.model.user.DeeplinkData;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.AsyncUtils;

public class ImbOnboardingTOSScene extends Scene implements IBackCapableScene, View.OnClickListener,
        SignUpProcessCallback, CompoundButton.OnCheckedChangeListener {

    private final Button btnContinue;
    private final ProgressBar progressBar;
    private final Switch chkTos;
    private final Switch chkPrivacy;
    private final Switch chkAds;
    /**
     * A saturation-0 matrix that greys the continue button's background while it is disabled.
     */
    private final ColorMatrixColorFilter grayscaleColorFilter;
    /**
     * True from submit until a signup error; while true the button is disabled and further taps
     * are ignored.
     */
    private boolean processingSignup = false;
    private final DeeplinkData deeplinkData;

    public ImbOnboardingTOSScene(final TakseeUIController tuiController, final DeeplinkData deeplinkData) {
        super(tuiController, R.layout.scn_imbonboard_tos, 0, -1, 0, false);
        this.deeplinkData = deeplinkData;

        btnContinue = (Button) this.findViewById(R.id.imbonboard_tos_btn_enter);
        btnContinue.setOnClickListener(this);
        progressBar = (ProgressBar) this.findViewById(R.id.imbonboard_tos_progress);
        _hideProgress();

        chkTos = (Switch) this.findViewById(R.id.imbonboard_tos_chk_tos);
        chkPrivacy = (Switch) this.findViewById(R.id.imbonboard_tos_chk_privacy);
        chkAds = (Switch) this.findViewById(R.id.imbonboard_tos_chk_ads);
        // Only these two switches affect the button; the ads switch has no listener.
        chkTos.setOnCheckedChangeListener(this);
        chkPrivacy.setOnCheckedChangeListener(this);

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        grayscaleColorFilter = new ColorMatrixColorFilter(matrix);

        User user = tuiController.getCurrentUser();
        if (user != null) {
            // The ads switch starts from the user's stored choice; with no user it keeps its
            // layout state.
            chkAds.setChecked(user.getNonNullAcceptedAd());
        }

        TextView txtTos = (TextView) this.findViewById(R.id.imbonboard_tos_label_tos);
        txtTos.setClickable(true);
        txtTos.setOnClickListener(this);

        this.findViewById(R.id.imbonboard_tos_img_back).setOnClickListener(this);

        TextView txtPrivacy = (TextView) this.findViewById(R.id.imbonboard_tos_label_privacy);
        txtPrivacy.setClickable(true);
        txtPrivacy.setOnClickListener(this);

        TextView txtAds = (TextView) this.findViewById(R.id.imbonboard_tos_label_ads);
        txtAds.setText(getString(R.string.signup_ads, getString(R.string.app_name)));

        // Sets the initial button state from the switches as the layout defines them.
        this._checkContinue();
    }

    @Override
    public boolean onBack() {
        tuiController.backToPrevState();
        return true;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imbonboard_tos_btn_enter) {
            _trackEvent("Onboarding_button_tc_clic");
            _validateAndContinue();
        } else if (v.getId() == R.id.imbonboard_tos_img_back) {
            this.onBack();
        } else if (v.getId() == R.id.imbonboard_tos_label_tos) {
            // The ads choice is saved before the terms or privacy document is shown.
            this._storeUserData();
            tuiController.showTOS();
        } else if (v.getId() == R.id.imbonboard_tos_label_privacy) {
            this._storeUserData();
            tuiController.showPrivacyPolicy();
        }
    }

    private void _validateAndContinue() {
        if (!processingSignup) {
            // The flag is set before validation, which disables the button; an invalid form clears
            // it again.
            setProcessingSignup(true);
            if (this.validateFields()) {
                this._storeUserData();
                this._showProgress();
                final SignUpProcessCallback callback = this;
                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread; the result comes back through onSignupOk or
                        // onSignupError.
                        tuiController.getAppController().getCommonBookingManager()
                                .processUserSignup(callback, getContext(),
                                        deeplinkData);
                    }
                });
            } else {
                setProcessingSignup(false);
            }
        }
    }

    private void setProcessingSignup(boolean b) {
        // Couples the flag to the button: processing disables continue, and clearing it enables
        // it.
        processingSignup = b;
        _setContinueEnabled(!b);
    }

    private boolean validateFields() {
        // Checked in order with one toast at most: if terms are off, only the terms toast shows;
        // if terms are on and privacy is off, only the privacy toast shows; if both are on, the
        // method returns true.
        boolean valid = chkTos.isChecked();
        if (!chkTos.isChecked()) {
            tuiController.showToast(R.string.signup_error_acceptTOS, true, TakseeUIController.MSGTYPE_ERROR);
        }
        if (valid) {
            valid = chkPrivacy.isChecked();
            if (!valid) {
                tuiController.showToast(R.string.signup_error_acceptPrivacy, true,
                        TakseeUIController.MSGTYPE_ERROR);
            }
        }
        return valid;
    }

    private void _checkContinue() {
        _setContinueEnabled(chkTos.isChecked() && chkPrivacy.isChecked());
    }

    private void _setContinueEnabled(boolean b) {
        btnContinue.setEnabled(b);
        // A disabled button gets alpha 0.3 plus the grey filter; a null filter restores its
        // colours.
        btnContinue.setAlpha(b ? 1f : 0.3f);
        btnContinue.getBackground().setColorFilter(b ? null : grayscaleColorFilter);
    }

    private void _storeUserData() {
        // Only an existing user is updated, so with no current user the ads choice is not saved.
        final User userFin = tuiController.getCurrentUser();
        if (userFin != null) {
            userFin.setAcceptedAd(chkAds.isChecked());
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        tuiController.getAppController().updateCurrentUserData(userFin);
                    } catch (Throwable t) {
                    }
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this._checkContinue();
    }

    @Override
    public void onSignupError(final String code, boolean used) {
        // Called from the signup process, so all UI work is posted with runOnUIThread. When the
        // account is already in use, the user is flagged as logging in and sent to the login
        // scene.
        final boolean userAlreadyExists = used;
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress();
                setProcessingSignup(false);
                tuiController.showToast(code, true, TakseeUIController.MSGTYPE_ERROR);
                if (userAlreadyExists) {
                    if (deeplinkData != null) {
                        deeplinkData.isReferralCodeAction();
                    }
                    tuiController.getCurrentUser().setTempIsLogin(true);
                    tuiController.getNavigationController()._gotoImbOnboardingLogin(deeplinkData);
                }
            }
        });
    }

    @Override
    public void onSignupOk(final User user) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _hideProgress();
                if (user.isValidated()) {
                    tuiController
                            .showAlert(0,
                                    getString(R.string.login_ok, user.getName()),
                                    TakseeUIController.MSGTYPE_INFO_OK,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            tuiController._clearNavStack();
                                            tuiController
                                                    .getNavigationController()
                                                    .gotoHome();
                                            tuiController
                                                    .removeStateFromNavStack(TakseeUIController.STATE_IMB_ONBOARD_TOS);
                                        }
                                    });
                } else {
                    tuiController._clearNavStack();
                    tuiController.getUiConfigManager().setLastValidationCodeRequestTS();
                    tuiController.getNavigationController()
                            .goToSignUpConfirmationCodeStep();
                    tuiController.removeStateFromNavStack(
                            TakseeUIController.STATE_IMB_ONBOARD_TOS);
                }
            }
        });
    }

    private void _showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // Indeterminate animation is switched on only while the bar is visible and off again
        // before hiding it.
        progressBar.setIndeterminate(true);
    }

    private void _hideProgress() {
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.INVISIBLE);
    }

}
