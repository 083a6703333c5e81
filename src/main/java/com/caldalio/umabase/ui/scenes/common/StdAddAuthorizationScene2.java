/*
 * Drives the screen where the user enters an authorization code to link, with an option to have
 * that code sent again to an email address. Both actions open a ProgressDialog and call the common
 * booking manager on an AsyncUtils background task with this scene as the callback. The callback
 * methods post to the UI thread to dismiss the dialog and show a toast or, after a successful
 * link, an alert whose action steps back to earlier states.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.LinkAuthorizationProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.ResendAuthCodeProcessCallback;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.DialogRunnable;
import com.caldalio.umabase.ui.util.FormUtils;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.ValidationUtils;

public class StdAddAuthorizationScene2 extends Scene implements INavigateUpCapableScene, View.OnClickListener, LinkAuthorizationProcessCallback, ResendAuthCodeProcessCallback {

    /**
     * Holds the dialog of the latest request; each callback dismisses it and sets it to null.
     */
    private ProgressDialog progressDialog;
    private EditText etCode;

    public StdAddAuthorizationScene2(TakseeUIController uiController) {
        super(uiController, R.layout.scn_std_addauth2, R.string.addpm_business, 1, 0, true);

        findViewById(R.id.addauth_btn_addAuth).setOnClickListener(this);
        findViewById(R.id.addauth_img_codehelp).setOnClickListener(this);
        etCode = (EditText) findViewById(R.id.addauth_et_code);
    }

    @Override
    public void onClick(View view) {
        tuiController.hideSWKeyboard();

        if(view.getId() == R.id.addauth_btn_addAuth) {
            _processValidationCode();
        } else if(view.getId() == R.id.addauth_img_codehelp) {
            askForEmailToResendCode();
        }
    }

    /**
     * Shows a dialog to ask for the email address to send the auth code
     */
    private void askForEmailToResendCode() {
        // The dialog content comes from its own layout, and the email field offers address
        // completion built by FormUtils.
        View view = uiController.inflateView(R.layout.dlg_resendauthcode);
        final AutoCompleteTextView etEmail = (AutoCompleteTextView) view.findViewById(R.id.resendauthcode_et_email);

        etEmail.setAdapter(FormUtils.buildEmailAutoCompleteAdapter(getContext()));

        User user = tuiController.getCurrentUser();
        // The field is prefilled and fully selected when the current user has an email, so typing
        // replaces it at once.
        if (user != null && user.getEmail() != null) {
            etEmail.setText(user.getEmail());
            etEmail.selectAll();
        }

        // Only a valid address dismisses the dialog and starts the resend; an invalid one sets an
        // error on the field and sends nothing.
        DialogRunnable toRun = new DialogRunnable() {
            @Override
            public void run(AlertDialog dialog) {
                String email = etEmail.getText().toString();
                if (ValidationUtils.validateEmail(email)) {
                    dialog.dismiss();
                    _processResendAuthCode(email);
                } else {
                    etEmail.setError(getString(R.string.signup_error_badEmail));
                }
            }
        };

        tuiController.askForConfirmation(R.string.addauth_resendauthcodedlg_title, view, R.string.addauth_resendauthcodedlg_send, R.string.common_cancel, toRun);

    }

    /**
     * Starts a thread to process the resendAuthCode
     *
     * @param email the email to send the code
     */
    private void _processResendAuthCode(String email) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.common_sendingRequest));
        progressDialog.show();

        // The scene is captured as the callback, since inside the Runnable this would mean the
        // Runnable.
        final ResendAuthCodeProcessCallback callback = this;
        final String emailToUse = email;

        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The outcome arrives in onResendAuthCodeOk or onResendAuthCodeError.
                tuiController.getAppController().getCommonBookingManager().processResendAuthCode(callback, StdAddAuthorizationScene2.this.getContext(), emailToUse);
            }
        });
    }

    /**
     * Starts a Thread in background to link the authorization code.
     */
    private void _processValidationCode() {
        if (validateFields()) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.common_sendingRequest));
            progressDialog.show();

            // The code is trimmed and upper-cased before sending, so " ab12 " is sent as "AB12".
            final String code = etCode.getText().toString().trim().toUpperCase();
            final LinkAuthorizationProcessCallback callback = this;

            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // The result arrives in onLinkAuthorizationOk or onLinkAuthorizationError.
                    tuiController.getAppController().getCommonBookingManager().processLinkAuthorization(callback, getContext(), code);
                }
            });
        }
    }

    /***
     * Validate input fields
     *
     * @return true if OK; false otherwise
     */
    private boolean validateFields() {
        String error = null;

        // An empty code gets both a field error and a toast, and no request is made.
        if (ValidationUtils.isEmpty(etCode.getText().toString())) {
            error = getString(R.string.addauth_error_requiredField);
        }

        if (error != null) {
            etCode.setError(error);
            tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
        }

        return error == null;
    }

    @Override
    public void onLinkAuthorizationOk(User user) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Stepping back happens in the alert's Runnable, not directly after the link
                // succeeds.
                tuiController.showAlert(R.string.addauth_msg_title, getString(R.string.addauth_msg_authLinkedOK), TakseeUIController.MSGTYPE_INFO_OK, new Runnable() {
                    @Override
                    public void run() {
                        // Previous state 22 needs one extra step back
                        if (tuiController.getPrevStateId() == 22) {
                            tuiController.backToPrevState();
                            tuiController.backToPrevState();
                        } else {
                            tuiController.backToPrevState();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onLinkAuthorizationError(final String message) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                tuiController.showToast(message, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

    @Override
    public void onNavigateUp() {
        // Navigating up returns to the previous state; this scene has no overlay to close first.
        tuiController.backToPrevState();
    }

    @Override
    public void close() {

    }

    @Override
    public void onResendAuthCodeOk() {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                tuiController.showToast(R.string.addauth_resendcodeOK, true, TakseeUIController.MSGTYPE_INFO_OK);
            }
        });
    }

    @Override
    public void onResendAuthCodeError(final String message) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                tuiController.showToast(message, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }
}
