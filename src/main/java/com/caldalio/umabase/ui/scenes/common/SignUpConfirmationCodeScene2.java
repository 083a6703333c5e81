/*
 * Drives the sign-up screen where the user types the validation code sent to their phone, asks for
 * a new code, or corrects the phone number first. Each request opens a ProgressDialog, runs on an
 * AsyncUtils background task and ends in one of the callback methods, which post to the UI thread
 * to dismiss the dialog and show a toast or alert. After a code is requested, a SceneRefresher
 * thread is started with a one-second period, and refresh shows the seconds left in a 90-second
 * window measured from lastCodeRequestTS, a timestamp kept both in this scene and in the UI config
 * manager. close, pauseScene and resumeScene stop and restart that thread around the scene's
 * lifecycle.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.RequestSendValidationCodeProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.UpdateUserDataProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.ValidateUserProcessCallback;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.UIController;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.NamedObjectArraySpinnerAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.SceneRefresher;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.ComparationUtils;
import com.caldalio.umabase.util.NamedObject;
import com.caldalio.umabase.util.PhoneUtils;

public class SignUpConfirmationCodeScene2 extends Scene implements INavigateUpCapableScene, View.OnClickListener, RequestSendValidationCodeProcessCallback, ValidateUserProcessCallback, IBackCapableScene {
    /**
     * Length of the countdown window after a code request: 90 * 1000 = 90000 ms, shown to the user
     * as 90 seconds counting down.
     */
    private final static long COUNTDOWN_TO_CALL_MS = 90 * 1000;
    private ProgressDialog progressDialog;
    private EditText etCode;
    private View vCountdownHeader;
    private TextView txtCountdown;
    /**
     * Time of the last code request in milliseconds, or 0 after a failed request; volatile because
     * it is written from the background request task and read in refresh.
     */
    private volatile long lastCodeRequestTS;
    /**
     * Only one refresher thread exists at a time; null means no countdown is running.
     */
    private Thread refresherThread;
    private SceneRefresher refresher;
    /**
     * Set when pauseScene stops a running countdown, so resumeScene knows whether to restart it.
     */
    private volatile boolean pausedRefresher = false;
    /**
     * Set in close; after that refresh only stops the countdown, and pause and resume no longer
     * restart it.
     */
    private volatile boolean closing = false;
    private ViewGroup framePhoneConfirm;
    private EditText etPhone;
    private Spinner spnPhonePrefix;
    private String currentPrefix;

    public SignUpConfirmationCodeScene2(UIController uiController) {
        super(uiController, R.layout.scn_signupcode2, R.string.signup2_codetitle, 1, 0, true);

        // The header shows prefix and number joined with no separator; with no current user the
        // header keeps its layout text.
        User user = tuiController.getCurrentUser();
        if (user != null) {
            TextView txtHeader = (TextView) findViewById(R.id.signup_txt_header);
            txtHeader.setText(getString(R.string.signup_confcode_header, user.getPhonePrefix() + user.getPhone()));
        }

        framePhoneConfirm = (ViewGroup) findViewById(R.id.signup_frame_phoneconfirm);
        // The overlay starts hidden; its visibility is what onNavigateUp checks to choose between
        // closing it and leaving the scene.
        framePhoneConfirm.setVisibility(View.INVISIBLE);

        findViewById(R.id.signup_img_codehelp).setOnClickListener(this);
        findViewById(R.id.signup_btn_validate).setOnClickListener(this);
        etCode = (EditText) findViewById(R.id.signup_et_code);
        vCountdownHeader = findViewById(R.id.signup_txt_countdown_header);
        txtCountdown = (TextView) findViewById(R.id.signup_txt_countdown);

        // The countdown views stay hidden until the first refresh with time left makes them
        // visible.
        vCountdownHeader.setVisibility(View.INVISIBLE);
        txtCountdown.setVisibility(View.INVISIBLE);

        // The saved timestamp picks one of three cases: a timestamp of 0 also passes the 10-minute
        // test and requests a code at once, under 90 seconds old resumes the countdown, and
        // anything in between does nothing until the user acts.
        lastCodeRequestTS = tuiController.getUiConfigManager().getLastValidationCodeRequestTS();

        // A new code is requested automatically when the last request is older than 10 minutes
        if (System.currentTimeMillis() > (lastCodeRequestTS + 10 * 60 * 1000L)) {
            _processRequestSendValidationCode();
        } else if (lastCodeRequestTS > 0 && (lastCodeRequestTS + COUNTDOWN_TO_CALL_MS) > System.currentTimeMillis()) {
            _startCountdown();
        }
    }

    @Override
    public void onNavigateUp() {
        // While the phone overlay is open, up and back only close it; the scene is left only when
        // the overlay is hidden.
        if (framePhoneConfirm.getVisibility() == View.VISIBLE) {
            _closePhoneConfirmationOverlay();
        } else {
            tuiController.backToPrevState();
        }
    }

    @Override
    public boolean onBack() {
        // Returns true so the back press is reported as handled after onNavigateUp has run.
        onNavigateUp();
        return true;
    }

    @Override
    public void onClick(View view) {
        tuiController.hideSWKeyboard();

        if (view.getId() == R.id.signup_img_codehelp) {
            _showPhoneConfirmationOverlay();
        } else if (view.getId() == R.id.signup_btn_validate) {
            _processValidationCode();
        }
    }

    /**
     * Shows an overlay to re-enter and confirm the phone number and then re-send the validation code.
     */
    private void _showPhoneConfirmationOverlay() {
        final User user = tuiController.getCurrentUser();

        // Each time the overlay opens, the spinner and phone field are rebuilt from the current
        // user's saved values, so edits from an earlier opening are not kept.
        framePhoneConfirm.setVisibility(View.VISIBLE);
        setSceneName(R.string.signup2_codetitle);

        spnPhonePrefix = (Spinner) findViewById(R.id.signup2_spn_phonePrefix);
        String prefix = user.getPhonePrefix();
        String[] phonePrefixes = getContext().getResources().getStringArray(R.array.shared_phonePrefixes);
        NamedObject[] prefixes = new NamedObject[phonePrefixes.length];
        int i = 0;
        int selectedPos = 0;
        // Each resource entry is parsed into a NamedObject; the entry whose text equals the user's
        // prefix becomes the selection, and if none matches, position 0 stays selected.
        for (String phonePrefix : phonePrefixes) {
            prefixes[i] = PhoneUtils.parsePhoneIntPrefix(phonePrefix);

            if (prefixes[i].toString().equals(prefix)) {
                selectedPos = i;
            }

            i++;
        }
        NamedObjectArraySpinnerAdapter adapter = new NamedObjectArraySpinnerAdapter(getContext(), R.layout.item_spinner_signup, prefixes);
        spnPhonePrefix.setAdapter(adapter);
        spnPhonePrefix.setSelection(selectedPos);
        currentPrefix = prefix;

        spnPhonePrefix.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                currentPrefix = adapter.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        etPhone = (EditText) findViewById(R.id.signup2_et_phone);
        etPhone.setText(user.getPhone());

        // The trimmed number and selected prefix are compared with the user's saved values: if
        // both are unchanged only a new code is requested, otherwise the user is updated first and
        // the code is requested after the server accepts the update.
        findViewById(R.id.signup2_btn_resendcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phonePrefix = spnPhonePrefix.getSelectedItem().toString();
                String phone = etPhone.getText().toString().trim();

                if (ComparationUtils.equalStrings(phone, user.getPhone()) && ComparationUtils.equalStrings(phonePrefix, user.getPhonePrefix())) {
                    _closePhoneConfirmationOverlay();
                    _processRequestSendValidationCode();
                } else {
                    _updateUserAndSendValidationCode(phonePrefix, phone);
                }
            }
        });
    }

    private void _closePhoneConfirmationOverlay() {
        framePhoneConfirm.setVisibility(View.INVISIBLE);
        // The scene title is set to the resend-code string whenever the overlay closes.
        setSceneName(R.string.signup_resendcode);
        tuiController.hideSWKeyboard();
    }

    /**
     * Starts a Thread in background to validate the user validation code.
     */
    private void _processValidationCode() {
        // Nothing is sent and no dialog is shown when the code field is empty.
        if (validateFields()) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.common_sendingRequest));
            progressDialog.show();

            final String code = etCode.getText().toString().trim();
            // The scene is captured as the callback because inside the anonymous Runnable this
            // refers to the Runnable.
            final ValidateUserProcessCallback callback = this;

            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // The result arrives in onValidateUserOk or onValidateUserError.
                    tuiController.getAppController().getCommonBookingManager().processValidateUser(callback, getContext(), code);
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

        // Only emptiness is checked; a code made of spaces counts as empty because of the trim.
        if (etCode.getText().toString().trim().length() == 0) {
            error = getString(R.string.signup_error_requiredField);
        }

        if (error != null) {
            etCode.setError(error);
            tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
        }

        return error == null;
    }

    /**
     * Starts a Thread in background to request a new validation code.
     */
    private void _processRequestSendValidationCode() {
        // A new dialog replaces the field's reference; the callbacks dismiss whichever dialog the
        // field holds when they run.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.common_sendingRequest));
        progressDialog.show();

        final RequestSendValidationCodeProcessCallback callback = this;

        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The timestamp is recorded in the config manager and in the field before the
                // request is sent, so the constructor's 10-minute check sees it on the next visit.
                tuiController.getUiConfigManager().setLastValidationCodeRequestTS();
                lastCodeRequestTS = System.currentTimeMillis();

                tuiController.getAppController().getCommonBookingManager().processResendUserValidationCode(callback, getContext());

                // The countdown is started once the resend call returns; if
                // onRequestSendValidationCodeError has set lastCodeRequestTS to 0, refresh takes
                // its else branch and stops it again.
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        _startCountdown();
                    }
                });
            }
        });
    }

    /**
     * Starts a Thread in background to update the user phone data and then request a new validation code.
     */
    private void _updateUserAndSendValidationCode(final String phonePrefix, final String phoneNumber) {
        // The overlay is closed before anything is sent, so it stays closed whether the update
        // succeeds or fails.
        _closePhoneConfirmationOverlay();

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.common_sendingRequest));
        progressDialog.show();

        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {

                // The old values are kept so onUserUpdateError can put them back on the shared
                // current-user object.
                final User user = tuiController.getCurrentUser();
                final String oldPhonePrefix = user.getPhonePrefix();
                final String oldPhone = user.getPhone();

                // The new prefix and number are set on the current user before the update request
                // is sent, and put back if the server refuses them.
                user.setPhonePrefix(phonePrefix);
                user.setPhone(phoneNumber);

                tuiController.getAppController().getCommonBookingManager().processUpdateUserData(getContext(), user, new UpdateUserDataProcessCallback() {
                    @Override
                    public void onUserUpdatedOK(User user) {
                        tuiController.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // This dialog is dismissed before
                                // _processRequestSendValidationCode opens its own one for the code
                                // request.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                // The header is rewritten with the new prefix and number, joined
                                // as in the constructor.
                                TextView txtHeader = (TextView) findViewById(R.id.signup_txt_header);
                                txtHeader.setText(getString(R.string.signup_confcode_header, phonePrefix + phoneNumber));
                                _processRequestSendValidationCode();
                            }
                        });
                    }

                    @Override
                    public void onUserUpdateError(final String message) {
                        // The restore runs on the callback's thread, before the UI post.
                        user.setPhonePrefix(oldPhonePrefix);
                        user.setPhone(oldPhone);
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
                });
            }
        });
    }

    @Override
    public void onRequestSendValidationCodeError(final String message) {
        // The stored timestamp is reset on a background task; any throwable from the reset is
        // swallowed inside that task.
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    tuiController.getUiConfigManager().resetLastValidationCodeRequestTS();
                } catch (Throwable ex1) {
                }
            }
        });

        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Zeroing the field makes the next refresh stop the countdown.
                lastCodeRequestTS = 0;
                tuiController.showToast(message, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

    @Override
    public void onRequestSendValidationOk(User user) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                tuiController.showToast(R.string.signup_msg_validationCodeSentOK, true, TakseeUIController.MSGTYPE_INFO_OK);
            }
        });
    }

    @Override
    public void onValidateUserOk(User user) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // The Runnable given to showAlert is what goes to the home screen; the scene does
                // not navigate away here.
                tuiController.showAlert(R.string.signup_title, getString(R.string.signup_msg_userValidatedOK), TakseeUIController.MSGTYPE_INFO_OK, new Runnable() {
                    @Override
                    public void run() {
                        tuiController.getNavigationController().gotoHome();
                    }
                });
            }
        });
    }

    @Override
    public void onValidateUserError(final String message) {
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

    private void _startCountdown() {
        // Calling this while a countdown runs does nothing, so a repeated request does not start a
        // second refresher thread.
        if (refresherThread == null) {
            // The 1000 ms period matches the whole-second countdown text built in refresh.
            refresher = new SceneRefresher(this, 1000L);
            refresherThread = new Thread(refresher, "Validate code scene refresher");
            refresherThread.start();
        }
    }

    private void _stopCountdown() {
        if (refresherThread != null) {
            // The refresher is stopped and its thread interrupted, ignoring any exception from
            // interrupt; clearing both fields lets _startCountdown create a fresh thread later.
            refresher.stop();
            try {
                refresherThread.interrupt();
            } catch (Exception ignored) {
            }

            refresher = null;
            refresherThread = null;
        }

        // The countdown views are hidden even when no thread was running.
        vCountdownHeader.setVisibility(View.INVISIBLE);
        txtCountdown.setVisibility(View.INVISIBLE);
    }

    @Override
    public void close() {
        super.close();
        // closing is set before _stopCountdown, so a refresh still in progress only stops the
        // countdown.
        closing = true;
        _stopCountdown();
    }

    @Override
    public void pauseScene() {
        // A countdown is remembered only if one is running and the scene is not closing; it is
        // stopped in every case.
        if (refresherThread != null && !closing) {
            pausedRefresher = true;
        }
        _stopCountdown();
    }

    @Override
    public void resumeScene() {
        if (pausedRefresher && !closing) {
            // The timestamp is reloaded from the config manager, and the countdown restarts only
            // if the 90-second window has not yet passed.
            lastCodeRequestTS = tuiController.getUiConfigManager().getLastValidationCodeRequestTS();
            if (lastCodeRequestTS > 0 && (lastCodeRequestTS + COUNTDOWN_TO_CALL_MS) > System.currentTimeMillis()) {
                _startCountdown();
            }
        }
    }

    @Override
    public void refresh() {
        long ts = System.currentTimeMillis();

        if (!closing && lastCodeRequestTS > 0 && (lastCodeRequestTS + COUNTDOWN_TO_CALL_MS) > ts) {
            // Remaining whole seconds, truncated: with lastCodeRequestTS + 90000 - ts = 45500 ms,
            // s is 45 and the text reads 45 plus the plural seconds string; with 900 ms left s is
            // 0 and the countdown stops.
            final long s = ((lastCodeRequestTS + COUNTDOWN_TO_CALL_MS) - ts) / 1000L;

            if (s < 1) {
                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        _stopCountdown();
                    }
                });
            } else {
                final StringBuilder sb = new StringBuilder(16);
                sb.append(s);
                sb.append(' ');

                // The singular string is used only when exactly 1 second is left.
                if (s == 1) {
                    sb.append(getString(R.string.common_second));
                } else {
                    sb.append(getString(R.string.common_seconds));
                }

                tuiController.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The views are made visible on the first tick that has time left.
                        if (vCountdownHeader.getVisibility() != View.VISIBLE) {
                            vCountdownHeader.setVisibility(View.VISIBLE);
                            txtCountdown.setVisibility(View.VISIBLE);
                        }

                        txtCountdown.setText(sb.toString());
                    }
                });
            }
        } else {
            // Once the window has passed, the timestamp is 0, or the scene is closing, the
            // countdown is stopped and its views hidden.
            tuiController.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    _stopCountdown();
                }
            });
        }
    }
}
