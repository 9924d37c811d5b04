/*
 * Wraps one WebView. initWebView turns on JavaScript and DOM storage, and initListeners routes the
 * WebViewClient and WebChromeClient callbacks to a single WebListener. loadHtml feeds the view a
 * page held in memory as a string. initListeners has to run before loadHtml, or the first page's
 * events reach no listener.
 */
package com.jalnetor.sunil.straightline.webengine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnetor.sunil.straightline.listeners.WebListener;

/**
 * Shows a post's HTML body in a WebView and reports the page events to a WebListener.
 */
public class PostWebEngine {

    private WebView mWebView;

    public PostWebEngine(WebView webView, Activity activity) {
        mWebView = webView;
    }

    public void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
    }

    public void initListeners(final WebListener webListener) {
        // Start, finish and error events come from the WebViewClient, while progress and title
        // come from the WebChromeClient.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webListener.onStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webListener.onLoaded();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of sub-resources such as an image or a script are ignored; only a
                // failure of the page itself is reported as a network error.
                if (request.isForMainFrame()) {
                    webListener.onNetworkError();
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                webListener.onProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                webListener.onPageTitle(title);
            }
        });
    }

    /**
     * The callers have already turned '#' into %23, as loadData needs.
     */
    public void loadHtml(String html) {
        // The charset in the MIME type tells the WebView to read the string as UTF-8.
        mWebView.loadData(html, "text/html; charset=utf-8", "UTF-8");
    }
}
