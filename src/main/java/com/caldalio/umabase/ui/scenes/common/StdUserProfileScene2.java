/*
 * Lets the signed-in user edit their name, surname, email, phone, phone prefix and ad consent,
 * with the form filled from the user read at construction. The save button and the back and up
 * exits compare the form with that user. If nothing changed they leave at once; otherwise the
 * fields are validated, and the exits first ask whether to save. Changing a stored email first
 * requires a password check in a dialog. The update is then sent off the UI thread, and the result
 * comes back through the update callbacks, which close the shared progress dialog and either go
 * home or show the error.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.UpdateUserDataProcessCallback;
import com.caldalio.umabase.customization.AppCustomization;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.NamedObjectArraySpinnerAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.DialogUtils;
import com.caldalio.umabase.ui.util.FormUtils;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.ComparationUtils;
import com.caldalio.umabase.util.NamedObject;
import com.caldalio.umabase.util.PhoneUtils;
import com.caldalio.umabase.util.ValidationUtils;

public class StdUserProfileScene2
        extends Scene
        implements View.OnClickListener, IBackCapableScene, INavigateUpCapableScene, UpdateUserDataProcessCallback, View.OnTouchListener {

    /**
     * Snapshot of the current user, taken once in the constructor. Every change check compares the
     * form against it, and when it is null no view field is ever assigned.
     */
    private User user;
    /**
     * Assigned only after the password dialog is shown, so it stays null until the first email
     * change is saved.
     */
    private EditText txtCheckSecFieldPassw;
    private EditText etName;
    private EditText etSurname;
    private AutoCompleteTextView etEmail;
    private EditText etPhone;
    private Switch chkAds;
    private Spinner spnPhonePrefix;
    /**
     * Last prefix seen by the spinner listener, so a tracking event fires only when the selection
     * really changes.
     */
    private String currentPrefix;
    /**
     * Created when an update is sent and shared with the two update callbacks, which dismiss it
     * and reset it to null.
     */
    private ProgressDialog progressDialog;

    public StdUserProfileScene2(TakseeUIController tuiController) {
        super(tuiController, R.layout.scn_std_userprofile2, R.string.userProfile_title, 20, 0, true);
        user = tuiController.getCurrentUser();
        // Without a current user the form stays unbound and the save button gets no listener. The
        // exit paths guard against this with their own null checks.
        if (user != null) {
            etName = (EditText) findViewById(R.id.userprofile2_et_name);
            etName.setText(user.getName());

            etSurname = (EditText) findViewById(R.id.userprofile2_et_surname);
            etSurname.setText(user.getSurname());

            etEmail = (AutoCompleteTextView) findViewById(R.id.userprofile2_et_email);
            etEmail.setAdapter(FormUtils.buildEmailAutoCompleteAdapter(getContext()));
            etEmail.setText(user.getEmail());

            etPhone = (EditText) findViewById(R.id.userprofile2_et_phone);
            etPhone.setText(user.getPhone());

            ((TextView) findViewById(R.id.userprofile2_label_ads)).setText(getString(R.string.signup_ads, getString(R.string.app_name)));

            chkAds = (Switch) findViewById(R.id.userprofile2_chk_ads);
            chkAds.setChecked(user.getNonNullAcceptedAd());

            // Init phone prefixes:
            spnPhonePrefix = (Spinner) findViewById(R.id.userprofile2_spn_phonePrefix);
            // Uses the customization's default international prefix unless the user already has
            // one stored.
            String selectedItem = getString(R.string.custom_defaultIntPrefix);
            if (user.getPhonePrefix() != null) {
                selectedItem = user.getPhonePrefix();
            }
            String[] phonePrefixes = getContext().getResources().getStringArray(R.array.shared_phonePrefixes);
            int spinnerSelectedPosition = 0;
            NamedObject[] namedPhonePrefixes = new NamedObject[phonePrefixes.length];
            // Each raw resource entry is parsed and matched on its display text. When nothing
            // matches, position 0 is selected; when several match, the last one wins.
            for (int i = 0; i < phonePrefixes.length; i++) {
                namedPhonePrefixes[i] = PhoneUtils.parsePhoneIntPrefix(phonePrefixes[i]);
                if (namedPhonePrefixes[i].toString().equals(selectedItem)) {
                    spinnerSelectedPosition = i;
                }
            }
            spnPhonePrefix.setAdapter(new NamedObjectArraySpinnerAdapter(getContext(), R.layout.item_spinner_dark, namedPhonePrefixes));
            spnPhonePrefix.setSelection(spinnerSelectedPosition);
            spnPhonePrefix.setOnTouchListener(this); // <-- view screen tracking!
            // Set before the listener is attached, so the callback for the preselected entry,
            // whose text equals selectedItem when a match was found, emits no tracking event.
            currentPrefix = selectedItem;
            spnPhonePrefix.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            String selection = parent.getItemAtPosition(position).toString();
                            if (!selection.equals(currentPrefix)) {
                                // Tracks the numeric form of the newly chosen prefix.
                                tuiController.trackUsageEvent("Prefix selected", "Prefix", PhoneUtils.getPhonePrefixAsNumber(selection));
                            }
                            currentPrefix = selection;
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    }
            );

            findViewById(R.id.userprofile2_btn_save).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        tuiController.hideSWKeyboard();
        int viewId = v.getId();
        if (viewId == R.id.userprofile2_btn_save) {
            _saveAndBack();
        }
    }

    private void _saveAndBack() {
        // The phone, email and prefix check runs first. Thanks to short-circuiting, the name,
        // surname and ad check runs only when those are unchanged.
        boolean hasDataUpdated = isValidatedDataUpdated() || isNonValidatedDataUpdated();
        if (hasDataUpdated) {
            boolean canContinue = validateFields();
            if (canContinue) {
                _processUpdateUserProfile(true);
            }
        } else {
            // An unchanged form leaves without sending any request.
            tuiController.backToPrevState();
        }
    }

    /**
     * Checks name, surname and the ad switch in that order and stops at the first difference. For
     * example, an edited name alone returns true without reading surname or ads.
     */
    private boolean isNonValidatedDataUpdated() {
        boolean result = !ComparationUtils.equalStrings(etName.getText().toString(), user.getName());
        if (!result) {
            result = !ComparationUtils.equalStrings(etSurname.getText().toString(), user.getSurname());
        }
        if (!result) {
            result = chkAds.isChecked() != user.getNonNullAcceptedAd();
        }
        return result;
    }

    /**
     * Checks phone, email and prefix; the prefix is compared by the spinner item's text. A
     * difference here chooses the stronger confirmation message in _onSceneExit.
     */
    private boolean isValidatedDataUpdated() {
        boolean result = !ComparationUtils.equalStrings(etPhone.getText().toString(), user.getPhone());
        if (!result) {
            result = !ComparationUtils.equalStrings(etEmail.getText().toString(), user.getEmail());
        }
        if (!result) {
            result = !ComparationUtils.equalStrings(spnPhonePrefix.getSelectedItem().toString(), user.getPhonePrefix());
        }
        return result;
    }

    /**
     * Checks email, name, surname and phone in that order, and each later check is skipped once
     * one fails. So a bad email together with an empty name marks only the email field, with one
     * toast and one tracking event.
     */
    private boolean validateFields() {
        boolean canContinue = true;
        if (!ValidationUtils.validateEmail(etEmail.getText().toString())) {
            etEmail.setError(getString(R.string.signup_error_badEmail));
            tuiController.trackUsageValidationErrorEvent("email");
            tuiController.showToast(R.string.signup_error_badEmail, true, TakseeUIController.MSGTYPE_ERROR);
            canContinue = false;
        }
        if (canContinue && ValidationUtils.isEmpty(etName.getText().toString())) {
            etName.setError(getString(R.string.signup_error_noName));
            tuiController.trackUsageValidationErrorEvent("name");
            tuiController.showToast(R.string.signup_error_noName, true, TakseeUIController.MSGTYPE_ERROR);
            canContinue = false;
        }
        if (canContinue && ValidationUtils.isEmpty(etSurname.getText().toString())) {
            etSurname.setError(getString(R.string.signup_error_noSurname));
            tuiController.trackUsageValidationErrorEvent("surname");
            tuiController.showToast(R.string.signup_error_noSurname, true, TakseeUIController.MSGTYPE_ERROR);
            canContinue = false;
        }
        if (canContinue && !ValidationUtils.validateLocalPhone(etPhone.getText().toString())) {
            etPhone.setError(getString(R.string.signup_error_badPhone));
            tuiController.trackUsageValidationErrorEvent("phone");
            tuiController.showToast(R.string.signup_error_badPhone, true, TakseeUIController.MSGTYPE_ERROR);
            canContinue = false;
        }
        return canContinue;
    }

    @Override
    public boolean onBack() {
        // The back event is always consumed; actually leaving is deferred to the runnable, which
        // may run only after the confirmation dialog.
        _onSceneExit(
                new Runnable() {
                    @Override
                    public void run() {
                        tuiController.backToPrevState();
                    }
                }
        );
        return true;
    }

    @Override
    public void onNavigateUp() {
        // Captured here because inside the anonymous Runnable, this would refer to the runnable
        // itself.
        Scene scn = this;
        _onSceneExit(
                new Runnable() {
                    @Override
                    public void run() {
                        tuiController.defaultNavigateUp(scn);
                    }
                }
        );
    }

    private void _onSceneExit(final Runnable onCloseTask) {
        // The null guard is needed because the view fields are never assigned when no user was
        // available.
        boolean hasValidatedDataUpdated = user != null && isValidatedDataUpdated();
        boolean hasDataUpdated = hasValidatedDataUpdated || (user != null && isNonValidatedDataUpdated());
        if (hasDataUpdated) {
            // Changed phone, email or prefix get their own wording, separate from changes to name,
            // surname or ads only.
            String askText = getString((hasValidatedDataUpdated)? R.string.userprofile_saveChangesValidatedFieldsUpdated: R.string.userprofile_saveChanges);
            Runnable saveAndValidate = new Runnable() {
                @Override
                public void run() {
                    boolean canContinue = validateFields();
                    if (canContinue) {
                        _processUpdateUserProfile(true);
                    }
                }
            };
            // The save runnable validates and sends, and onCloseTask is passed as the other
            // action. After a successful save, onUserUpdatedOK goes home instead of running
            // onCloseTask.
            tuiController.askForConfirmation(
                    R.string.common_confirmationTitle,
                    askText,
                    getString(R.string.common_save),
                    getString(R.string.common_cancel),
                    saveAndValidate,
                    onCloseTask);
        } else {
            onCloseTask.run();
        }
    }

    private void _processUpdateUserProfile(boolean firstTry) {
        boolean _needCheckPass = false;
        if (firstTry && user != null && user.getEmail() != null && !user.getEmail().trim().equalsIgnoreCase(etEmail.getText().toString().trim())) {
            _needCheckPass = true;
        }

        if (_needCheckPass) {
            AlertDialog.Builder builder = DialogUtils.getCompatAlertBuilder(tuiController.getActivity());
            builder.setCancelable(true);
            builder.setTitle(R.string.common_confirmationTitle);
            builder.setView(R.layout.dlg_checkpass);
            builder.setNegativeButton(R.string.common_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton(R.string.common_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // A wrong password closes the dialog and shows a toast without sending
                            // anything, so the user must press save again.
                            boolean checkOK = _checkSecFieldPassw();
                            if (checkOK) {
                                dialog.dismiss();
                                _processUpdateUserProfile(false);
                            } else {
                                dialog.dismiss();
                                tuiController.showToast(R.string.userprofile_error_badSecFieldPassCheck, true, TakseeUIController.MSGTYPE_ERROR);
                            }
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            // Looked up only after show(), because the dialog's content view set through setView
            // is inflated when the dialog is shown.
            txtCheckSecFieldPassw = (EditText) alert.findViewById(R.id.dlgchckpass_et_pass);
        } else {
            // Shown on the UI thread before the background work starts. One of the two update
            // callbacks dismisses it.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.common_sendingRequest));
            progressDialog.show();
            UpdateUserDataProcessCallback callback = this;
            // All form values are read on the UI thread into locals, so the background runnable
            // never touches views.
            String name = etName.getText().toString();
            String surname = etSurname.getText().toString();
            String email = etEmail.getText().toString();
            String phone = etPhone.getText().toString();
            String phonePrefix = spnPhonePrefix.getSelectedItem().toString();
            boolean acceptedAds = chkAds.isChecked();
            AsyncUtils.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            tuiController.getAppController().getCommonBookingManager().processUpdateUserData(callback,getContext(), name, surname, email, phone, phonePrefix, null, acceptedAds);
                        }
                    }
            );
        }
    }

    /**
     * Returns false when the dialog's password field was not found, which counts as a failed
     * check.
     */
    private boolean _checkSecFieldPassw() {
        boolean result = false;
        if (txtCheckSecFieldPassw != null) {
            String checkPassText = txtCheckSecFieldPassw.getText().toString();
            result = checkUserPass(checkPassText);
        }
        return result;
    }

    /**
     * Hashes the entered text with the customization's hash function and compares the result with
     * the value the booking manager holds for the current user.
     */
    private boolean checkUserPass(String checkText) {
        return ComparationUtils.equalStrings(
                AppCustomization.get(getContext()).calculatePassHash(checkText),
                tuiController.getAppController().getCommonBookingManager()._getCurrentUserPassword()
        );
    }

    @Override
    public void onUserUpdatedOK(User user) {
        // The callback may arrive on a background thread, so the dialog and navigation work is
        // posted to the UI thread.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // A successful update goes to the home screen rather than back to the previous
                // state.
                tuiController.getNavigationController().gotoHome();
            }
        });
    }

    @Override
    public void onUserUpdateError(final String result) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // On error the scene stays open with the user's edits intact, so they can retry.
                tuiController.showToast(result, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns false so the spinner still handles the touch and opens its list; the touch is
        // only tracked.
        if (view.getId() == R.id.userprofile2_spn_phonePrefix) tuiController.trackUsageScene("a-CountrySelection");
        return false;
    }
}
