/*
 * Welcome screen with two ways in. The enter button opens phone onboarding. The email option marks
 * the user as logging in, saves that in the background and opens email onboarding. Both paths pass
 * the deeplink data along unchanged.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.view.View;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.DeeplinkData;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.AsyncUtils;

public class ImbOnboardingScene extends Scene implements View.OnClickListener {

    private final DeeplinkData deeplinkData;

    public ImbOnboardingScene(TakseeUIController tuiController, DeeplinkData deeplinkData) {
        super(tuiController, R.layout.scn_imbonboard_welcome, 0, -1, 0, false);
        this.deeplinkData = deeplinkData;
        this.findViewById(R.id.imbonboard_welcome_btn_enter).setOnClickListener(this);
        // For signup or referral-code deeplinks the email option is made INVISIBLE, which keeps
        // its layout space, and gets no click listener.
        if (deeplinkData != null && (deeplinkData.isSignupAction() || deeplinkData.isReferralCodeAction())) {
            this.findViewById(R.id.imbonboard_welcome_txt_enterbyemail).setVisibility(View.INVISIBLE);
        } else {
            this.findViewById(R.id.imbonboard_welcome_txt_enterbyemail).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imbonboard_welcome_btn_enter) {
            _trackEvent("Onboarding_button_entrar_clic");
            tuiController.getNavigationController()._gotoImbOnboardingPhone(deeplinkData);
        } else if (v.getId() == R.id.imbonboard_welcome_txt_enterbyemail) {
            User user = tuiController.getCurrentUser();
            // A new User is created when none exists. Navigation does not wait for the background
            // save, and any Throwable from it is ignored.
            if (user == null) user = new User();
            user.setTempIsLogin(true);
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
            tuiController.getNavigationController()._gotoImbOnboardingEmail(deeplinkData);
        }
    }
}
