/*
 * Collects the user's first name and surname during onboarding. Each field is prefilled from the
 * deeplink when it carries a non-empty value, else from the current user. A text watcher keeps
 * next enabled only while both fields hold non-blank text. Next validates, writes the trimmed
 * names onto the current user and saves them on a worker thread. It then opens the auth-code step
 * with the same deeplink data.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.text.Editable;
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

public class ImbOnboardingNameScene extends Scene implements IBackCapableScene, View.OnClickListener, TextWatcher {
    private final EditText etName;
    private final EditText etSurname;
    private final Button btnNext;
    private final DeeplinkData deeplinkData;

    public ImbOnboardingNameScene(TakseeUIController tuiController, DeeplinkData deeplinkData) {
        super(tuiController, R.layout.scn_imbonboard_name, 0, -1, 0, false, 16);

        this.deeplinkData = deeplinkData;

        btnNext = (Button) findViewById(R.id.imbonboard_name_btn_next);
        btnNext.setOnClickListener(this);
        // Disabled until _checkContinue below evaluates the prefilled text.
        btnNext.setEnabled(false);
        findViewById(R.id.imbonboard_name_img_back).setOnClickListener(this);

        etName = (EditText) findViewById(R.id.imbonboard_name_et_name);
        etSurname = (EditText) findViewById(R.id.imbonboard_name_et_surname);

        User user = tuiController.getCurrentUser();
        // Precedence is chosen per field: a deeplink with a first name but no last name gives the
        // name from the deeplink and the surname from the current user.
        if(deeplinkData!=null && StringUtils.isNoEmpty(deeplinkData.getFirstName())) {
            etName.setText(deeplinkData.getFirstName());
        }else if(user!=null){
            etName.setText(user.getName());
        }

        if(deeplinkData!=null && StringUtils.isNoEmpty(deeplinkData.getLastName())) {
            etSurname.setText(deeplinkData.getLastName());
        }else if(user!=null){
            etSurname.setText(user.getSurname());
        }

        // Listeners are attached after prefilling, so the explicit _checkContinue call sets the
        // initial button state.
        etName.addTextChangedListener(this);
        etSurname.addTextChangedListener(this);
        _checkContinue();
    }

    @Override
    public void onSceneLoadCompleted() {
        etName.requestFocus();
        tuiController.showSWKeyboard(etName, true);
    }

    @Override
    public boolean onBack() {
        tuiController.hideSWKeyboard();
        tuiController.backToPrevState();
        return true;
    }

    @Override
    public void onClick(View v) {
        tuiController.hideSWKeyboard();
        if(v.getId()==R.id.imbonboard_name_btn_next){
            _validateAndContinue();
        }else if(v.getId()==R.id.imbonboard_name_img_back){
            onBack();
        }
    }

    /**
     * Navigation goes ahead even when there is no current user; only the store step is skipped
     * then.
     */
    private void _validateAndContinue(){
        if(validateFields()) {
            _storeUserData();
            tuiController.getNavigationController()._gotoImbOnboardingAuthCode(deeplinkData);
        }
    }

    /**
     * Checks the name before the surname and stops at the first failure, so only one error toast
     * shows at a time.
     */
    private boolean validateFields() {
        boolean valid = true;
        if(ValidationUtils.isEmpty(etName.getText().toString())) {
            etName.setError(getString(R.string.signup_error_noName));
            tuiController.showToast(R.string.signup_error_noName, true, TakseeUIController.MSGTYPE_ERROR);
            valid=false;
        }
        if(valid && ValidationUtils.isEmpty(etSurname.getText().toString())) {
            etSurname.setError(getString(R.string.signup_error_noSurname));
            tuiController.showToast(R.string.signup_error_noSurname, true, TakseeUIController.MSGTYPE_ERROR);
            valid=false;
        }
        return valid;
    }

    /**
     * The in-memory user is updated synchronously; only the save runs on a worker thread. Any
     * failure there is swallowed, so a failed save is not reported.
     */
    private void _storeUserData(){
        final User finalUser = tuiController.getCurrentUser();
        if(finalUser!=null){
            finalUser.setName(etName.getText().toString().trim());
            finalUser.setSurname(etSurname.getText().toString().trim());

            AsyncUtils.execute(new Runnable() {
                public void run() {
                    try {
                        tuiController.getAppController().updateCurrentUserData(finalUser);
                    } catch (Throwable th) {
                        //NOP
                    }
                }
            });
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        _checkContinue();
    }

    /**
     * Whitespace counts as empty: a surname of "  " trims to length 0 and keeps next disabled.
     */
    private void _checkContinue(){
        boolean enabled = true;
        String name = etName.getText().toString();
        String surname = etSurname.getText().toString();
        if(name.trim().length()<=0 || surname.trim().length()<=0){
            enabled=false;
        }
        btnNext.setEnabled(enabled);
    }
}
