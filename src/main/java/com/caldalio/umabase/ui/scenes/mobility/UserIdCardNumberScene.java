/*
 * Collects an identity document number and its type (DNI or passport) and sends them as extra user
 * info, either as one step of the user-profile requirements wizard or on its own during sign-up. A
 * tap on Next disables the buttons, checks that the number is not empty and then runs the update
 * on a background thread. The result comes back through the two callback methods, which switch to
 * the UI thread to stop the progress bar and either move on or re-enable the buttons and show the
 * error. Back and up both cancel the wizard when there is one, otherwise return to the previous
 * state.
 */
package com.caldalio.umabase.ui.scenes.mobility;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.mobility.ProcessUpdateExtraUserInfoCallback;
import com.caldalio.umabase.model.user.ExtraUserInfo;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.NamedObjectArraySpinnerAdapter;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqWizard;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileRequirementScene;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.NamedObject;
import com.caldalio.umabase.util.StringUtils;

public class UserIdCardNumberScene extends UserProfileRequirementScene implements INavigateUpCapableScene, IBackCapableScene, View.OnClickListener, ProcessUpdateExtraUserInfoCallback {
    private Button btnNext;
    private Button btnSkip;

    private TextView txtDocNumber;
    private ProgressBar progressBar;
    private Spinner spnDocType;
    private NamedObjectArraySpinnerAdapter adapter;

    public UserIdCardNumberScene(TakseeUIController tuiController, UserProfileReqWizard wizard) {
        super(tuiController, R.layout.scn_idcardnumber, R.string.idcard_title, 1, wizard);

        btnNext = findViewById(R.id.idcard_btn_next);
        btnNext.setOnClickListener(this);

        btnSkip = findViewById(R.id.idcard_btn_skip);
        View divider = findViewById(R.id.idcard_v_buttondivider);
        // Skip is wired only when the scene runs outside a wizard; inside the wizard the button
        // and its divider are hidden, so the wizard's own flow is the only way forward.
        if (wizard == null) {
            btnSkip.setOnClickListener(this);
        } else {
            divider.setVisibility(View.GONE);
            btnSkip.setVisibility(View.GONE);
        }

        progressBar = findViewById(R.id.idcard_progress);
        progressBar.setVisibility(View.INVISIBLE);

        txtDocNumber = findViewById(R.id.idcard_txt_docnumber);
        spnDocType = findViewById(R.id.idcard_spn_doctype);

        // Each spinner entry pairs a localized label with a fixed code, and _getSelectedDocType
        // returns the code ("DNI" or "Passport"), not the label, so the code is what is sent as
        // the card type.
        NamedObject[] dataToAdapter = new NamedObject[] { new NamedObject(getString(R.string.idcard_subtype_dni), "DNI"),
                                                          new NamedObject(getString(R.string.idcard_subtype_passport), "Passport") };
        adapter = new NamedObjectArraySpinnerAdapter(getContext(), R.layout.item_spinner_signup, dataToAdapter);
        adapter.setDropDownViewResource(R.layout.item_spinner_signup);
        spnDocType.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.idcard_btn_next) {
            _validateAndSend();

        } else if (view.getId() == R.id.idcard_btn_skip) {
            tuiController.getNavigationController().gotoSignUpIDCardNextStep();
        }
    }

    @Override
    public boolean onBack() {
        // Back is always consumed (returns true) and handled exactly like the up arrow.
        onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {
        if (getUserReqWizard() != null) {
            getUserReqWizard().cancelWizard();
        } else {
            tuiController.backToPrevState();
        }
    }

    private void _validateAndSend() {
        // Both buttons are disabled first so a second tap cannot start a parallel update; they are
        // re-enabled only on a validation failure or in the error callback.
        btnNext.setEnabled(false);
        btnSkip.setEnabled(false);

        final ExtraUserInfo extraUserInfo = new ExtraUserInfo();
        // The number is upper-cased and trimmed before validation, so input made only of spaces
        // counts as empty.
        extraUserInfo.setIdentityCard(txtDocNumber.getText().toString().toUpperCase().trim());
        extraUserInfo.setIdentityCardType(_getSelectedDocType());

        String error = _validateData(extraUserInfo);
        if (error == null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);

            final ProcessUpdateExtraUserInfoCallback callback = this;
            // The update runs off the UI thread and reports back through onUpdateExtraUserInfoOk
            // or onUpdateExtraUserInfoError on this scene.
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    tuiController.getAppController().getMobilityManager().updateExtraUserInfo(tuiController.getContext(),
                            extraUserInfo, callback);
                }
            });

        } else {
            tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);

            btnNext.setEnabled(true);
            btnSkip.setEnabled(true);
        }
    }

    private String _getSelectedDocType() {
        return ((NamedObject) spnDocType.getSelectedItem()).getObject().toString();
    }

    /**
     * Returns null when the data is valid, otherwise the localized message: the check throws with
     * its message and the catch turns that message into the return value. Only the document number
     * is checked.
     */
    private String _validateData(ExtraUserInfo extraUserInfo) {
        String error = null;

        try {
            if (StringUtils.isEmpty(extraUserInfo.getIdentityCard()))
                throw new Exception(getString(R.string.idcard_error_no_doc_number));

        } catch (Exception ex) {
            error = ex.getMessage();
        }

        return error;
    }

    @Override
    public void onUpdateExtraUserInfoOk(ExtraUserInfo userExtraInfo) {
        // On success the buttons stay disabled because the scene moves on, to the wizard's next
        // step or, outside a wizard, to the sign-up step that follows the ID card.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);

                tuiController.showToast(R.string.idcard_uploadok, true, TakseeUIController.MSGTYPE_INFO_OK);

                if (getUserReqWizard() != null)
                    getUserReqWizard().nextStep();
                else
                    tuiController.getNavigationController().gotoSignUpIDCardNextStep();
            }
        });
    }

    @Override
    public void onUpdateExtraUserInfoError(final String error) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);

                btnNext.setEnabled(true);
                btnSkip.setEnabled(true);

                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }
}
