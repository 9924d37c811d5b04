package com.jalnetor.sunil.straightline.listeners;

/**
 * Page events of a WebView, as PostWebEngine reports them.
 */
public interface WebListener {

    void onStart();

    void onLoaded();

    void onProgress(int progress);

    void onNetworkError();

    void onPageTitle(String title);
}
