/*
 * Confirms account deletion by asking for email and password, then sends the delete request to the
 * common booking manager on a background thread. On success the user is logged out and sent home.
 * The screen also offers a password-recovery dialog and a toggle that shows or hides the password.
 * Results from both requests come back through callback methods, and each posts its UI work with
 * runOnUIThread. The shared progressDialog is created before each request, and every callback
 * dismisses it and clears it.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.DeleteUserAccountCallback;
import com.caldalio.umabase.controller.callbacks.user.RecoverPasswordProcessCallback;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.DialogRunnable;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.ValidationUtils;

public class DeleteAccountConfirmScene extends Scene implements IBackCapableScene, INavigateUpCapableScene, View.OnClickListener, RecoverPasswordProcessCallback, DeleteUserAccountCallback {

    private final EditText etEmail;
    private final EditText etPass;
    private final Button btnDelete;
    private final ImageView imgViewPass;
    /**
     * Set when a delete attempt starts. It is cleared when validation fails or the server reports
     * an error. While it is set, _processDelete returns at once.
     */
    private volatile boolean processingLogin = false;
    /**
     * One dialog shared by the reset-password and delete requests. It is null when no request is
     * showing progress.
     */
    private ProgressDialog progressDialog;
    /**
     * Starts false, so the first tap on the eye icon reveals the password.
     */
    private boolean passVisible;


    public DeleteAccountConfirmScene(TakseeUIController tui) {
        super(tui, R.layout.scn_deleteaccountconfirm, R.string.deleteaccount_title, 1);

        etEmail = (EditText) findViewById(R.id.deleteaccountconfirm_et_userid);
        etPass = (EditText) findViewById(R.id.deleteaccountconfirm_et_pass);
        btnDelete = (Button) findViewById(R.id.deleteaccountconfirm_btn_delete);
        btnDelete.setOnClickListener(this);

        // The recover-password text is underlined to look like a link, and it sends clicks to the
        // same onClick.
        View tv=findViewById(R.id.deleteaccountconfirm_txt_recoverpass);
        tv.setOnClickListener(this);
        ((TextView) tv).setPaintFlags(((TextView) tv).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        this.passVisible = false;
        this.imgViewPass = (ImageView) findViewById(R.id.deleteaccountconfirm_img_viewpass);
        this.imgViewPass.setOnClickListener(this);

    }

    /*
        Scene Callbacks
    */
    @Override
    public void onNavigateUp() {
        _goBack();
    }

    @Override
    public boolean onBack() {
        _goBack();
        return true;
    }


    /**
     * A previous state id of zero or below counts as having no earlier screen. In that case
     * navigation goes home instead of calling backToPrevState.
     */
    private void _goBack() {
        // forzamos volver a la home
        if (tuiController.getPrevStateId() <= 0) {
            tuiController.getNavigationController().gotoHome(true);
        } else {
            tuiController.backToPrevState();
        }
    }


    @Override
    public void onClick(View v) {

        // The keyboard is hidden for every click, before dispatching on the view id.
        tuiController.hideSWKeyboard();

        final int id = v.getId();
        if (id == R.id.deleteaccountconfirm_img_viewpass) {
            // Each tap flips between the visible-password and password input types, and swaps the
            // eye icon to match.
            passVisible = passVisible ? false : true;
            imgViewPass.setImageResource(passVisible ? R.drawable.ic_view_fill : R.drawable.ic_view);
            etPass.setInputType(passVisible ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
            // After the input type changes, the cursor is put back at the end of the text.
            etPass.setSelection(etPass.getText().length());
        } else if (id == R.id.deleteaccountconfirm_btn_delete) {
            processDelete();
        } else if (id == R.id.deleteaccountconfirm_txt_recoverpass) {
            askForEmailToResetPassword();
        }

    }

    /**
     * The email field's text pre-fills the dialog only if it passes validateEmail. On accept,
     * dlg.dismiss is called only for a valid address; an invalid one shows a toast instead.
     */
    private void askForEmailToResetPassword() {
        String emailToCommit=etEmail.getText().toString();
        if ( ! ValidationUtils.validateEmail(emailToCommit)) {
            emailToCommit=null;
        }
        final View rootView = uiController.inflateView(R.layout.dlg_resetpass);
        final EditText et = (EditText) rootView.findViewById(R.id.resetpass_et_email);
        if ( emailToCommit != null ) {
            et.setText(emailToCommit);
        }

        DialogRunnable confirmProcessor=new DialogRunnable() {
            @Override
            public void run(AlertDialog dlg) {
                final String userId = et.getText().toString();
                if ( ValidationUtils.validateEmail(userId)) {
                    dlg.dismiss();
                    processResetPassword(userId);
                } else {
                    tuiController.showToast(R.string.signup_error_badEmail,true, TakseeUIController.MSGTYPE_ERROR);
                }
            }
        };
        tuiController.askForConfirmation(R.string.resetpass_resetPassTitle, rootView, R.string.common_accept,R.string.common_cancel,confirmProcessor);
    }


    /**
     * Shows progress, then asks the booking manager for password recovery in the background. The
     * result arrives in onRecoverPasswordOK or onRecoverPasswordError.
     */
    private void processResetPassword(final String userId) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.common_sendingRequest));
        progressDialog.show();
        final RecoverPasswordProcessCallback callback=this;
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getCommonBookingManager().processUserPasswordRecovery(callback, DeleteAccountConfirmScene.this.getContext(), userId);
            }
        });
    }

    private void processDelete() {
        // While a tracking engine is recording, the delete waits for the user to confirm. The
        // cancel action is null, so cancelling does nothing.
        if ( tuiController.getAppController().getDriverTrackingManager().isAnyEngineRecording()) {
            tuiController.askForConfirmation(R.string.settings_logout,getString(R.string.settings_logout_confirmationrecordingtrip),getString(R.string.deleteaccount_title),getString(R.string.common_cancel),new Runnable() {
                @Override
                public void run() {
                    _processDelete();
                }
            },null);
        } else {
            _processDelete();
        }

    }


    private void _processDelete() {
        // The flag and the disabled button are set before validation. A failed validation resets
        // both, so the user can try again.
        if (!processingLogin) {
            setProcessingDelete(true);
            if (validateFields()) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getString(R.string.common_sendingRequest));
                progressDialog.show();
                final String email = etEmail.getText().toString().trim();
                final String pass = etPass.getText().toString().trim();

                final DeleteUserAccountCallback callback=this;
                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        tuiController.getAppController().getCommonBookingManager().processDeleteUserAccount(callback,getContext(),email,pass);
                    }
                });
            } else {
                setProcessingDelete(false);
            }
        }
    }

    /**
     * Keeps the button's enabled state the opposite of the flag.
     */
    private void setProcessingDelete(boolean pl) {
        processingLogin = pl;
        btnDelete.setEnabled(!pl);
    }

    /**
     * Checks the password only if the email passed. If both are empty, only the email field is
     * marked and only one toast appears.
     */
    private boolean validateFields() {
        boolean ok = true;

        if (ValidationUtils.isEmpty(etEmail.getText().toString())) {
            etEmail.setError(getString(R.string.signup_error_requiredField));
            tuiController.showToast(R.string.signup_error_requiredField, true, TakseeUIController.MSGTYPE_ERROR);
            ok = false;
        }

        if (ok && ValidationUtils.isEmpty(etPass.getText().toString())) {
            etPass.setError(getString(R.string.signup_error_requiredField));
            tuiController.showToast(R.string.signup_error_requiredField, true, TakseeUIController.MSGTYPE_ERROR);
            ok = false;
        }

        return ok;
    }

    /*
    Reset Password Process CALLBACK
     */

    @Override
    public void onRecoverPasswordOK() {
        // Dismisses progress and then shows an info alert under the delete-account title. The
        // scene stays open.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                String msg = getString(R.string.resetpass_passwordRecoverySentOK);
                tuiController.showAlert(R.string.deleteaccount_title,msg, TakseeUIController.MSGTYPE_INFO_OK, null);
            }
        });
    }

    @Override
    public void onRecoverPasswordError(final String errorMsg) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                tuiController.showToast(errorMsg, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }


    /*
    Delete User Process CALLBACK
     */
    @Override
    public void onDeleteUserAccountOk() {
        // Logout runs before going home, so the home screen opens with no user logged in.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // hacemos logout
                tuiController.processUserLogout();

                // vamos a home
                tuiController.getNavigationController().gotoHome();


            }
        });

    }



    @Override
    public void onDeleteUserAccountError(final String errorMsg) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Clears the processing flag and re-enables the delete button, so the user can
                // retry after the error toast.
                setProcessingDelete(false);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                tuiController.showToast(errorMsg, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

}
