/*
 * A web view client that reports each page load to a PageLoadListener once, as either success or
 * error, and keeps the logging of LoggingWebViewClient. onReceivedError stores the last error
 * code, and onPageFinished reads it to choose which callback to call.
 */
package com.telvovex.sdk.share.ui.view;

import android.webkit.WebView;

import com.telvovex.sdk.share.ui.listener.PageLoadListener;
import com.telvovex.sdk.utils.Logger;

public class CallbackWebViewClient extends LoggingWebViewClient {
    private static final String TAG = "com.telvovex.sdk.share.ui.view.c";
    private PageLoadListener callback;
    private int errorCode = 0;
    private boolean loaded = false;

    public CallbackWebViewClient() {
    }

    public void setCallback(PageLoadListener callback) {
        this.callback = callback;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    // Reports the outcome only once, based on whether an error was received before the page finished.
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // If no callback is set, loaded stays false, so a later finish after setCallback still
        // reports. Calling setLoaded(false) enables reporting again.
        if (this.callback != null && !this.loaded) {
            this.loaded = true;
            if (this.errorCode == 0) {
                Logger.log(TAG, "onLoadSuccess");
                this.callback.onLoadSuccess();
            } else {
                Logger.log(TAG, "onLoadError");
                this.callback.onLoadError();
            }
        }

    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Any nonzero code stored here turns the next report into onLoadError.
        this.errorCode = errorCode;
    }
}
