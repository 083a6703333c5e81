/*
 * Shows the referral instructions and the referral code, and lets the user copy the code to the
 * clipboard or share it through the system chooser. The referralInfo stored when the views are
 * bound is read again by the click handler, so a null value makes every action a no-op. Back and
 * navigate-up both return to the previous state.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.PromoReferralInfo;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.StringUtils;

public class PromoInviteScene extends Scene implements View.OnClickListener, IBackCapableScene, INavigateUpCapableScene {

    private PromoReferralInfo referralInfo;

    public PromoInviteScene(TakseeUIController tuiController, PromoReferralInfo referralInfo) {
        super(tuiController, R.layout.scn_promoinvite, R.string.promos_invite_action, 1);
        _updateReferralInfo(referralInfo);
    }






    /**
     * Null info hides the invite panel and attaches no click listeners.
     */
    private void _updateReferralInfo(PromoReferralInfo referralInfo) {
        this.referralInfo = referralInfo;
        View viewSetEmail = findViewById(R.id.promoinvite_panel_invite);
        if (referralInfo == null) {
            viewSetEmail.setVisibility(View.GONE);
        } else {
            String instructions = referralInfo.getInstructions();
            if (instructions != null && instructions.length() > 0) {
                // The regex matches a literal backslash followed by n, so text holding those two
                // characters, as in Step 1\nStep 2, is shown on two lines.
                instructions = instructions.replaceAll("\\\\[n]", "\n");
            }
            ((TextView)findViewById(R.id.promosinvite_txt_instructions)).setText(instructions);
            viewSetEmail.setVisibility(View.VISIBLE);
            TextView txtInviteCode = (TextView)findViewById(R.id.promoinvite_txt_invite_code);
            txtInviteCode.setText(referralInfo.getReferralCode());
            txtInviteCode.setOnClickListener(this);
            findViewById(R.id.promoinvite_txt_invite_copy).setOnClickListener(this);
            findViewById(R.id.promoinvite_btn_invite).setOnClickListener(this);
        }
    }



    public void onClick(View clickedView) {
        // Tapping either the code itself or the copy label copies the code.
        if (clickedView.getId() == R.id.promoinvite_txt_invite_code || clickedView.getId() == R.id.promoinvite_txt_invite_copy) {
            if (referralInfo != null) {
                _copyReferralCodeToClpboard(referralInfo.getReferralCode());
            }
        } else if (clickedView.getId() == R.id.promoinvite_btn_invite) {
            if (referralInfo != null) {
                _inviteFriends(referralInfo);
            }
        }
    }


    private void _inviteFriends(PromoReferralInfo referralInfo) {
        String subject = referralInfo.getSubject();

        tuiController.getAppController().getIntercomManager().onReferralCodeSent();
        // An empty subject is passed as null.
        tuiController.getShareIntentBuilder(StringUtils.isEmpty(subject) ? null : subject, referralInfo.getTextForSharingReferralCode(), null).startChooser();

    }






    private void _copyReferralCodeToClpboard(String referralCode) {
        ClipboardManager clipboard = (ClipboardManager)tuiController.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service nothing is copied and no toast is shown.
        if (clipboard != null) {

            // The code serves as both the clip label and its text.
            ClipData clip = ClipData.newPlainText(referralCode, referralCode);
            clipboard.setPrimaryClip(clip);

            tuiController.showToast(R.string.promos_invite_codecopiedok, true, TakseeUIController.MSGTYPE_INFO_OK);
        }
    }









    /**
     * Back is delegated to navigate-up, so both go to the previous state.
     */
    @Override
    public boolean onBack() {
        onNavigateUp();
        return true;
    }


    public void onNavigateUp() {
        tuiController.backToPrevState();
    }
}
