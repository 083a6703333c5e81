/*
 * Shows the terms-of-service step of a user profile requirements wizard and collects the user's
 * consent. The constructor starts the screen in an empty state and fetches the TOS info on a
 * background thread. onGetTOSOk and onGetTOSError then switch back to the UI thread and fill the
 * screen through _updateContent. That method is the one place that stores tos and decides which of
 * the terms, privacy and supplier-terms panels are shown, and the flags it sets later drive the
 * checks in onClick. Continue requires every visible switch to be on, then either accepts the
 * terms remotely or moves the wizard forward; a successful acceptance may first refresh remote
 * user data, and onUserDataRefreshed then advances.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.text.Html;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.GetTOSCallback;
import com.caldalio.umabase.controller.callbacks.user.RefreshUserDataCallback;
import com.caldalio.umabase.controller.callbacks.user.TOSAcceptCallback;
import com.caldalio.umabase.model.user.TOSInfo;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileReqWizard;
import com.caldalio.umabase.ui.userrequirementswizard.UserProfileRequirementScene;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TOSScene extends UserProfileRequirementScene implements View.OnClickListener, INavigateUpCapableScene, IBackCapableScene, GetTOSCallback, TOSAcceptCallback, RefreshUserDataCallback {

    private TextView lblTOS, lblPrivacy, lblSupplierTOS;
    private Switch chkTOS, chkPrivacy, chkSupplierTOS;

    /**
     * Each flag is written only by _updateContent. True means the matching panel is visible and
     * its switch must be checked before Continue succeeds.
     */
    private boolean hasTermsLink = false;
    private boolean hasPrivacyLink = false;
    private boolean hasSupplierTermsLink = false;
    private WebView web;
    private ProgressBar progressBar;
    private Button btnContinue;

    /**
     * Written on the UI thread by _updateContent and read inside the background runnable in
     * onClick, so volatile makes the latest assignment visible to that thread.
     */
    private volatile TOSInfo tos;
    /**
     * Passed to getTOSInfo to choose which terms document is fetched.
     */
    private final long idTerms;
    /**
     * When true, a successful acceptance refreshes remote user data before the wizard advances,
     * instead of advancing at once.
     */
    private final boolean refreshTPsOnApproval;
    /**
     * Passed through to acceptTOS without being read here.
     */
    private final String overrideCallbackURL;


    public TOSScene(TakseeUIController tuiController, long idTerms, UserProfileReqWizard reqWizard, boolean refreshTPsOnApproval, String overrideCallbackURL) {
        super(tuiController, R.layout.scn_tosinfo, 0, 1, 0, false, reqWizard);

        this.idTerms = idTerms;
        this.refreshTPsOnApproval = refreshTPsOnApproval;
        this.overrideCallbackURL = overrideCallbackURL;

        web = (WebView) findViewById(R.id.tosinfo_web);
        chkTOS = (Switch) findViewById(R.id.tosinfo_chk_termsheader);
        chkPrivacy = (Switch) findViewById(R.id.tosinfo_chk_privacyheader);
        chkSupplierTOS = (Switch) findViewById(R.id.tosinfo_chk_suppliertermsheader);
        lblTOS = (TextView) findViewById(R.id.tosinfo_label_terms);
        // The label strings hold HTML markup, so they are rendered with Html.fromHtml instead of
        // being set as plain text.
        lblTOS.setText(Html.fromHtml(getString(R.string.tos_generaltos)));
        lblPrivacy = (TextView) findViewById(R.id.tosinfo_label_privacy);
        lblPrivacy.setText(Html.fromHtml(getString(R.string.tos_privacy)));
        lblSupplierTOS = (TextView) findViewById(R.id.tosinfo_label_supplierterms);
        lblSupplierTOS.setText(Html.fromHtml(getString(R.string.tos_suppliertos)));
        progressBar = (ProgressBar) findViewById(R.id.tosinfo_progress);
        btnContinue = (Button) findViewById(R.id.tosinfo_btn_continue);
        btnContinue.setOnClickListener(this);

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);

        // Runs only after btnContinue and the labels are bound, because it uses them. Passing null
        // hides all three panels and disables Continue until the TOS info arrives.
        _updateContent(null);

        final TOSScene callback = this;

        // The fetch runs off the UI thread. Its result comes back through this scene's
        // GetTOSCallback methods.
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                tuiController.getAppController().getCommonBookingManager().getTOSInfo(getContext(), idTerms, callback);
            }
        });

        WebSettings webSettings = web.getSettings();
        // JavaScript is disabled, but network loads and network images are allowed, so the header
        // page can still pull remote content.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setBlockNetworkImage(false);

        web.setWebChromeClient(new WebChromeClient());
        // The alpha byte is zero, so the WebView is fully transparent and the layout behind it
        // shows through.
        web.setBackgroundColor(0x00FFFFFF);
    }

    /**
     * A null argument is the loading or failure state. For example, a TOS with terms and privacy
     * URLs but an empty supplier URL shows two panels, hides the supplier panel, and its switch is
     * then ignored when Continue is pressed.
     */
    void _updateContent(TOSInfo tos) {
        this.tos = tos;
        btnContinue.setEnabled(tos != null);

        hasTermsLink = tos != null && StringUtils.isNoEmpty(tos.getTermsURL());
        hasPrivacyLink = tos != null && StringUtils.isNoEmpty(tos.getPrivacyURL());
        hasSupplierTermsLink = tos != null && StringUtils.isNoEmpty(tos.getSupplierTermsURL());

        if (hasTermsLink) {
            findViewById(R.id.tosinfo_panel_terms).setVisibility(View.VISIBLE);
            // Attaching the listener lets a tap on the label open the terms URL through onClick.
            lblTOS.setOnClickListener(this);
        } else {
            findViewById(R.id.tosinfo_panel_terms).setVisibility(View.GONE);
        }

        if (hasPrivacyLink) {
            findViewById(R.id.tosinfo_panel_privacy).setVisibility(View.VISIBLE);
            lblPrivacy.setOnClickListener(this);
        } else {
            findViewById(R.id.tosinfo_panel_privacy).setVisibility(View.GONE);
        }

        if (hasSupplierTermsLink) {
            findViewById(R.id.tosinfo_panel_supplierterms).setVisibility(View.VISIBLE);
            lblSupplierTOS.setOnClickListener(this);
        } else {
            findViewById(R.id.tosinfo_panel_supplierterms).setVisibility(View.GONE);
        }

        // The header page is loaded only when a header URL is present. Accept-Language carries the
        // default locale's ISO language code, such as "en".
        if (tos != null && StringUtils.isNoEmpty(tos.getHeaderURL())) {
            try {
                Map<String, String > header = new HashMap<>();
                header.put("Accept-Language", Locale.getDefault().getLanguage());
                web.loadUrl(tos.getHeaderURL(), header);
            } catch (Exception ex) {
                Debug.e("Error loading url: " + tos.getHeaderURL(), ex);
            }
        }


    }

    @Override
    public void onClick(View source) {
        int idSource = source.getId();

        if (idSource == R.id.tosinfo_btn_continue) {
            //Continuar
            btnContinue.setEnabled(false);
            String error = null;

            // The checks run in a fixed order (privacy, then terms, then supplier terms), and only
            // the first missing consent is reported.
            if (hasPrivacyLink && !chkPrivacy.isChecked())
                error = getString(R.string.signup_error_acceptPrivacy);

            else if (hasTermsLink && !chkTOS.isChecked())
                error = getString(R.string.tos_error_acceptGeneralTOS);

            else if (hasSupplierTermsLink && !chkSupplierTOS.isChecked())
                error = getString(R.string.tos_error_acceptSupplierTOS);

            if (error != null) {
                btnContinue.setEnabled(true);
                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
                return;
            }

            // Continue is disabled while tos is null, so this guard normally passes. If it does
            // not, nothing happens and the button stays disabled.
            if (tos != null) {
                // When the terms need no acceptance, the remote call is skipped and the wizard
                // advances directly.
                if (tos.isNeedAccept()) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setIndeterminate(true);

                    final TOSScene callback = this;

                    AsyncUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on a background thread and reads the tos field at that moment.
                            // The result returns through onTOSAcceptResult.
                            tuiController.getAppController().getCommonBookingManager().acceptTOS(getContext(), tos.getId(), overrideCallbackURL, callback);
                        }
                    });
                } else {
                    _navigateForward();
                }
            }
        } else if (source.getId() == R.id.tosinfo_label_privacy) {
            if (tos != null) {
                tuiController.getNavigationController().gotoStaticWebScene(tos.getPrivacyURL(), null);
            }
        } else if (source.getId() == R.id.tosinfo_label_terms) {
            if (tos != null) {
                tuiController.getNavigationController().gotoStaticWebScene(tos.getTermsURL(), null);
            }
        } else if (source.getId() == R.id.tosinfo_label_supplierterms && tos != null) {
            tuiController.getNavigationController().gotoStaticWebScene(tos.getSupplierTermsURL(), null);
        }
    }

    /**
     * With no wizard attached, this does nothing and the scene stays on screen.
     */
    private void _navigateForward() {
        if (getUserReqWizard() != null) {
            getUserReqWizard().nextStep();
        }
    }

    /**
     * Inside a wizard, leaving this step cancels the whole wizard. Outside one, it returns to the
     * previous state.
     */
    private void _navigateBack() {
        if (getUserReqWizard() != null)
            getUserReqWizard().cancelWizard();
        else
            tuiController.backToPrevState();
    }

    @Override
    public boolean onBack() {
        _navigateBack();
        return true;
    }

    @Override
    public void onNavigateUp() {
        _navigateBack();
    }

    @Override
    public void onGetTOSOk(final TOSInfo tosi) {
        // The callback can arrive on a worker thread, so the views are touched only inside
        // runOnUIThread.
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);

                _updateContent(tosi);
            }
        });

    }

    @Override
    public void onGetTOSError(final String error) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);

                // After an error the screen goes back to the empty state with Continue disabled.
                // Nothing in this scene retries the fetch.
                _updateContent(null);

                tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
            }
        });
    }

    /**
     * If ok, the scene either refreshes user data or advances. Otherwise Continue is re-enabled so
     * the user can try again, and the error is shown.
     */
    @Override
    public void onTOSAcceptResult(final boolean ok, final String error) {
        final TOSScene callback = this;
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);

                if (ok) {

                    // On this path the progress bar is shown again, and navigation waits for
                    // onUserDataRefreshed.
                    if (refreshTPsOnApproval) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setIndeterminate(true);

                        AsyncUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                tuiController.getAppController().getCommonBookingManager().refreshRemoteUserData(callback);
                            }
                        });
                    } else {
                        _navigateForward();
                    }
                } else {
                    btnContinue.setEnabled(true);
                    tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
                }
            }
        });
    }

    @Override
    public void onUserDataRefreshed(String newToken, User newLoggedUser) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.INVISIBLE);
                _navigateForward();
            }
        });
    }
}
