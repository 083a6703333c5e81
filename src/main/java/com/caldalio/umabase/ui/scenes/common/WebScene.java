/*
 * Shows web content in a WebView with JavaScript enabled, loaded either from inline HTML or from a
 * URL. With non-empty contentHTML the url is ignored, and links tapped in the page are handed to
 * tuiController.openWeb while the WebView keeps the inline page. Otherwise the URL is loaded and
 * every link stays inside the WebView. Navigate up returns to the previous state.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.Debug;
import com.caldalio.umabase.util.StringUtils;

public class WebScene extends Scene implements INavigateUpCapableScene {

    /**
     * May be null; getSceneName then returns an empty string.
     */
    private final String webTitle;



    public WebScene(TakseeUIController tuiController, final String url, final String webTitle, final String contentHTML) {
        super(tuiController, R.layout.scn_web, 0, 1, 0, true);
        this.webTitle=webTitle;
        WebView mWebView;

        mWebView = (WebView) findViewById(R.id.web_web);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        // Default client, kept only in URL mode; the HTML branch replaces it below.
        mWebView.setWebViewClient(new MyWebViewClient());

        if (StringUtils.isNoEmpty(contentHTML)){
            // Inline content is given as a text/html document in utf-8.
            mWebView.loadData(contentHTML,"text/html", "utf-8");
            mWebView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String resourceUrl) {
                    // Every link the inline page navigates to is handed to openWeb, except one
                    // whose URL equals the HTML string itself. Failures in openWeb are logged.
                    if(!contentHTML.equals(resourceUrl)){
                        try {
                            tuiController.openWeb(resourceUrl);
                        } catch(Throwable e){
                            Debug.e("Error opening url: " + resourceUrl, e);
                        }
                        return true;
                    }
                    return false;
                }
            });
        } else {
            // A failing loadUrl is logged and the scene stays open.
            try {
                mWebView.loadUrl(url);
            } catch(Exception e){
                Debug.e("Error loading url: " + url,e);
            }
        }

    }

    @Override
    public String getSceneName() {
        return this.webTitle==null?"":this.webTitle;
    }


    @Override
    public void onNavigateUp() {
        this.tuiController.backToPrevState();
    }

    /**
     * Returning false from shouldOverrideUrlLoading lets the WebView load each link itself instead
     * of handing it elsewhere.
     */
    public class MyWebViewClient extends WebViewClient {



        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }



    }
}
