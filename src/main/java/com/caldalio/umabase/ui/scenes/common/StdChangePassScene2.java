/*
 * Changes the user's password. The user types the old and new passwords, and either one can be
 * toggled between hidden and plain text. On save, local checks run on the UI thread in a fixed
 * order, and the first failure sets a field error and shows a toast. When all checks pass, a
 * progress dialog is shown and the change request runs on a background thread. The result comes
 * back through onPassChangedOk or onPassChangeError, which post to the UI thread to dismiss the
 * dialog and then either go back or show the message.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.app.ProgressDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.ChangeUserPasswordProcessCallback;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;

public class StdChangePassScene2 extends Scene implements
        View.OnClickListener, ChangeUserPasswordProcessCallback {

    private ProgressDialog progressDialog;
    private boolean oldPassVisible = false;
    private boolean newPassVisible = false;
    /**
     * Field initializers run after the superclass constructor, so these lookups happen once the
     * scene's own setup has finished.
     */
    private EditText etOldPass = (EditText) findViewById(R.id.changepass2_et_oldpass);
    private EditText etNewPass = (EditText) findViewById(R.id.changepass2_et_newpass);
    private ImageView imgViewOldPass = (ImageView) findViewById(R.id.changepass2_img_viewoldpass);
    private ImageView imgViewNewPass;

    public StdChangePassScene2(TakseeUIController tuiController) {
        super(tuiController, R.layout.scn_std_changepass2, R.string.changepass_title, 20, 0, true);

        imgViewOldPass.setOnClickListener(this);

        imgViewNewPass = (ImageView) findViewById(R.id.changepass2_img_viewnewpass);
        imgViewNewPass.setOnClickListener(this);

        findViewById(R.id.changepass2_btn_save).setOnClickListener(this);
    }

    public void onClick(View view) {
        final int id = view.getId();

        if (id == R.id.changepass2_btn_save) {

            _changePass();

        } else if (id == R.id.changepass2_img_viewoldpass) {

            // Each eye icon flips its own flag, so the two fields are shown or hidden
            // independently. The icon changes to a filled shape while the text is visible.
            oldPassVisible = !oldPassVisible;
            imgViewOldPass.setImageResource(!oldPassVisible ? R.drawable.ic_view : R.drawable.ic_view_fill);
            etOldPass.setInputType(!oldPassVisible ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) :
                    (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
            // Changing the input type can move the cursor, so this puts it back at the end of the
            // text.
            etOldPass.setSelection(etOldPass.getText().length());

        } else if (id == R.id.changepass2_img_viewnewpass) {

            newPassVisible = !newPassVisible;
            imgViewNewPass.setImageResource(!newPassVisible ? R.drawable.ic_view : R.drawable.ic_view_fill);
            etNewPass.setInputType(!newPassVisible ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) :
                    (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
            etNewPass.setSelection(etNewPass.getText().length());

        }
    }

    private void _changePass() {
        tuiController.hideSWKeyboard();
        final String clearOldPass = etOldPass.getText().toString();
        final String clearNewPass = etNewPass.getText().toString();

        // errmsg holds the first failure. Every later check tests that it is still null, so only
        // one error is shown at a time.
        String errmsg = null;
        if (StringUtils.isEmpty(clearOldPass)) {
            errmsg = getString(R.string.changepass_error_noOldPass);
            etOldPass.setError(errmsg);
        }
        if(errmsg == null && StringUtils.isEmpty(clearNewPass)) {
            errmsg = getString(R.string.changepass_error_noNewPass);
            etNewPass.setError(errmsg);
        }
        // This check runs only after the empty check has passed. A new password of 7 characters
        // fails here and is also recorded as a "pass-len" usage event.
        if(errmsg == null && clearNewPass.length() < 8) {
            errmsg = getString(R.string.signup_error_passTooShort);
            etNewPass.setError(errmsg);
            tuiController.trackUsageValidationErrorEvent("pass-len");
        }
        if(errmsg == null && !ValidationUtils.validatePassComposition(clearNewPass)) {
            errmsg = getString(R.string.signup_error_passComposition);
            etNewPass.setError(errmsg);
            tuiController.trackUsageValidationErrorEvent("pass-composition");
        }

        if (errmsg == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.common_sendingRequest));
            progressDialog.show();

            // Kept as an explicitly typed local so that the Runnable passes the scene, not itself,
            // as the callback.
            final ChangeUserPasswordProcessCallback callback = this;

            AsyncUtils.execute(new Runnable() {

                public void run() {
                    tuiController.getAppController().getCommonBookingManager()
                            .processChangeUserPassword(callback, getContext(), clearOldPass, clearNewPass);
                }
            });
        } else {
            tuiController.showToast(errmsg, true, TakseeUIController.MSGTYPE_ERROR);
        }
    }

    public void onPassChangedOk() {
        // This can be called from the background thread, so the dialog and the navigation are
        // posted to the UI thread.
        tuiController.runOnUIThread(new Runnable() {

            public void run() {
                // The null check and reset mean that a late or repeated callback does not dismiss
                // a dialog twice.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                tuiController.backToPrevState();
            }
        });
    }

    public void onPassChangeError(final String msg) {
        tuiController.runOnUIThread(new Runnable() {

            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                tuiController.showToast(msg, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }
}
