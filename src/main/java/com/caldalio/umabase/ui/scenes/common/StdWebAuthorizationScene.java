/*
 * Runs a web authorization page in a WebView and finishes when a page load's URL carries the
 * navHint=endOK or navHint=endKO marker. A success runs onOkTask directly, or first refreshes the
 * remote user data when refreshUserBeforeOnOkTask is set. A failure or cancel runs
 * onErrorOrCancelTask when one is given, and otherwise refreshes and goes back. Back, navigate up
 * and clicks all count as a cancel. lastResultOk carries the outcome from _defaultCloseWeb to the
 * refresh callback.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.RefreshUserDataCallback;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.AsyncUtils;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;
import com.caldalio.umabase.util.net.URLEncodedUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StdWebAuthorizationScene
        extends Scene
        implements IBackCapableScene, INavigateUpCapableScene, RefreshUserDataCallback, View.OnClickListener {

    private final Runnable onOkTask;
    private final Runnable onErrorOrCancelTask;
    private final boolean refreshUserBeforeOnOkTask;
    /**
     * Stays null until a close reaches the refresh path. It is written before the refresh starts
     * so the callback can read it; volatile because the refresh runs on another thread.
     */
    private volatile Boolean lastResultOk = null;
    private ProgressDialog progressDialog;

    public StdWebAuthorizationScene(TakseeUIController tuiController, String url, Runnable onOkTask, Runnable onErrorOrCancelTask, boolean refreshUserBeforeOnOkTask) {
        super(tuiController, R.layout.scn_webauth, R.string.common_sendingRequest, 1, 0, false);
        this.onOkTask = onOkTask;
        this.onErrorOrCancelTask = onErrorOrCancelTask;
        this.refreshUserBeforeOnOkTask = refreshUserBeforeOnOkTask;
        // JavaScript and DOM storage are enabled for the page, while all file and file-URL access
        // is disabled.
        WebView webView = ((WebView) findViewById(R.id.webauth_web));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        // Those two setters exist only from API 16 onward.
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webView.setWebViewClient(
                new WebAuthWebViewClient()
        );
        webView.setWebChromeClient(new WebChromeClient());
        // Fully transparent white background
        webView.setBackgroundColor(0x00FFFFFF);
        try {
            Map<String, String> headerMap = new HashMap<>();
            // Sends the device language code alone, for example "es", as the Accept-Language
            // header.
            headerMap.put("Accept-Language", Locale.getDefault().getLanguage());
            webView.loadUrl(url, headerMap);
        } catch (Exception e) {
            Debug.e("Error loading url: " + url, e);
        }
    }

    @Override
    public void onNavigateUp() {
        _closeWeb(false);
    }

    /**
     * Back is always consumed and treated as a cancel, the same as navigate up.
     */
    @Override
    public boolean onBack() {
        onNavigateUp();
        return true;
    }

    /**
     * Chooses how to finish. Success with onOkTask and no refresh flag runs onOkTask now. Failure
     * with onErrorOrCancelTask runs that task. Every other case, such as success with the refresh
     * flag, or failure with no cancel task, refreshes user data first.
     */
    private void _closeWeb(boolean success) {
        if (success && onOkTask != null && !refreshUserBeforeOnOkTask) {
            onOkTask.run();
        } else if (!success && onErrorOrCancelTask != null) {
            onErrorOrCancelTask.run();
        } else {
            _defaultCloseWeb(success);
        }
    }

    private void _defaultCloseWeb(boolean success) {
        // Shown on the UI thread and dismissed in onUserDataRefreshed.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.common_sendingRequest));
        progressDialog.show();
        lastResultOk = success;
        RefreshUserDataCallback callback = this;
        AsyncUtils.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        tuiController.getAppController().getCommonBookingManager().refreshRemoteUserData(callback);
                    }
                }
        );
    }

    @Override
    public void onUserDataRefreshed(final String errorIfAny, final User userIfNoError) {
        tuiController.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (errorIfAny == null) {
                    // onOkTask runs here only for a success routed through the refresh because of
                    // the flag. A failure, or a success with no onOkTask, returns to the previous
                    // state.
                    if (lastResultOk != null && lastResultOk && onOkTask != null && refreshUserBeforeOnOkTask) {
                        onOkTask.run();
                    } else {
                        tuiController.backToPrevState();
                    }
                } else {
                    // A refresh error only shows a toast; the scene stays open and lastResultOk
                    // keeps its value.
                    tuiController.showToast(errorIfAny, true, TakseeUIController.MSGTYPE_ERROR);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every click is handled as a cancel.
        onNavigateUp();
    }

    /**
     * Called for each page start, using a substring test on the whole URL. For example,
     * "...?navHint=endOK&navMessage=Done" shows "Done" and closes as a success; a URL without
     * either marker is ignored.
     */
    private void _processURLChange(String url) {
        if (url.contains("navHint=endOK")) {
            String message = null;
            try {
                Map<String, String> params = URLEncodedUtils.parseURLParams(url, "UTF-8");
                if (params != null) {
                    message = params.get("navMessage");
                }
            } catch (Exception e) {
                Debug.e("StdWebAuthorizationScene._processURLChange: Error parsing URL", e);
            }
            final String toast = message;
            tuiController.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // A missing or empty navMessage shows no toast, but the page still closes as a
                    // success.
                    if (StringUtils.isNoEmpty(toast)) {
                        tuiController.showToast(toast, true, TakseeUIController.MSGTYPE_INFO_OK);
                    }
                    _closeWeb(true);
                }
            });
        } else if (url.contains("navHint=endKO")) {
            String message = null;
            try {
                Map<String, String> params = URLEncodedUtils.parseURLParams(url, "UTF-8");
                if (params != null) {
                    message = params.get("navMessage");
                }
            } catch (Exception e) {
                Debug.e("StdWebAuthorizationScene._processURLChange: Error parsing URL", e);
            }
            if (message != null) {
                // The failure message is shown through the external-thread variant, because this
                // runs on the WebView's callback rather than inside the posted runnable.
                tuiController.showToastFromExternalThread(message, true, TakseeUIController.MSGTYPE_ERROR);
            }
            tuiController.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // A failed end is closed in the same way as a user cancel.
                    onNavigateUp();
                }
            });
        }
    }

    private class WebAuthWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView v, String url, Bitmap favicon) {
            // The marker is checked before the default handling, on every started load, including
            // redirects.
            _processURLChange(url);
            super.onPageStarted(v, url, favicon);
        }
    }

}
