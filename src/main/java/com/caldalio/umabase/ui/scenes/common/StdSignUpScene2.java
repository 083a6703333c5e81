/*
 * Shows the second sign-up form, fills it in and submits it. The constructor prefills each field
 * from the deep link data when it has a value, else from the current user, and sets the phone
 * prefix spinner to the matching entry. On "create account", validateFields checks the fields in a
 * fixed order. _storeUserData then copies the form into the current user and the password into the
 * booking manager, and processUserSignup runs off the main thread. Its result comes back through
 * onSignupOk or onSignupError. The processingSignup flag and progressDialog are shared between the
 * click path and those callbacks. The flag blocks a second submission until an error re-enables
 * the button.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.app.ProgressDialog;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.SignUpProcessCallback;
import com.caldalio.umabase.model.user.DeeplinkData;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.NamedObjectArraySpinnerAdapter;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.FormUtils;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.NamedObject;
import com.caldalio.umabase.util.PhoneUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;

/**
 * Registers itself as the click listener for the button, the eye icon and the legal labels, as the
 * touch listener for the prefix spinner, and as the callback passed to processUserSignup.
 */
public class StdSignUpScene2 extends Scene implements View.OnClickListener, View.OnTouchListener,
        SignUpProcessCallback {

    /**
     * May be null. It decides the prefill and whether the auth code row and email field are hidden
     * or locked, and is passed on to processUserSignup and to goToLogin.
     */
    private final DeeplinkData signupDLDdata;
    /**
     * Set when a submission starts. Only onSignupError clears it after a request is sent;
     * onSignupOk leaves it set while it navigates away.
     */
    private boolean processingSignup = false;
    /**
     * Created in createAccount, then dismissed and set to null by whichever callback arrives.
     */
    private ProgressDialog progressDialog;
    private boolean passVisible = false;

    private AutoCompleteTextView etEmail;
    private Spinner spnPhonePrefix;
    private EditText etPhone;
    private EditText etPass;
    private ImageView imgViewPass;
    private EditText etName;
    private EditText etSurname;
    private EditText etAuthCode;
    private Button btnCreateAccount;
    private Switch chkTos;
    private Switch chkPrivacy;
    private Switch chkAds;
    /**
     * Last prefix string the spinner reported, used to tell a real change from a repeat of the
     * current value.
     */
    private String currentPrefix;

    /*******************************************************************************************
     * CONSTRUCTOR
     *******************************************************************************************/

    public StdSignUpScene2(TakseeUIController tuiController, DeeplinkData dpData) {
        super(tuiController, R.layout.scn_std_signup2, R.string.signup_title, 2, 0, true);
        this.signupDLDdata = dpData;

        // Can be null. Each field falls back to this user only when the deep link data is missing
        // or its value is empty.
        final User currentUser = tuiController.getCurrentUser();

        etEmail = findViewById(R.id.signup2_et_email);
        etEmail.setAdapter(FormUtils.buildEmailAutoCompleteAdapter(getContext()));

        spnPhonePrefix = findViewById(R.id.signup2_spn_phonePrefix);

        // Prefix precedence is deep link, then the current user, then the default resource. A deep
        // link value is normalised, e.g. "0012" loses "00" to give "12", then gets "+" to give
        // "+12"; "+12" is left as is.
        String currentPrefix = getString(R.string.custom_defaultIntPrefix);
        if (dpData != null && StringUtils.isNoEmpty(dpData.getPrefixMobileNumber())) {
            currentPrefix = dpData.getPrefixMobileNumber();

            if (currentPrefix.startsWith("00")) currentPrefix = currentPrefix.substring(2);
            if (!currentPrefix.startsWith("+")) currentPrefix = "+" + currentPrefix;
        } else if (currentUser != null && currentUser.getPhonePrefix() != null) {
            currentPrefix = currentUser.getPhonePrefix();
        }

        String[] rawPrefixes = getContext().getResources().getStringArray(
                R.array.shared_phonePrefixes);
        NamedObject[] phonePrefixes = new NamedObject[rawPrefixes.length];
        // Stays 0 when no parsed prefix prints the same as currentPrefix. The loop never breaks,
        // so with duplicate entries the last match wins.
        int selectedIndex = 0;
        int i = 0;
        for (String rawPref : rawPrefixes) {
            phonePrefixes[i] = PhoneUtils.parsePhoneIntPrefix(rawPref);
            if (phonePrefixes[i].toString().equals(currentPrefix)) {
                selectedIndex = i;
            }
            i++;
        }
        spnPhonePrefix.setAdapter(new NamedObjectArraySpinnerAdapter(getContext(),
                R.layout.item_spinner_signup, phonePrefixes));
        spnPhonePrefix.setSelection(selectedIndex);
        // Only used for usage tracking; onTouch returns false so the spinner still opens normally.
        spnPhonePrefix.setOnTouchListener(this);
        // Stored before the listener is attached, so a selection callback that reports the
        // preselected prefix compares equal and is not tracked.
        this.currentPrefix = currentPrefix;

        spnPhonePrefix.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a prefix that differs from the stored one is tracked, e.g. moving from
                // "+12" to "+13" tracks 13. currentPrefix is updated every time.
                String selPref = parent.getItemAtPosition(position).toString();
                if (!selPref.equals(StdSignUpScene2.this.currentPrefix)) {
                    StdSignUpScene2.this.tuiController.trackUsageEvent("Prefix selected", "Prefix",
                            PhoneUtils.getPhonePrefixAsNumber(selPref));
                }
                StdSignUpScene2.this.currentPrefix = selPref;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        etPhone = findViewById(R.id.signup2_et_phone);

        etPass = findViewById(R.id.signup2_et_pass);
        imgViewPass = findViewById(R.id.signup2_img_viewpass);
        imgViewPass.setOnClickListener(this);
        etName = findViewById(R.id.signup2_et_name);
        etSurname = findViewById(R.id.signup2_et_surname);
        etAuthCode = findViewById(R.id.signup2_et_authcode);

        View labelAuthCode = findViewById(R.id.signup2_label_authcode);
        View sepAuthCode = findViewById(R.id.signup2_sep_authcode);
        // For a sign-up deep link carrying a code, the code is kept in the field but the row is
        // collapsed. INVISIBLE alone still reserves the space, so each view's height is also
        // forced to 1. _storeUserData still reads the hidden field.
        if (dpData != null && StringUtils.isNoEmpty(dpData.getAuthorizationCode())) {
            etAuthCode.setText(dpData.getAuthorizationCode());
            if (dpData.isSignupAction()) {
                etAuthCode.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams params = etAuthCode.getLayoutParams();
                params.height = 1;
                etAuthCode.setLayoutParams(params);

                labelAuthCode.setVisibility(View.INVISIBLE);
                params = labelAuthCode.getLayoutParams();
                params.height = 1;
                labelAuthCode.setLayoutParams(params);

                sepAuthCode.setVisibility(View.INVISIBLE);
                params = sepAuthCode.getLayoutParams();
                params.height = 1;
                sepAuthCode.setLayoutParams(params);
            }
        } else if (currentUser != null) {
            etAuthCode.setText(currentUser.getTempAuthCode());
        }

        // For a sign-up action the deep link email is locked: TYPE_NULL stops keyboard input and
        // the field is disabled. It is still validated and stored like a typed value.
        if (dpData != null && StringUtils.isNoEmpty(dpData.getEmailAddress())) {
            etEmail.setText(dpData.getEmailAddress());
            if (dpData.isSignupAction()) {
                etEmail.setInputType(InputType.TYPE_NULL);
                etEmail.setEnabled(false);
            }
        } else if (currentUser != null) {
            etEmail.setText(currentUser.getEmail());
        }

        // Phone, name and surname follow the same precedence as the email but are never locked.
        if (dpData != null && StringUtils.isNoEmpty(dpData.getMobileNumber())) {
            etPhone.setText(dpData.getMobileNumber());
        } else if (currentUser != null) {
            etPhone.setText(currentUser.getPhone());
        }

        if (dpData != null && StringUtils.isNoEmpty(dpData.getFirstName())) {
            etName.setText(dpData.getFirstName());
        } else if (currentUser != null) {
            etName.setText(currentUser.getName());
        }

        if (dpData != null && StringUtils.isNoEmpty(dpData.getLastName())) {
            etSurname.setText(dpData.getLastName());
        } else if (currentUser != null) {
            etSurname.setText(currentUser.getSurname());
        }

        btnCreateAccount = findViewById(R.id.signup2_btn_createaccount);
        btnCreateAccount.setOnClickListener(this);

        chkTos = findViewById(R.id.signup2_chk_tosheader);
        chkPrivacy = findViewById(R.id.signup2_chk_privacyheader);

        chkAds = findViewById(R.id.signup2_chk_ads);
        // Only the ads switch is restored from the user; the terms and privacy switches keep their
        // layout state and must be ticked on every visit.
        if (currentUser != null) {
            chkAds.setChecked(currentUser.getNonNullAcceptedAd());
        }

        // The terms and privacy labels route through onClick, which stores the form before leaving
        // the scene.
        TextView tv = findViewById(R.id.signup2_label_tos);
        tv.setClickable(true);
        tv.setOnClickListener(this);
        tv = findViewById(R.id.signup2_label_privacy);
        tv.setClickable(true);
        tv.setOnClickListener(this);

        tv = findViewById(R.id.signup2_label_ads);
        // The ads text is a format string filled with the app name.
        String adsDesc = getString(R.string.signup_ads, getString(R.string.app_name));
        tv.setText(adsDesc);
    }

    /*******************************************************************************************
     * UI
     *******************************************************************************************/
    @Override
    public void onClick(View view) {
        // The keyboard is hidden for every click, including the password eye toggle.
        tuiController.hideSWKeyboard();
        if (view.getId() == R.id.signup2_btn_createaccount) {
            createAccount();
        } else if (view.getId() == R.id.signup2_label_tos) {
            _showTOS();
        } else if (view.getId() == R.id.signup2_label_privacy) {
            _showPrivacy();
        } else if (view.getId() == R.id.signup2_img_viewpass) {
            // Each tap flips between visible and masked password input and swaps the icon to
            // match. The cursor is put back at the end because changing the input type can move
            // it.
            passVisible = !passVisible;
            imgViewPass.setImageResource(
                    passVisible ? R.drawable.ic_view_fill : R.drawable.ic_view);
            etPass.setInputType(
                    passVisible ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPass.setSelection(etPass.getText().length());
        }
    }

    /**
     * Saves the form first so the typed values are kept in the current user while the terms are
     * shown.
     */
    private void _showTOS() {
        _storeUserData();
        tuiController.showTOS();
    }

    private void _showPrivacy() {
        // Without a privacy policy URL, the privacy label opens the terms instead.
        if (tuiController.hasPrivacyPolicyURL()) {
            _storeUserData();
            tuiController.showPrivacyPolicy();
        } else {
            _showTOS();
        }
    }

    /**
     * The flag is set and the button disabled before validation, so repeated taps during a
     * submission are ignored. A failed validation clears the flag at once.
     */
    private void createAccount() {
        if (!processingSignup) {
            setProcessingSignup(true);
            if (validateFields()) {
                // Form values and password are saved before the request starts, so they are in
                // place when processUserSignup runs on the worker.
                _storeUserData();

                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getString(R.string.common_sendingRequest));
                progressDialog.show();

                // processUserSignup runs through AsyncUtils, so the callback methods below post
                // their work to the UI thread before touching views.
                final SignUpProcessCallback callback = this;
                AsyncUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        tuiController.getAppController().getCommonBookingManager().
                                processUserSignup(callback, getContext(), signupDLDdata);
                    }
                });
            } else {
                setProcessingSignup(false);
            }
        }
    }

    /**
     * With no current user, a new User is filled and handed to updateCurrentUserData. Text values
     * are trimmed and the auth code is uppercased too, e.g. " ab12 " becomes "AB12". This also
     * runs from the terms and privacy paths without validation.
     */
    private void _storeUserData() {
        User currentUser = tuiController.getCurrentUser();
        if (currentUser == null) {
            currentUser = new User();
            Debug.w("SignUp2Scene.nextSignupStep: NO USER!!!");
        }
        currentUser.setName(etName.getText().toString().trim());
        currentUser.setSurname(etSurname.getText().toString().trim());
        currentUser.setEmail(etEmail.getText().toString().trim());
        currentUser.setPhone(etPhone.getText().toString().trim());
        // Stores the spinner's text form of the prefix, the same string compared in the
        // constructor, e.g. "+12".
        currentUser.setPhonePrefix(spnPhonePrefix.getSelectedItem().toString());
        currentUser.setTempAuthCode(etAuthCode.getText().toString().toUpperCase().trim());
        // An email counts as verified only when it exactly matches one of the autocomplete
        // suggestions.
        currentUser.setEmailVerified(_isVerifiedEmail(currentUser.getEmail()));
        currentUser.setAcceptedAd(chkAds.isChecked());

        // The password goes to the booking manager rather than to the User object. validateFields
        // rejects surrounding spaces, so for a submitted password the trim changes nothing.
        tuiController.getAppController().getCommonBookingManager().setCurrentUserPassword(
                etPass.getText().toString().trim(), true);

        tuiController.getAppController().updateCurrentUserData(currentUser);
    }

    private boolean _isVerifiedEmail(String email) {
        boolean res = ValidationUtils.isNoEmpty(email);

        if (res) {
            res = false;
            ListAdapter cursor = etEmail.getAdapter();
            if (cursor != null && etEmail.getAdapter().getCount() > 0) {
                int echCount = etEmail.getAdapter().getCount();

                for (int i = 0; i < echCount && !res; i++) {
                    String suggEmail = (String) cursor.getItem(i);
                    res = email.equals(suggEmail);
                }
            }
        }

        return res;
    }

    /**
     * Keeps the button's enabled state the inverse of the flag, so the two never disagree.
     */
    private void setProcessingSignup(boolean processingSignup) {
        this.processingSignup = processingSignup;
        btnCreateAccount.setEnabled(!processingSignup);
    }

    /**
     * Checks run in a fixed order: email, phone, name, surname, terms, privacy, auth code,
     * password. Each check runs only if all earlier ones passed, so the user sees one error at a
     * time. The first failure sets the field error where there is a field and shows a toast.
     */
    private boolean validateFields() {
        boolean result = ValidationUtils.validateEmail(etEmail.getText().toString());
        if (!result) {
            etEmail.setError(getString(R.string.signup_error_badEmail));
            tuiController.trackUsageValidationErrorEvent("email");
            tuiController.showToast(R.string.signup_error_badEmail, true, TakseeUIController.MSGTYPE_ERROR);
        }

        if (result) {
            result = ValidationUtils.validateLocalPhone(etPhone.getText().toString());
            if (!result) {
                etPhone.setError(getString(R.string.signup_error_badPhone));
                tuiController.trackUsageValidationErrorEvent("phone");
                tuiController.showToast(R.string.signup_error_badPhone, true, TakseeUIController.MSGTYPE_ERROR);
            }
        }

        if (result) {
            result = !ValidationUtils.isEmpty(etName.getText().toString());
            if (!result) {
                etName.setError(getString(R.string.signup_error_noName));
                tuiController.showToast(R.string.signup_error_noName, true, TakseeUIController.MSGTYPE_ERROR);
            }
        }
        if (result) {
            result = !ValidationUtils.isEmpty(etSurname.getText().toString());
            if (!result) {
                etSurname.setError(getString(R.string.signup_error_noSurname));
                tuiController.showToast(R.string.signup_error_noSurname, true,
                        TakseeUIController.MSGTYPE_ERROR);
            }
        }
        if (result) {
            result = chkTos.isChecked();
            if (!result) {
                tuiController.showToast(R.string.signup_error_acceptTOS, true,
                        TakseeUIController.MSGTYPE_ERROR);
            }
        }
        if (result) {
            result = chkPrivacy.isChecked();
            if (!result) {
                tuiController.showToast(R.string.signup_error_acceptPrivacy, true,
                        TakseeUIController.MSGTYPE_ERROR);
            }
        }
        // The auth code is required only when the app customization asks for it; otherwise any
        // value, including empty, passes.
        if (result && tuiController.getAppCustomization().isAuthCodeRequiredForSignup()) {
            result = !StringUtils.isEmpty(etAuthCode.getText().toString());
            if (!result) {
                etAuthCode.setError(getString(R.string.signup_error_authCodeRequired));
                tuiController.showToast(R.string.signup_error_authCodeRequired, true,
                        TakseeUIController.MSGTYPE_ERROR);
            }
        }

        // The password must be non-empty, have no leading or trailing whitespace, be at least 8
        // characters and pass the composition check, tested in that order. For example, "
        // abcdefgh" fails at the whitespace check before its length is checked, and "abc" fails on
        // length.
        String pass;
        if (result) {
            pass = etPass.getText().toString();
            if (pass == null || pass.length() == 0) {
                result = false;
                etPass.setError(getString(R.string.signup_error_badPass));
                tuiController.trackUsageValidationErrorEvent("pass-empty");
                tuiController.showToast(R.string.signup_error_badPass, true,
                        TakseeUIController.MSGTYPE_ERROR);
            } else if (!pass.equals(pass.trim())) {
                result = false;
                etPass.setError(getString(R.string.signup_error_passIncludesEspaces));
                tuiController.trackUsageValidationErrorEvent("pass-emptySpaces");
                tuiController.showToast(R.string.signup_error_passIncludesEspaces, true,
                        TakseeUIController.MSGTYPE_ERROR);
            } else if (pass.length() < 8) {
                result = false;
                etPass.setError(getString(R.string.signup_error_passTooShort));
                tuiController.trackUsageValidationErrorEvent("pass-len");
                tuiController.showToast(R.string.signup_error_passTooShort, true,
                        TakseeUIController.MSGTYPE_ERROR);
            } else if (!ValidationUtils.validatePassComposition(pass)) {
                result = false;
                etPass.setError(getString(R.string.signup_error_passComposition));
                tuiController.trackUsageValidationErrorEvent("pass-composition");
                tuiController.showToast(R.string.signup_error_passComposition, true,
                        TakseeUIController.MSGTYPE_ERROR);
            }
        }
        return result;
    }

    /*******************************************************************************************
     *                                       ON TOUCH LISTENER
     *******************************************************************************************/
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Records that the country selection was opened whenever the prefix spinner is touched;
        // any touch event counts, not just a completed tap.
        if (view.getId() == R.id.signup2_spn_phonePrefix) {
            tuiController.trackUsageScene("a-CountrySelection");
        }
        return false;
    }

    /*******************************************************************************************
     * INTERFACE SignUpProcessCallback
     *******************************************************************************************/

    @Override
    public void onSignupError(final String errMsg, final boolean userAlreadyExists) {
        // Dismisses the dialog, re-enables the button and shows the server message. When the user
        // already exists it goes to login, passing the deep link data unless it is a referral-code
        // action, in which case null is passed.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                setProcessingSignup(false);
                tuiController.showToast(errMsg, true, TakseeUIController.MSGTYPE_ERROR);
                if (userAlreadyExists) {
                    DeeplinkData ddata = signupDLDdata;
                    if (ddata != null && ddata.isReferralCodeAction()) ddata = null;
                    tuiController.getNavigationController().goToLogin(ddata);
                }
            }
        });
    }

    @Override
    public void onSignupOk(final User user) {
        // A validated user gets a welcome alert, and home opens when the alert's action runs.
        // Otherwise the time of the code request is recorded and the confirmation code step opens.
        // The processing flag is not reset on this path.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (user.isValidated()) {
                    tuiController.showAlert(0, getString(R.string.login_ok, user.getName()),
                            TakseeUIController.MSGTYPE_INFO_OK,
                            new Runnable() {
                                @Override
                                public void run() {
                                    tuiController.getNavigationController().gotoHome();
                                }
                            });
                } else {
                    tuiController.getUiConfigManager().setLastValidationCodeRequestTS();
                    tuiController.getNavigationController().goToSignUpConfirmationCodeStep();
                }
            }
        });
    }
}
