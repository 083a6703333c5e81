/*
 * Logs in an existing user with a password, taking the email from the UI controller's current user
 * rather than from any field on screen. Pressing next validates the input and disables the button
 * through the processingLogin flag. It then shows the progress bar and runs the login request on a
 * worker thread, passing this scene as the callback. The onLogin* and onRecoverPassword* callbacks
 * move back to the UI thread before touching views. On success the scene leaves for home, and the
 * DeeplinkData given to the constructor decides what follows. A link opens a dialog that requests
 * password recovery through the same async-then-callback path.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.LoginProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.RecoverPasswordProcessCallback;
import com.caldalio.umabase.model.user.DeeplinkData;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.DialogRunnable;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;

public class ImbOnboardingLoginScene extends Scene implements IBackCapableScene, View.OnClickListener, LoginProcessCallback, RecoverPasswordProcessCallback {
    private final ProgressBar progressBar;
    private final Button btnLogin;
    private final EditText etPass;
    private final ImageView imgViewPass;
    private final DeeplinkData deeplinkData;

    public ImbOnboardingLoginScene(TakseeUIController tuiController, DeeplinkData deeplinkData) {
        super(tuiController, R.layout.scn_imbonboard_login, 0, -1, 0, false, 16);

        this.deeplinkData = deeplinkData;

        progressBar = (ProgressBar) findViewById(R.id.imbonboard_login_progress);
        // Starts hidden so the bar is only visible while a login or recovery request is pending.
        _hideProgress();

        btnLogin = (Button) findViewById(R.id.imbonboard_login_btn_next);
        btnLogin.setOnClickListener(this);
        findViewById(R.id.imbonboard_login_img_back).setOnClickListener(this);
        findViewById(R.id.imbonboard_login_lbl_recoverpass).setOnClickListener(this);

        etPass = (EditText) findViewById(R.id.imbonboard_login_et_pass);
        imgViewPass = (ImageView) findViewById(R.id.imbonboard_login_img_viewpass);
        imgViewPass.setOnClickListener(this);
    }

    @Override
    public void onSceneLoadCompleted() {
        // Runs once the scene is shown, giving the password field focus and opening the soft
        // keyboard on it.
        etPass.requestFocus();
        tuiController.showSWKeyboard(etPass, true);
    }

    @Override
    public boolean onBack() {
        // Closing the keyboard first stops it staying open over the previous state.
        tuiController.hideSWKeyboard();
        tuiController.backToPrevState();
        // Returning true reports that the back action has been handled here.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Hidden for every click, including the eye toggle and the recovery link.
        tuiController.hideSWKeyboard();
        if(v.getId()==R.id.imbonboard_login_img_back){
            onBack();
        } else if(v.getId()==R.id.imbonboard_login_btn_next){
            _processLogin();
        } else if(v.getId()==R.id.imbonboard_login_img_viewpass){
            passVisible=!passVisible;
            imgViewPass.setImageResource(passVisible?R.drawable.ic_view_fill:R.drawable.ic_view);
            etPass.setInputType(passVisible?InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Changing the input type can move the caret, so it is put back at the end of the
            // text.
            etPass.setSelection(etPass.getText().length());
        } else if(v.getId()==R.id.imbonboard_login_lbl_recoverpass){
            _askForEmailToResetPassword();
        }
    }

    /**
     * Blocks duplicate submissions: set before validation, cleared when validation fails or in
     * onLoginError, and left set on success because the scene is left.
     */
    private boolean processingLogin = false;
    private void _processLogin(){
        if(!processingLogin) {
            setProcessingLogin(true);
            final User user = tuiController.getCurrentUser();
            // With no current user the email is null, which validateFields rejects.
            final String email = user==null?null:user.getEmail();
            final String pass = etPass.getText().toString().trim();
            if(validateFields(email)) {
                _showProgress();
                // Captured here because inside the anonymous Runnable "this" would be the
                // Runnable, not the scene.
                final LoginProcessCallback callback = this;
                AsyncUtils.execute(new Runnable() {
                    public void run() {
                        tuiController.getAppController().getCommonBookingManager().processUserLogin(callback, getContext(), 0, email, pass, null, true);
                    }
                });
            }else{
                setProcessingLogin(false);
            }
        }
    }

    private void setProcessingLogin(boolean processingLogin){
        this.processingLogin=processingLogin;
        btnLogin.setEnabled(!processingLogin);
    }

    /**
     * There is no email field, so a missing email only shows a toast. The password is checked only
     * when the email passed, so at most one error toast appears.
     */
    private boolean validateFields(String email){
        boolean valid = true;
        if(ValidationUtils.isEmpty(email)){
            tuiController.showToast(R.string.signup_error_requiredField, true, TakseeUIController.MSGTYPE_ERROR);
            valid=false;
        }
        if(valid && ValidationUtils.isEmpty(etPass.getText().toString())) {
            etPass.setError(getString(R.string.signup_error_requiredField));
            tuiController.showToast(R.string.signup_error_requiredField, true, TakseeUIController.MSGTYPE_ERROR);
            valid=false;
        }
        return valid;
    }

    /**
     * The dialog is prefilled with the current user's email when there is one. The accept action
     * dismisses it and starts recovery only for an email that passes validateEmail; otherwise it
     * only shows a bad-email toast.
     */
    private void _askForEmailToResetPassword(){
        final User user = tuiController.getCurrentUser();
        String email = user==null?null:user.getEmail();
        View resetView = uiController.inflateView(R.layout.dlg_resetpass);
        final EditText etRecoveryEmail = resetView.findViewById(R.id.resetpass_et_email);
        if(email!=null){
            etRecoveryEmail.setText(email);
        }
        DialogRunnable onAcceptEmail = new DialogRunnable() {
            public void run(AlertDialog dialog) {
                String email = etRecoveryEmail.getText().toString();
                if (ValidationUtils.validateEmail(email)) {
                    dialog.dismiss();
                    processResetPassword(email);
                } else {
                    tuiController.showToast(R.string.signup_error_badEmail, true, TakseeUIController.MSGTYPE_ERROR);
                }
            }
        };
        tuiController.askForConfirmation(R.string.resetpass_resetPassTitle, resetView, R.string.common_accept, R.string.common_cancel, onAcceptEmail);
    }

    /**
     * The progress bar stays visible until onRecoverPasswordOK or onRecoverPasswordError hides it.
     */
    private void processResetPassword(final String email){
        _showProgress();
        final RecoverPasswordProcessCallback callback = this;
        AsyncUtils.execute(new Runnable() {
            public void run() {
                tuiController.getAppController().getCommonBookingManager().processUserPasswordRecovery(callback, getContext(), email);
            }
        });
    }

    /**
     * Called with the result of processUserLogin, possibly off the UI thread, so all view work is
     * posted to the UI thread.
     */
    public void onLoginOK(final User user){
        tuiController.runOnUIThread(new Runnable() {
            public void run() {
                _hideProgress();
                // The stack is cleared, home is opened, and then the login state is removed so
                // back from home cannot return here.
                tuiController._clearNavStack();
                tuiController.getNavigationController().gotoHome();
                tuiController.removeStateFromNavStack(TakseeUIController.STATE_IMB_ONBOARD_LOGIN);

                tuiController.getAppController().getCommonBookingManager().checkForPaymentDebt();

                boolean showAlert = true;
                // A signup deeplink triggers follow-up work on a worker thread and still shows the
                // welcome alert. An invite deeplink is handed to the controller and suppresses the
                // alert.
                if(deeplinkData!=null){
                    if(deeplinkData.isSignupAction()){
                        AsyncUtils.execute(new Runnable() {
                            public void run() {
                                tuiController.getAppController().getCommonBookingManager().onAfterDeeplinkLogin(getContext(), deeplinkData);
                            }
                        });
                    }else if(deeplinkData.isInviteAction()){
                        tuiController._processDLInviteAction(deeplinkData);
                        showAlert=false;
                    }
                }
                if(showAlert) {
                    // The user's name is formatted into the login_ok string.
                    tuiController.showAlert(0, getString(R.string.login_ok, user.getName()), TakseeUIController.MSGTYPE_INFO_OK, null);
                }
            }
        });
    }

    public void onLoginError(final String errorMessage){
        tuiController.runOnUIThread(new Runnable() {
            public void run() {
                _hideProgress();
                // Re-enables the button so the user can try again.
                setProcessingLogin(false);

                String finalMessage = errorMessage;
                // A null or empty server message falls back to the generic bad-credentials text.
                if (StringUtils.isEmpty(finalMessage)) {
                    finalMessage = getString(R.string.login_error_badCredentials);
                }
                tuiController.showToast(finalMessage, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

    public void onRecoverPasswordOK(){
        tuiController.runOnUIThread(new Runnable() {
            public void run() {
                _hideProgress();
                tuiController.showToast(R.string.resetpass_passwordRecoverySentOK, true, TakseeUIController.MSGTYPE_INFO_OK);
            }
        });
    }

    public void onRecoverPasswordError(final String errorMessage){
        tuiController.runOnUIThread(new Runnable() {
            public void run() {
                _hideProgress();
                // Unlike onLoginError, the message is shown as given, with no fallback text.
                tuiController.showToast(errorMessage, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

    /**
     * Indeterminate mode is switched on together with visibility and off again in _hideProgress.
     */
    private void _showProgress(){
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
    }

    private void _hideProgress(){
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * True while the password is shown in clear; each tap on the eye icon flips it.
     */
    private boolean passVisible=false;
}
