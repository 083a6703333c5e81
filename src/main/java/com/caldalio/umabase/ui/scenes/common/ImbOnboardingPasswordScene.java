/*
 * Lets the user choose a password during onboarding. On each text change, _checkPass checks four
 * requirements: at least 8 characters, an uppercase letter, a lowercase letter, and a number or
 * symbol. It sets each requirement's label colour and check icon, turns the field red while any
 * check fails, and enables next only when all pass. Next then runs validateFields, which also
 * rejects leading or trailing spaces, checks composition through validatePassComposition and logs
 * a tracking event for each failure. After that the password is stored on a worker thread and the
 * name step opens with the same deeplink data.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.DeeplinkData;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.SceneAnimationUtils;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.ValidationUtils;

public class ImbOnboardingPasswordScene extends Scene implements IBackCapableScene, View.OnClickListener, TextWatcher {
    private final EditText etPass;
    private final ImageView imgViewPass;
    private final Button btnNext;
    private final ImageView imgReqUpper;
    private final ImageView imgReqLower;
    private final ImageView imgReqLen;
    private final ImageView imgReqNumberOsSpecial;
    /**
     * Label colours for met and unmet requirements, resolved once in the constructor.
     */
    private final int reqOkColor;
    private final int reqErrorColor;
    private final TextView txtReqLen;
    private final TextView txtReqLower;
    private final TextView txtReqUpper;
    private final TextView txtReqNumberOsSpecial;
    private final DeeplinkData deeplinkData;

    public ImbOnboardingPasswordScene(TakseeUIController tuiController, DeeplinkData deeplinkData) {
        super(tuiController, R.layout.scn_imbonboard_pass, 0, -1, 0, false, 16);

        this.deeplinkData = deeplinkData;

        btnNext = (Button) findViewById(R.id.imbonboard_pass_btn_next);
        btnNext.setOnClickListener(this);
        // Stays disabled until _checkPass finds every requirement met.
        btnNext.setEnabled(false);

        reqOkColor = tuiController.getColor(R.color.text_mid_light);
        reqErrorColor = tuiController.getColor(R.color.text_mid_dark);

        findViewById(R.id.imbonboard_pass_img_back).setOnClickListener(this);
        etPass = (EditText) findViewById(R.id.imbonboard_pass_et_pass);

        etPass.addTextChangedListener(this);
        imgViewPass = (ImageView) findViewById(R.id.imbonboard_pass_img_viewpass);
        imgViewPass.setOnClickListener(this);

        imgReqUpper = (ImageView) findViewById(R.id.imbonboard_pass_img_uppercase);
        txtReqUpper = (TextView) findViewById(R.id.imbonboard_pass_lbl_uppercase);
        imgReqLower = (ImageView) findViewById(R.id.imbonboard_pass_img_lowercase);
        txtReqLower = (TextView) findViewById(R.id.imbonboard_pass_lbl_lowercase);
        imgReqLen = (ImageView) findViewById(R.id.imbonboard_pass_img_len);
        txtReqLen = (TextView) findViewById(R.id.imbonboard_pass_lbl_len);
        imgReqNumberOsSpecial = (ImageView) findViewById(R.id.imbonboard_pass_img_specialornumber);
        txtReqNumberOsSpecial = (TextView) findViewById(R.id.imbonboard_pass_lbl_specialornumber);

        // The watcher only fires on text changes, so every requirement starts shown as unmet with
        // its icon hidden.
        _updatePassRequisite(false, txtReqLower, imgReqLower);
        _updatePassRequisite(false, txtReqUpper, imgReqUpper);
        _updatePassRequisite(false, txtReqNumberOsSpecial, imgReqNumberOsSpecial);
        _updatePassRequisite(false, txtReqLen, imgReqLen);
    }

    @Override
    public void onSceneLoadCompleted() {
        etPass.requestFocus();
        tuiController.showSWKeyboard(etPass, true);
    }

    @Override
    public boolean onBack() {
        tuiController.hideSWKeyboard();
        tuiController.backToPrevState();
        return true;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.imbonboard_pass_btn_next){
            tuiController.hideSWKeyboard();
            // Tracked before validation, so the event is recorded even when the password is then
            // rejected.
            _trackEvent("Onboarding_button_password_clic");
            _validateAndContinue();
        }else if(v.getId()==R.id.imbonboard_pass_img_back){
            tuiController.hideSWKeyboard();
            onBack();
        } else if(v.getId()==R.id.imbonboard_pass_img_viewpass){
            passVisible=!passVisible;
            imgViewPass.setImageResource(passVisible?R.drawable.ic_view_fill:R.drawable.ic_view);
            etPass.setInputType(passVisible?InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPass.setSelection(etPass.getText().length());
        }
    }

    private void _validateAndContinue(){
        if(validateFields()) {
            _storeUserData();
            tuiController.getNavigationController()._gotoImbOnboardingName(deeplinkData);
        }
    }

    /**
     * The first failing check is the only one reported. For example, " abcdefgh" fails the spaces
     * check before length or composition are tested.
     */
    private boolean validateFields() {
        boolean valid = false;
        String password = etPass.getText().toString();
        if(password.length()==0) {
            etPass.setError(getString(R.string.signup_error_badPass));
            tuiController.trackUsageValidationErrorEvent("pass-empty");
            tuiController.showToast(R.string.signup_error_badPass, true, TakseeUIController.MSGTYPE_ERROR);
        }else if(!password.equals(password.trim())) {
            etPass.setError(getString(R.string.signup_error_passIncludesEspaces));
            tuiController.trackUsageValidationErrorEvent("pass-emptySpaces");
            tuiController.showToast(R.string.signup_error_passIncludesEspaces, true, TakseeUIController.MSGTYPE_ERROR);
        }else if(password.length()<8) {
            etPass.setError(getString(R.string.signup_error_passTooShort));
            tuiController.trackUsageValidationErrorEvent("pass-len");
            tuiController.showToast(R.string.signup_error_passTooShort, true, TakseeUIController.MSGTYPE_ERROR);
        }else if(!ValidationUtils.validatePassComposition(password)){
            etPass.setError(getString(R.string.signup_error_passComposition));
            tuiController.trackUsageValidationErrorEvent("pass-composition");
            tuiController.showToast(R.string.signup_error_passComposition, true, TakseeUIController.MSGTYPE_ERROR);
        }else{
            valid=true;
        }
        return valid;
    }

    private void _storeUserData(){
        AsyncUtils.execute(new Runnable() {
            public void run() {
                // The field text is read when the Runnable runs, not when next was pressed.
                tuiController.getAppController().getCommonBookingManager().setCurrentUserPassword(etPass.getText().toString().trim(), true);
            }
        });
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        _checkPass();
    }

    /**
     * Every requirement is evaluated and its row updated on each call, even after one has failed.
     * For example, "Abcdefg1" meets all four and enables next, while "abc" fails length and
     * uppercase and leaves next disabled.
     */
    private void _checkPass(){
        String pass = etPass.getEditableText().toString();
        boolean allOk = true;
        boolean ok;

        ok = pass.length()>=8;
        allOk=allOk && ok;
        _updatePassRequisite(ok, txtReqLen, imgReqLen);

        ok = ValidationUtils.validatePass_upperCase(pass);
        allOk=allOk && ok;
        _updatePassRequisite(ok, txtReqUpper, imgReqUpper);

        ok = ValidationUtils.validatePass_lowerCase(pass);
        allOk=allOk && ok;
        _updatePassRequisite(ok, txtReqLower, imgReqLower);

        ok = ValidationUtils.validatePass_numbersOrSymbols(pass);
        allOk=allOk && ok;
        _updatePassRequisite(ok, txtReqNumberOsSpecial, imgReqNumberOsSpecial);

        etPass.setTextColor(tuiController.getColor(allOk?R.color.text_mid_dark:R.color.booking_red));
        btnNext.setEnabled(allOk);
    }

    private boolean passVisible=false;
    /**
     * The icon animates only on the change from hidden to visible, so later keystrokes that keep a
     * requirement met do not animate it again.
     */
    private void _updatePassRequisite(boolean reqCompleted, TextView txtReq, ImageView imgReq){
        if(reqCompleted){
            txtReq.setTextColor(reqOkColor);
            if(imgReq.getVisibility()!=View.VISIBLE) {
                imgReq.setVisibility(View.VISIBLE);
                SceneAnimationUtils.animateContentUpdated(imgReq);
            }
        }else{
            txtReq.setTextColor(reqErrorColor);
            imgReq.setVisibility(View.INVISIBLE);
        }
    }
}
