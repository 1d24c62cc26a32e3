/*
 * A web view client that logs every load event, applies the default WebViewClient behavior, and
 * routes link navigation. shouldOverrideUrlLoading keeps URLs that WebViewUtils.isAllowedUrl
 * accepts inside the WebView. It sends all other URLs to another app through a VIEW intent.
 * CallbackWebViewClient extends this class to report load results.
 */
package com.telvovex.sdk.share.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvovex.sdk.common.ui.support.WebViewUtils;
import com.telvovex.sdk.utils.Logger;

public class LoggingWebViewClient extends WebViewClient {

    private static final String TAG = "com.telvovex.sdk.share.ui.view.b";

    public LoggingWebViewClient() {
    }

    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        Logger.log(TAG, "onLoadResource:" + url);
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.log(TAG, "onPageFinished:" + url);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Logger.log(TAG, "onPageStarted:" + url);
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Logger.log(TAG, "onReceivedError:errorCode=" + errorCode + ",failingUrl=" + failingUrl);
    }

    /**
     * Newer platforms call this request-based overload, and it logs the request and error objects.
     */
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        Logger.log(TAG, "onReceivedError:request=" + request + ",error=" + error);
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        Logger.log(TAG, "onReceivedHttpError:request=" + request + ",errorResponse=" + errorResponse);
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The superclass default cancels the load on an SSL error; this override only adds
        // logging.
        super.onReceivedSslError(view, handler, error);
        Logger.log(TAG, "onReceivedSslError:errorUrl=" + error.getUrl() + ",getPrimaryError=" + error.getPrimaryError());
    }

    // Allowed URLs stay in the WebView; anything else is handed to an external app.
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.log(TAG, "shouldOverrideUrlLoading url=" + url);
        // Because true is returned below, the WebView never loads a URL by itself here; allowed
        // URLs are loaded explicitly with loadUrl.
        if (WebViewUtils.isAllowedUrl(url)) {
            Logger.log(TAG, "secure url!");
            view.loadUrl(url);
        } else {
            Logger.log(TAG, "not secure url!");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The NEW_TASK flag lets the start succeed even when the view's context is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles this link, so the page stays as it is.
                Logger.log(TAG, "no app for url=" + url);
            }
        }

        return true;
    }
}
