package com.zwxpay.android.h5_library.manager;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * STAND-IN for the H5 pay library's WebViewManager, which can't be had here. It shows the pay URL
 * in a WebView dialog over the activity until dismissMyLoading closes it. Called members only.
 */
public class WebViewManager {
    private final Activity activity;
    private final boolean cancelable;
    private Dialog dialog;

    /**
     * @param cancelable whether the player may close the pay page with back
     */
    public WebViewManager(Activity activity, boolean cancelable) {
        this.activity = activity;
        this.cancelable = cancelable;
    }

    public void showWebView(String url) {
        WebView webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        dialog = new Dialog(activity);
        dialog.setCancelable(cancelable);
        dialog.setContentView(webView);
        dialog.show();
    }

    public void dismissMyLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
