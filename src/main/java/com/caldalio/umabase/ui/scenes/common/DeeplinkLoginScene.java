/*
 * Acts as the entry screen for a user who arrives through a deep link. The title and logo come
 * from the DeeplinkData. Depending on tui.useImbOnboarding(), the screen offers either a single
 * onboarding button or separate login and sign-up buttons. Each button passes the same
 * DeeplinkData on to the navigation controller so the next flow keeps it.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.DeeplinkData;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.util.SceneUtils;
import com.caldalio.umabase.util.RemoteFilesCache;
import com.caldalio.umabase.util.StringUtils;

public class DeeplinkLoginScene extends Scene implements IBackCapableScene, INavigateUpCapableScene, View.OnClickListener {

    private final DeeplinkData data;

    public DeeplinkLoginScene(TakseeUIController tui, DeeplinkData data) {
        super(tui, R.layout.scn_deeplinklogin, 0, -1, 0, false);

        this.data = data;

        final TextView tvTitle = (TextView) findViewById(R.id.dllogin_txt_title);
        final TextView tvSubtitle = (TextView) findViewById(R.id.dllogin_txt_subtitle);
        final ImageView premoteImg = (ImageView) findViewById(R.id.dllogin_img_logo);

        final String welcomeText = data.getWelcomeText();
        // The title is chosen in this order: the welcome text if it is non-empty; otherwise the
        // formatted line with the account name; otherwise the app name in place of the account
        // name.
        if (StringUtils.isNoEmpty(welcomeText)) {
            tvTitle.setText(welcomeText);
        } else {
            String brand=data.getAccountName();
            if ( StringUtils.isEmpty(brand)) {
                brand=getString(R.string.app_name);
            }
            tvTitle.setText(getString(R.string.dllogin_line1,brand));
        }

        tvSubtitle.setText(R.string.dllogin_line2);

        final String imgURL = data.getImageUrl();
        // A logo URL is loaded through the remote files cache. With no URL, the image is cleared
        // so that no drawable from the layout stays visible.
        if (StringUtils.isNoEmpty(imgURL)) {
            SceneUtils.setIconFromURL(tui, RemoteFilesCache.getInstance(getContext()), premoteImg, imgURL, null);
        } else {
            premoteImg.setImageDrawable(null);
        }

        final Button btnLogin = (Button) findViewById(R.id.dllogin_btn_login);
        final Button btnSignUp = (Button) findViewById(R.id.dllogin_btn_signup);
        final Button btnOnboarding = (Button) findViewById(R.id.dllogin_btn_onboarding);

        // Only one set of buttons is shown and wired. The hidden buttons get no listener.
        if ( tui.useImbOnboarding()) {
            btnLogin.setVisibility(View.GONE);
            btnSignUp.setVisibility(View.GONE);
            btnOnboarding.setOnClickListener(this);
        } else {
            btnOnboarding.setVisibility(View.GONE);
            btnLogin.setOnClickListener(this);
            btnSignUp.setOnClickListener(this);
        }

    }

    /*
    Scene Callbacks
     */

    @Override
    public boolean onBack() {
        // Returning false leaves the back press unhandled by this scene.
        return false;
    }

    @Override
    public void onNavigateUp() {
        // Up navigation leaves the app rather than going back to an earlier state.
        tuiController.exitApp();
    }


    @Override
    public void onClick(View view) {

        // The onboarding id is checked first. A view that matches none of the three ids is
        // ignored.
        if ( view.getId()== R.id.dllogin_btn_onboarding) {

            tuiController.getNavigationController()._gotoImbOnboardingStart(this.data);

        } else {

            if (view.getId() == R.id.dllogin_btn_login) {
                tuiController.getNavigationController().goToLogin(this.data);
            } else {
                if (view.getId() == R.id.dllogin_btn_signup) {
                    tuiController.getNavigationController().goToSignUpStart(this.data);
                }
            }

        }

    }

}
