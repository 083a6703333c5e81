/*
 * Lets the user edit their postal address, either as one step of a profile requirements wizard or
 * on its own. The constructor fills four text fields from the current user. A button click trims
 * the input, checks that no field is empty and sends the values through the mobility manager on a
 * background thread. That manager reports back through onUpdateExtraUserInfoOk or
 * onUpdateExtraUserInfoError, and both post their UI work to the UI thread. Whether a wizard is
 * present decides which button is shown and where back navigation and success lead.
 */
package com.caldalio.umabase.ui.scenes.mobility;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.mobility.ProcessUpdateExtraUserInfoCallback;
import com.caldalio.umabase.model.user.ExtraUserInfo;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqWizard;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileRequirementScene;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.StringUtils;

public class UserPostalAddressScene extends UserProfileRequirementScene implements INavigateUpCapableScene,
        IBackCapableScene, View.OnClickListener, ProcessUpdateExtraUserInfoCallback {

    private ProgressBar progressBar;
    private TextView txtStreet;
    private TextView txtDoor;
    private TextView txtCity;
    private TextView txtPostalCode;
    /**
     * These initializers run right after the superclass constructor returns and before the
     * constructor body, so both buttons are resolved before the visibility switch below uses them.
     */
    private Button btnNext = (Button) findViewById(R.id.userpostaladdress_btn_next);
    private Button btnSave = (Button) findViewById(R.id.userpostaladdress_btn_save);

    public UserPostalAddressScene(TakseeUIController tuiController, UserProfileReqWizard reqWizard) {
        super(tuiController, R.layout.scn_userpostaladdress, R.string.userpostaladdress_title, 1,
                reqWizard);

        View vBtnDiv = findViewById(R.id.userpostaladdress_v_buttondivider);
        // Without a wizard the scene is a plain edit screen that shows only the save button;
        // inside a wizard only the next button is shown. Only the visible button gets this scene
        // as its click listener.
        if (reqWizard == null) {
            btnSave.setOnClickListener(this);
            vBtnDiv.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);
        } else {
            btnNext.setOnClickListener(this);
            vBtnDiv.setVisibility(View.GONE);
            btnSave.setVisibility(View.GONE);
        }

        progressBar = (ProgressBar) findViewById(R.id.userpostaladdress_progress);
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so showing it later does
        // not shift the form.
        progressBar.setVisibility(View.INVISIBLE);

        txtStreet = (TextView) findViewById(R.id.userpostaladdress_txt_street);
        txtDoor = (TextView) findViewById(R.id.userpostaladdress_txt_door);
        txtPostalCode = (TextView) findViewById(R.id.userpostaladdress_txt_postalcode);
        txtCity = (TextView) findViewById(R.id.userpostaladdress_txt_city);

        // With no current user the fields stay empty, and a submit then fails validation on the
        // street field.
        User currUser = tuiController.getCurrentUser();
        if (currUser != null) {
            txtStreet.setText(currUser.getAddressStreet());
            txtDoor.setText(currUser.getAddressHouseNumber());
            txtPostalCode.setText(currUser.getAddressZipCode());
            txtCity.setText(currUser.getAddressCity());
        }
    }

    @Override
    public boolean onBack() {
        // Always returns true, so the back press is treated as handled here and ends in the same
        // place as navigating up.
        onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {
        // Inside a wizard, leaving this step cancels the whole wizard instead of returning to the
        // previous state.
        if (getUserReqWizard() != null) {
            getUserReqWizard().cancelWizard();
        } else {
            tuiController.backToPrevState();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.userpostaladdress_btn_next) {
            _validateAndSend();
        } else if (view.getId() == R.id.userpostaladdress_btn_save) {
            _validateAndSend();
        }
    }

    /**
     * Both buttons are disabled first to block a second submission. They are enabled again on a
     * validation error or in onUpdateExtraUserInfoError, but not on success, because the scene
     * then navigates away.
     */
    private void _validateAndSend() {
        btnNext.setEnabled(false);
        btnSave.setEnabled(false);

        final ExtraUserInfo extraUserInfo = new ExtraUserInfo();
        extraUserInfo.setAddressStreet(txtStreet.getText().toString().trim());
        // Only the house number is upper-cased, for example " 12b " is sent as "12B".
        extraUserInfo.setAddressHouseNumber(txtDoor.getText().toString().trim().toUpperCase());
        extraUserInfo.setAddressZipCode(txtPostalCode.getText().toString().trim());
        extraUserInfo.setAddressCity(txtCity.getText().toString().trim());

        // Keeps a reference to this scene for the anonymous Runnable, where this would mean the
        // Runnable.
        final UserPostalAddressScene callback = this;

        final String postalAddressError = _validateAddress(extraUserInfo);
        if (postalAddressError == null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            // The update call runs off the UI thread. Its result arrives through the callback
            // methods below, which switch back with runOnUIThread before touching views.
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    tuiController.getAppController().getMobilityManager()
                            .updateExtraUserInfo(tuiController.getContext(), extraUserInfo, callback);
                }
            });
        } else {
            tuiController.showToast(postalAddressError, true, TakseeUIController.MSGTYPE_ERROR);
            btnNext.setEnabled(true);
            btnSave.setEnabled(true);
        }
    }

    /**
     * Returns the message for the first empty field, checked in the order street, door, postal
     * code, city, or null when all are filled. The exceptions only carry that message to the
     * catch. For example, an empty street and an empty city yield only the street message.
     */
    private String _validateAddress(ExtraUserInfo extraUserInfo) {
        try {
            if (StringUtils.isEmpty(extraUserInfo.getAddressStreet())) {
                throw new Exception(getString(R.string.userpostaladdress_error_no_street));
            }
            if (StringUtils.isEmpty(extraUserInfo.getAddressHouseNumber())) {
                throw new Exception(getString(R.string.userpostaladdress_error_no_door));
            }
            if (StringUtils.isEmpty(extraUserInfo.getAddressZipCode())) {
                throw new Exception(getString(R.string.userpostaladdress_error_no_postalcode));
            }
            if (StringUtils.isEmpty(extraUserInfo.getAddressCity())) {
                throw new Exception(getString(R.string.userpostaladdress_error_no_city));
            }
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Copies the saved address onto the in-memory current user and persists that user on a
     * background thread. The progress reset, the toast and the navigation are posted to the UI
     * thread.
     */
    @Override
    public void onUpdateExtraUserInfoOk(ExtraUserInfo extraUserInfo) {
        final User currUser = tuiController.getCurrentUser();
        // If either the user or the returned info is null, the local copy is not updated, but the
        // UI still reports success and navigates.
        if (currUser != null && extraUserInfo != null) {
            currUser.setAddressCity(extraUserInfo.getAddressCity());
            currUser.setAddressHouseNumber(extraUserInfo.getAddressHouseNumber());
            currUser.setAddressStreet(extraUserInfo.getAddressStreet());
            currUser.setAddressZipCode(extraUserInfo.getAddressZipCode());
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    tuiController.getAppController().getPersistenceManager().saveCurrentUser(currUser);
                }
            });
        }

        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);
                tuiController.showToast(R.string.idcard_uploadok, true, TakseeUIController.MSGTYPE_INFO_OK);

                // In a wizard, success moves to the next step; otherwise it returns to the
                // previous state.
                if (getUserReqWizard() != null) {
                    getUserReqWizard().nextStep();
                } else {
                    tuiController.backToPrevState();
                }
            }
        });
    }

    /**
     * Resets the progress bar and enables the buttons again so the user can correct the input and
     * retry. The error text is shown as given.
     */
    @Override
    public void onUpdateExtraUserInfoError(final String error) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);
                btnNext.setEnabled(true);
                btnSave.setEnabled(true);
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }
}
