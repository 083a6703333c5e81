/*
 * Runs the new parking booking flow as a web page inside a WebView and maps its URLs onto the
 * app's menu and navigation. The URL is checked on every page start and, through a JavaScript
 * bridge installed after each page finishes, on every hash change. A URL containing navHint=endOK
 * counts as the terminal page and swaps the Cancel menu item for Done. Back steps through web
 * history except on the start page, on the terminal page or with no history, where the scene is
 * left instead. Leaving from the terminal page or through Done refreshes active parking bookings
 * before going home.
 */
package com.caldalio.umabase.ui.scenes.parkingbooking;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.booking.Booking;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.transferbooking.IBookingUpdateListenerScene;
import com.caldalio.umabase.util.Debug;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NewParkingBookingWebScene extends Scene implements IBackCapableScene, INavigateUpCapableScene, IBookingUpdateListenerScene {
    /**
     * Name under which the bridge object is exposed to page JavaScript; the script injected in
     * onPageFinished calls it by this name.
     */
    private static final String HASHCHANGEDETECTOR_JSI_ID = "hashchangedetectorjsi";

    private WebView web;
    /**
     * Flags read by onPrepareOptionsMenu. _processURLChange sets them on the UI thread, and they
     * start out matching a non-terminal page.
     */
    private boolean menuCancelVisible = true;
    private boolean menuDoneVisible = false;
    /**
     * When true and a current booking exists, leaving a non-terminal page returns to the previous
     * state instead of going home.
     */
    private boolean fromProductType;

    public NewParkingBookingWebScene(TakseeUIController tuiController, String url, boolean fromProductType) {
        super(tuiController, R.layout.scn_newparkingbookingweb, R.string.bookinglist_menu_newparkingbooking, fromProductType ? 8 : -1, R.menu.menuwebparkingbooking, true);
        this.fromProductType = fromProductType;
        web = (WebView) findViewById(R.id.newparkingbookingweb_web);
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);

        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        // These two setters exist from API 16, so older devices skip them.
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }

        web.setWebViewClient(new NewParkingBookingWebViewClient());
        web.setWebChromeClient(new WebChromeClient());
        // An alpha of zero makes the WebView background transparent.
        web.setBackgroundColor(0x00FFFFFF);
        web.addJavascriptInterface(new URLHashChangeListenerJSI(), HASHCHANGEDETECTOR_JSI_ID);
        try {
            Map<String, String> reqHeaders = new HashMap<>();
            // The page receives the device's language code as Accept-Language. An exception while
            // starting the load is only logged.
            reqHeaders.put("Accept-Language", Locale.getDefault().getLanguage());
            web.loadUrl(url, reqHeaders);
        } catch (Exception e) {
            Debug.e("Error loading url: " + url, e);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!menuCancelVisible)
            menu.removeItem(R.id.newparkingbookingweb_menuitem_cancel);
        if (!menuDoneVisible)
            menu.removeItem(R.id.newparkingbookingweb_menuitem_done);
        return true;
    }

    @Override
    public boolean onBack() {
        if (_isInitialPage(web.getUrl()) || _isTerminalPage(web.getUrl()) || !web.canGoBack()) {
            _onNavigateUp(false);
        } else {
            web.goBack();
        }
        return true;
    }

    private boolean _isTerminalPage(String url) {
        return url.contains("navHint=endOK");
    }

    private boolean _isInitialPage(String url) {
        return url.contains("navHint=start");
    }

    @Override
    public void onNavigateUp() {
        _onNavigateUp(false);
    }

    /**
     * forceReturnToHome is true only for the Done item. With it, or on the terminal page, active
     * parking bookings are refreshed and home is shown. Otherwise nothing is refreshed, and the
     * target is the previous state when the scene was opened from a product type with a current
     * booking, else home.
     */
    public void _onNavigateUp(boolean forceReturnToHome) {
        if (!forceReturnToHome && !_isTerminalPage(web.getUrl())) {
            if (fromProductType && tuiController.getCurrentBooking() != null)
                tuiController.backToPrevState();
            else
                tuiController.getNavigationController().gotoHome(true);
        } else {
            tuiController.getAppController().getParkingBookingManager().refreshActiveParkingBookings();
            tuiController.getNavigationController().gotoHome(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.newparkingbookingweb_menuitem_cancel) {
            _onNavigateUp(false);
        } else if (id == R.id.newparkingbookingweb_menuitem_done) {
            _onNavigateUp(true);
        }
        return false;
    }

    /**
     * Reached from the JavaScript bridge as well as from WebView callbacks, so the flag change and
     * menu invalidation are posted to the UI thread, where onPrepareOptionsMenu reads the flags.
     */
    private void _processURLChange(String url) {
        if (_isTerminalPage(url)) {
            tuiController.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    menuCancelVisible = false;
                    menuDoneVisible = true;
                    tuiController.invalidateOptionsMenu();
                }
            });
        } else {
            tuiController.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    menuCancelVisible = true;
                    menuDoneVisible = false;
                    tuiController.invalidateOptionsMenu();
                }
            });
        }
    }

    @Override
    public void onBookingUpdated(Booking booking, String extraInfo, boolean dirty) {
    }

    @Override
    public void onTaxiTrackingAvailable(Booking booking, String url) {
    }

    private class NewParkingBookingWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            _processURLChange(url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Google Maps links are passed to tuiController.openWeb, and returning true keeps the
            // WebView from loading them; every other URL loads in place.
            if (url != null && url.contains("www.google.com/maps")) {
                tuiController.openWeb(url);
                return true;
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // WebResourceRequest.getUrl exists from Lollipop, so on those devices the request is
            // turned into a string and handled by the overload above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            } else
                return false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Debug.DEBUG)
                Debug.w("NewParkingBookingWebViewClient.onReceivedError: " + error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

            // Status code and reason phrase come from API 21 methods, so this logging is limited
            // to those devices.
            if (Build.VERSION.SDK_INT >= 21) {
                if (Debug.DEBUG) {
                    Debug.w("NewParkingBookingWebViewClient.onReceivedHttpError: " + request.getUrl());
                    Debug.w("NewParkingBookingWebViewClient.onReceivedHttpError: " + errorResponse.getStatusCode() + "-" + errorResponse.getReasonPhrase());
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A hash change starts no new page load, so onPageStarted never sees it; this script
            // makes the page call the bridge on each hash change. It is injected on every finished
            // page because each load replaces the window and its handler.
            view.loadUrl("javascript:" +
                    "window.onhashchange = function() { " +
                    HASHCHANGEDETECTOR_JSI_ID + ".onURLChanged(); " +
                    "};"
            );
        }
    }

    private class URLHashChangeListenerJSI {
        @JavascriptInterface
        public void onURLChanged() {
            tuiController.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    _processURLChange(web.getUrl());
                }
            });
        }
    }
}
