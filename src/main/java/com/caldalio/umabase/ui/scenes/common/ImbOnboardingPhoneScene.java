/*
 * Collects the international prefix and local phone number during onboarding, then hands the
 * deeplink data on to the phone-validation step. The constructor picks the starting prefix from
 * the deeplink, then from the stored user, then from a default string resource. It selects the
 * matching spinner entry and pre-fills the number the same way. Next validates the number, saves
 * the user and navigates. close() saves too, unless the scene was left through onBack, which sets
 * the cancelled flag. Saving runs the user update on a background thread and clears the validation
 * flags whenever the prefix or number changed.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.DeeplinkData;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.NamedObjectArraySpinnerAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.ComparationUtils;
import com.caldalio.umabase.util.NamedObject;
import com.caldalio.umabase.util.PhoneUtils;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.ValidationUtils;

public class ImbOnboardingPhoneScene extends Scene implements IBackCapableScene, View.OnClickListener, View.OnTouchListener {

    /**
     * Set only by onBack, so close() skips saving data the user backed away from.
     */
    private boolean cancelled;

    /**
     * Last prefix seen by the selection listener; a usage event is tracked only when a new
     * selection differs from it.
     */
    private String currentPrefix;

    private Spinner spnPhonePrefix;

    private EditText etPhone;

    private final DeeplinkData deeplinkData;

    public ImbOnboardingPhoneScene(final TakseeUIController tuiController, DeeplinkData deeplinkData) {
        super(tuiController, R.layout.scn_imbonboard_phone, 0, -1, 0, false, 16);
        this.deeplinkData = deeplinkData;

        this.findViewById(R.id.imbonboard_phone_btn_next).setOnClickListener(this);

        this.findViewById(R.id.imbonboard_phone_img_back).setOnClickListener(this);

        tuiController.showSWKeyboard(tuiController._getRootPanel());
        User user = tuiController.getCurrentUser();

        spnPhonePrefix = (Spinner) this.findViewById(R.id.imbonboard_phone_spn_phonePrefix);
        // Default used when neither the deeplink nor the user supplies a prefix.
        String selectedPrefix = getString(R.string.custom_defaultIntPrefix);
        if (deeplinkData != null && StringUtils.isNoEmpty(deeplinkData.getPrefixMobileNumber())) {
            selectedPrefix = deeplinkData.getPrefixMobileNumber();
            // Normalises a deeplink prefix to the "+" form, for example "0034" becomes "34" and
            // then "+34", "34" becomes "+34", and "+34" is left unchanged.
            if (selectedPrefix.startsWith("00")) {
                selectedPrefix = selectedPrefix.substring(2);
            }
            if (!selectedPrefix.startsWith("+")) {
                selectedPrefix = "+" + selectedPrefix;
            }
        } else if (user != null) {
            // The user's prefix is used only when the deeplink has none, and a null user prefix
            // keeps the default.
            if (user.getPhonePrefix() != null) {
                selectedPrefix = user.getPhonePrefix();
            }
        }
        // Stays 0 when no entry matches selectedPrefix; when several entries match, the last one
        // wins.
        int selectedPhonePrefixIdx = 0;
        String[] phonePrefixes = getContext().getResources().getStringArray(
                R.array.shared_phonePrefixes);
        NamedObject[] nPrefix = new NamedObject[phonePrefixes.length];
        for (int i = 0, l = phonePrefixes.length; i < l; i++) {
            nPrefix[i] = PhoneUtils.parsePhoneIntPrefix(phonePrefixes[i]);
            // Exact string comparison, so the match depends on toString() of the parsed entry
            // using the same "+" form built above.
            if (nPrefix[i].toString().equals(selectedPrefix)) {
                selectedPhonePrefixIdx = i;
            }
        }
        spnPhonePrefix.setAdapter(new NamedObjectArraySpinnerAdapter(getContext(), R.layout.item_spinner_signup, nPrefix));
        spnPhonePrefix.setSelection(selectedPhonePrefixIdx);
        spnPhonePrefix.setOnTouchListener(this);
        // Set before the listener is attached, so a selection callback for the preselected entry
        // compares equal and tracks no event.
        this.currentPrefix = selectedPrefix;
        spnPhonePrefix.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selected = parent.getItemAtPosition(position).toString();
                if (!selected.equals(currentPrefix)) {
                    tuiController.trackUsageEvent("Prefix selected", "Prefix",
                            PhoneUtils.getPhonePrefixAsNumber(selected));
                }
                currentPrefix = selected;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        etPhone = ((EditText) this.findViewById(R.id.imbonboard_phone_et_phone));
        // A non-empty deeplink number takes priority over the stored user's phone.
        if (deeplinkData != null && StringUtils.isNoEmpty(deeplinkData.getMobileNumber())) {
            etPhone.setText(deeplinkData.getMobileNumber());
        } else if (user != null) {
            etPhone.setText(user.getPhone());
        }

        TextView txtTOS = (TextView) this.findViewById(R.id.imbonboard_phone_txt_tos);
        // Joins four string resources with two anchors for privacy and terms, and
        // FROM_HTML_MODE_LEGACY turns the markup into styled, clickable spans.
        txtTOS.setText(HtmlCompat.fromHtml(new StringBuilder(256).append(getString(R.string.imb_onboard_phone_tos1))
                .append(" <font color='#02205a'>").append("<a href='imbric://privacy'>")
                .append(getString(R.string.imb_onboard_phone_privacy)).append("</a>")
                .append("</font>").append(" ")
                .append(getString(R.string.imb_onboard_phone_tos2))
                .append(" <font color='#02205a'>").append("<a href='imbric://tos'>")
                .append(getString(R.string.imb_onboard_phone_terms)).append("</a>")
                .append("</font> ").append(getString(R.string.imb_onboard_phone_tos3,
                        getString(R.string.app_name))).toString(),
                HtmlCompat.FROM_HTML_MODE_LEGACY));
        // Without LinkMovementMethod the anchor spans would show as links but not react to taps.
        txtTOS.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onBack() {
        // Marked before leaving, so the close() that follows does not save the typed number.
        cancelled = true;
        tuiController.hideSWKeyboard();
        tuiController.backToPrevState();
        return true;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click handled here, whichever view was tapped.
        tuiController.hideSWKeyboard();
        if (v.getId() == R.id.imbonboard_phone_img_back) {
            this.onBack();
        } else if (v.getId() == R.id.imbonboard_phone_btn_next) {
            _trackEvent("Onboarding_button_mobile_clic");
            _validateAndContinue();
        }
    }

    private void _validateAndContinue() {
        // Nothing is saved and the scene stays open when validation fails; saving happens before
        // navigating.
        if (this.validateFields()) {
            this._storeUserData();
            this.tuiController.getNavigationController().
                    _gotoImbOnboardingValidatePhone(deeplinkData);
        }
    }

    private boolean validateFields() {
        // The raw text is validated here, while _storeUserData saves the trimmed text.
        final String digits = etPhone.getText().toString();
        boolean valid = ValidationUtils.validateLocalPhone(digits);
        if (!valid) {
            // A failure is shown three ways: an inline field error, a tracked validation event and
            // an error toast.
            etPhone.setError(getString(R.string.signup_error_badPhone));
            tuiController.trackUsageValidationErrorEvent("phone");
            tuiController.showToast(R.string.signup_error_badPhone, true, TakseeUIController.MSGTYPE_ERROR);
        }

        return valid;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.imbonboard_phone_spn_phonePrefix) {
            tuiController.trackUsageScene("a-CountrySelection");
        }
        // Returning false leaves the touch to the spinner, so it still opens its dropdown after
        // the tracking call.
        return false;
    }

    @Override
    public void close() {
        if (!cancelled) {
            this._storeUserData();
        }
    }

    private void _storeUserData() {
        // With no current user, a new User is built and filled in. The old prefix and number are
        // read first so that any change can be detected.
        User user = tuiController.getCurrentUser();
        if (user == null) {
            user = new User();
        }
        String oldPhonePrefix = user.getPhonePrefix();
        String oldPhone = user.getPhone();
        user.setPhone(etPhone.getText().toString().trim());
        user.setPhonePrefix(spnPhonePrefix.getSelectedItem().toString());
        // A changed phone number needs a fresh validation
        if (!ComparationUtils.equalStrings(oldPhonePrefix, user.getPhonePrefix())
                || !ComparationUtils.equalStrings(oldPhone, user.getPhone())) {
            // A changed number clears the validated and temporary-login flags and, on a background
            // thread, resets the last validation-code request timestamp; any Throwable there is
            // swallowed.
            user.setValidated(false);
            user.setTempIsLogin(false);
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        tuiController.getUiConfigManager().resetLastValidationCodeRequestTS();
                    } catch (Throwable t) {
                    }
                }
            });
        }
        // Final copy so the anonymous Runnable can capture it. The update runs off the UI thread
        // and any Throwable is ignored, so the scene never learns of a failed save.
        final User userFin = user;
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

    @Override
    public void onSceneLoadCompleted() {
        // Runs once the scene has loaded, moving focus to the number field and showing the
        // keyboard for it.
        etPhone.requestFocus();
        tuiController.showSWKeyboard(etPhone, true);
    }
}
