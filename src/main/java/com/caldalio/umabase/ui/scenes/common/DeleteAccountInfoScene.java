/*
 * Explains account deletion, with the app name shown in the header. It offers a help button that
 * composes a support email and a delete button that opens the confirmation scene. Back and up both
 * go through _goBack.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.view.View;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.MailUtils;
import com.caldalio.umabase.util.StringUtils;

public class DeleteAccountInfoScene extends Scene implements IBackCapableScene, INavigateUpCapableScene, View.OnClickListener {


    public DeleteAccountInfoScene(TakseeUIController tui) {
        super(tui, R.layout.scn_deleteaccountinfo, R.string.deleteaccount_title, 1);

        final TextView tvInfoHeader=(TextView)findViewById(R.id.deleteaccountinfo_info_header);
        tvInfoHeader.setText(getString(R.string.deleteaccount_info_header,getString(R.string.app_name)));

        final View btnHelp = findViewById(R.id.deleteaccountinfo_btn_help);
        btnHelp.setOnClickListener(this);

        final View btnDelete = findViewById(R.id.deleteaccountinfo_btn_delete);
        btnDelete.setOnClickListener(this);
    }


    /*
        Scene Callbacks
    */
    @Override
    public void onNavigateUp() {
        _goBack();
    }

    @Override
    public boolean onBack() {
        // Returning true marks the back press as handled.
        _goBack();
        return true;
    }


    /**
     * A previous state id of zero or below is treated as having no earlier screen, so this goes
     * home instead of going back.
     */
    private void _goBack() {
        // forzamos volver a la home
        if (tuiController.getPrevStateId() <= 0) {
            tuiController.getNavigationController().gotoHome(true);
        } else {
            tuiController.backToPrevState();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId()== R.id.deleteaccountinfo_btn_help) {
            _sendHelpMail();
        } else {
            // Deletion is not done here. This only navigates to the confirmation scene.
            if (v.getId()== R.id.deleteaccountinfo_btn_delete) {
                tuiController.getNavigationController().gotoDeleteAccountConfirm();
            }
        }
    }


    private void _sendHelpMail() {
        String destEmail=getString(R.string.custom_email_support);
        // If the support-email string is empty, the help button does nothing. Otherwise the
        // subject is formatted with the app name and the mail is composed through MailUtils.
        if ( StringUtils.isNoEmpty(destEmail)) {
            String subject=getString(R.string.deleteaccount_helpmail_subject,getString(R.string.app_name));
            String body=getString(R.string.deleteaccount_helpmail_body);
            MailUtils.sendMail(getContext(),destEmail,subject,body,null);
        }
    }
}
