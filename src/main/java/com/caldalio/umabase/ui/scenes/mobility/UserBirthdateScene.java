/*
 * Collects the user's birth date with a date picker and sends it as ExtraUserInfo through the
 * mobility manager off the UI thread. The scene runs either on its own or as one step of a
 * UserProfileReqWizard, which decides whether skip is offered and where success and back lead. The
 * day, month and year chosen in the picker are kept in fields and read when Next is pressed. Both
 * buttons are disabled while a request is in flight and are re-enabled on a validation or server
 * error.
 */
package com.caldalio.umabase.ui.scenes.mobility;

import android.app.DatePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.mobility.ProcessUpdateExtraUserInfoCallback;
import com.caldalio.umabase.model.user.ExtraUserInfo;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqWizard;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileRequirementScene;
import com.caldalio.umabase.ui.util.DialogUtils;
import com.caldalio.umabase.util.AsyncUtils;

public class UserBirthdateScene extends UserProfileRequirementScene implements INavigateUpCapableScene, IBackCapableScene, View.OnClickListener, ProcessUpdateExtraUserInfoCallback {
    private Button btnNext, btnSkip;
    private TextView txtBirthDate;
    private ProgressBar progressBar;



    public UserBirthdateScene(final TakseeUIController controller, final UserProfileReqWizard userReqWizard) {
        super(controller, R.layout.scn_userbirthdate, R.string.userbirthdate_title, 1, userReqWizard);


        btnNext = (Button) findViewById(R.id.userbirthdate_btn_next);
        btnNext.setOnClickListener(this);


        btnSkip = (Button) findViewById(R.id.userbirthdate_btn_skip);
        View vButtonsDivider = findViewById(R.id.userbirthdate_v_buttondivider);

        // Skip is offered only outside the wizard; inside it, the button and its divider are
        // hidden and no listener is attached.
        if (userReqWizard==null) {
            btnSkip.setOnClickListener(this);
        } else {
            vButtonsDivider.setVisibility(View.GONE);
            btnSkip.setVisibility(View.GONE);
        }

        progressBar = (ProgressBar) findViewById(R.id.userbirthdate_progress);
        progressBar.setVisibility(View.INVISIBLE);

        // The panel, icon, label and text field all open the same picker, so a tap anywhere on the
        // row works.
        ViewGroup txtBirthDatePanel = (ViewGroup) findViewById(R.id.userbirthdate_panel_birthdate);
        txtBirthDatePanel.setOnClickListener(this);

        ImageView imgBirthDate = (ImageView) findViewById(R.id.userbirthdate_img_birthdate);
        imgBirthDate.setOnClickListener(this);

        TextView tvBirthdate= (TextView) findViewById(R.id.userbirthdate_lbl_birthdate);
        tvBirthdate.setOnClickListener(this);

        txtBirthDate = (TextView) findViewById(R.id.userbirthdate_txt_birthdate);
        txtBirthDate.setOnClickListener(this);

    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.userbirthdate_btn_next) {
            _validateAndSend();
        } else if (v.getId() == R.id.userbirthdate_btn_skip) {
            tuiController.getNavigationController().gotoSignUpBirthdateNextStep();
        } else if (v.getId() == R.id.userbirthdate_panel_birthdate
                || v.getId()==R.id.userbirthdate_txt_birthdate
                || v.getId()==R.id.userbirthdate_lbl_birthdate
                || v.getId()==R.id.userbirthdate_img_birthdate) {
            _openBirthDateSelector();
        }
    }

    private void _openBirthDateSelector() {
        int starDay = 14, startMonth = 5, startYear = 2026;

        // The picker reports a zero-based month, which _setDate converts.
        final DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                _setDate(dayOfMonth, month, year, true);
            }
        };


        DialogUtils.showDatePicker(tuiController.getActivity(), false, getString(R.string.idcard_birthdate), starDay, startMonth, startYear, callback);

    }

    /**
     * These stay 0 until a date is picked, and _validateData treats a day of 0 as no date.
     */
    private volatile int birthDay, birthMonth, birthYear;

    /**
     * Stores the month one-based and shows the date as dd/MM/yyyy. For example, day 5 with picker
     * month 0 is shown with 05/01 at the start and stores birthMonth 1.
     */
    private void _setDate(final int day, final int month, final int year, final boolean setValues) {
        String d = String.format("%02d/%02d/%04d", day, month + 1, year);
        if (setValues) {
            birthDay = day;
            birthMonth = month + 1;
            birthYear = year;

            txtBirthDate.setText(d);
        }

    }

    /**
     * Back behaves like navigate-up and is always reported as handled.
     */
    @Override
    public boolean onBack() {
        onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {
        // Inside the wizard, back cancels the whole wizard rather than stepping back one scene.
        if (getUserReqWizard() != null) getUserReqWizard().cancelWizard();
        else tuiController.backToPrevState();
    }


    private void _validateAndSend() {
        // Both buttons are disabled before validation, so a validation failure has to re-enable
        // them.
        btnNext.setEnabled(false);
        btnSkip.setEnabled(false);

        final ExtraUserInfo extraInfo = new ExtraUserInfo();

        extraInfo.setBirthDateDay(birthDay);
        extraInfo.setBirthDateMonth(birthMonth);
        extraInfo.setBirthDateYear(birthYear);


        String errMessage = _validateData(extraInfo);

        if (errMessage == null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            final UserBirthdateScene callback = this;
            AsyncUtils.execute(new Runnable() {
                @Override
                public void run() {
                    tuiController.getAppController().getMobilityManager().updateExtraUserInfo(tuiController.getContext(), extraInfo, callback);
                }
            });
        } else {
            tuiController.showToast(errMessage, true, TakseeUIController.MSGTYPE_ERROR);
            btnNext.setEnabled(true);
            btnSkip.setEnabled(true);
        }
    }

    /**
     * Returns an error message or null. Only the day is checked, so month and year are never
     * validated on their own.
     */
    private String _validateData(final ExtraUserInfo extraInfo) {
        String message = null;
        try {

            if (extraInfo.getBirthDateDay() <= 0) throw new Exception(getString(R.string.idcard_error_no_birth_date));


        } catch (Exception e) {
            message = e.getMessage();
        }

        return message;
    }

    @Override
    public void onUpdateExtraUserInfoOk(final ExtraUserInfo extraUserInfo) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The buttons stay disabled on success because the scene moves on to the next
                // step.
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);

                tuiController.showToast(R.string.idcard_uploadok, true, TakseeUIController.MSGTYPE_INFO_OK);

                if (getUserReqWizard() != null) getUserReqWizard().nextStep();
                else tuiController.getNavigationController().gotoSignUpBirthdateNextStep();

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

                // A server error re-enables both buttons so the user can retry or skip.
                btnNext.setEnabled(true);
                btnSkip.setEnabled(true);

                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });

    }
}
