/*
 * Onboarding step that collects the user's email, then routes to the login screen or the password
 * screen. The field is prefilled from the deeplink or else from the current user, and a signup
 * deeplink carrying an email locks the field. Next stays enabled while the trimmed text is
 * non-empty. Continuing validates the address, stores it on the current user, saves the user in
 * the background and passes the deeplink data on. A help link opens a support email draft.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.DeeplinkData;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;

public class ImbOnboardingEmailScene extends Scene implements IBackCapableScene, View.OnClickListener, TextWatcher {
    private final EditText etEmail;
    private final Button btnNext;
    private final DeeplinkData deeplinkData;

    public ImbOnboardingEmailScene(TakseeUIController tuiController, final DeeplinkData deeplinkData) {
        super(tuiController, R.layout.scn_imbonboard_email, 0, -1, 0, false, 16);

        this.deeplinkData = deeplinkData;

        btnNext =(Button) findViewById(R.id.imbonboard_email_btn_next);
        btnNext.setOnClickListener(this);
        // Enabled from the start because the text listener is added only at the end of the
        // constructor and does not see the prefilled text. With an empty prefill, validation
        // rejects the address when Next is pressed.
        btnNext.setEnabled(true);

        View back = findViewById(R.id.imbonboard_email_img_back);
        back.setOnClickListener(this);

        View tvHelp = findViewById(R.id.imbonboard_email_txt_help);
        tvHelp.setOnClickListener(this);

        User currentUser = tuiController.getCurrentUser();

        etEmail = (EditText) findViewById(R.id.imbonboard_email_et_email);
        if (deeplinkData != null && StringUtils.isNoEmpty(deeplinkData.getEmailAddress())) {
            etEmail.setText(deeplinkData.getEmailAddress());
            if (deeplinkData.isSignupAction()) {
                // TYPE_NULL together with disabling keeps the deeplink address from being edited.
                etEmail.setInputType(InputType.TYPE_NULL);
                etEmail.setEnabled(false);
                btnNext.setEnabled(
                        StringUtils.isNoEmpty(deeplinkData.getEmailAddress()));
            }
        }
        else if (currentUser != null) {
            etEmail.setText(currentUser.getEmail());
        }

        // Added after setText, so prefilling does not trigger afterTextChanged.
        etEmail.addTextChangedListener(this);
    }

    @Override
    public  void onSceneLoadCompleted() {
        // Only an editable field gets focus and the keyboard, so a locked signup address does not
        // raise the keyboard.
        if (etEmail.isEnabled()) {
            etEmail.requestFocus();
            tuiController.showSWKeyboard(etEmail, true);
        }
    }

    @Override
    public void onClick(View v) {
        tuiController.hideSWKeyboard();

        if (v.getId() == R.id.imbonboard_email_img_back) {
            onBack();
        }
        else if (v.getId() == R.id.imbonboard_email_btn_next) {
            this._trackEvent("Onboarding_button_email_clic");
            _validateAndContinue();
        }
        else if (v.getId() == R.id.imbonboard_email_txt_help) {
            final String appName = getString(R.string.app_name);
            // The subject string is formatted with the app name; the body is used as is.
            final String supportSubject = getString(R.string.imb_onboard_email_supportemailsubject, appName);
            final String supportBody = getString(R.string.imb_onboard_email_supportemailbody);

            tuiController.openExtApp_ComposeSupportEmail(supportSubject, supportBody);
        }
    }

    private void _validateAndContinue() {
        if (validateFields()) {
            _storeUserData();
            // Read after _storeUserData. When the user's temporary login flag is set, the next
            // step is the login screen; otherwise, or when there is no user, it is the password
            // screen.
            User currentUser = tuiController.getCurrentUser();
            if (currentUser != null && currentUser.isTempIsLogin()) {
                tuiController.getNavigationController()._gotoImbOnboardingLogin(this.deeplinkData);
            }
            else {
                tuiController.getNavigationController()._gotoImbOnboardingPass(this.deeplinkData);
            }
        }
    }

    /**
     * Validates the untrimmed text, while the trimmed text is what gets stored. On failure it
     * marks the field with an error, records a validation event under "email", shows a toast and
     * returns false.
     */
    private boolean validateFields() {
        // EMAIL
        boolean okEmail = ValidationUtils.validateEmail(etEmail.getText().toString());

        if (!okEmail) {
            etEmail.setError(getString(R.string.signup_error_badEmail));
            tuiController.trackUsageValidationErrorEvent("email");
            tuiController.showToast(R.string.signup_error_badEmail, true, TakseeUIController.MSGTYPE_ERROR);
            return false;
        }

        return true;
    }

    @Override
    public boolean onBack() {
        tuiController.hideSWKeyboard();
        tuiController.backToPrevState();
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable sb) {
        // Example: typing only spaces leaves a trimmed length of 0, so Next becomes disabled.
        btnNext.setEnabled(sb.toString().trim().length() > 0);
    }

    private void _storeUserData() {
        final User finalUser = tuiController.getCurrentUser();
        if (finalUser != null) {
            // Set on the in-memory user before the background save starts and before navigation
            // happens.
            finalUser.setEmail(etEmail.getText().toString().trim());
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
}
